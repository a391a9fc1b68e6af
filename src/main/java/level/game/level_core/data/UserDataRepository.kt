/*
 * Keeps the user in a state flow loaded once at construction from the stored JSON. saveUser and
 * clearUser write the preference first and then set the flow, so collectors of getData and readers
 * of currentUser see the new user after the write is issued.
 */
package level.game.level_core.data

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import level.game.level_core.domain.User

/** The signed-in user, stored as JSON in DataPreferencesManager. User() means no one is signed in. */
@Singleton
class UserDataRepository @Inject constructor(
    private val dataPreferencesManager: DataPreferencesManager
) {
    private val gson = Gson()
    /**
     * Must stay below gson, because initializers run in order and readStoredUser uses gson.
     */
    private val user = MutableStateFlow(readStoredUser())

    fun getData(): Flow<User> = user.asStateFlow()

    fun currentUser(): User = user.value

    suspend fun saveUser(user: User) {
        dataPreferencesManager.userJson = gson.toJson(user)
        this.user.value = user
    }

    suspend fun clearUser() {
        dataPreferencesManager.userJson = null
        user.value = User()
    }

    /**
     * Both a null and an empty uuid count as not logged in.
     */
    fun isLoggedIn(): Boolean = !user.value.uuid.isNullOrEmpty()

    private fun readStoredUser(): User {
        val json = dataPreferencesManager.userJson ?: return User()
        // Malformed JSON falls back to User(). Gson can also return null, e.g. for the text
        // "null", and the elvis turns that into User() as well.
        return try {
            gson.fromJson(json, User::class.java)
        } catch (e: JsonSyntaxException) {
            null
        } ?: User()
    }
}
