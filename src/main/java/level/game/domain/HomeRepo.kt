package level.game.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

/** The daily quote, and reports to the backend; what is reported travels as claims of the JWT. */
@Singleton
class HomeRepo @Inject constructor(private val api: ApiClient) {
    suspend fun callNotificationClicked(jwt: String): Resource<Unit> = api.post("notification/clicked", jwt)

    suspend fun callNotificationDeliveredApi(jwt: String): Resource<Unit> = api.post("notification/delivered", jwt)

    suspend fun saveUtmData(jwt: String): Resource<Unit> = api.post("user/utm", jwt)

    /** The daily quote of a main section, as {"quote": ...}. */
    suspend fun getDailyQuote(jwt: String, section: String): Resource<Map<String, String>> = api.get("quote/$section", jwt)
}
