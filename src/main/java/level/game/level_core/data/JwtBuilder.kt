package level.game.level_core.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.gson.io.GsonSerializer
import io.jsonwebtoken.security.Keys
import java.util.Date
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_resources.R

/** Signs the tokens the backend reads: HS256, key from the jwt_signing_key string resource. */
@Singleton
class JwtBuilder @Inject constructor(
    @ApplicationContext context: Context,
    private val userDataRepository: UserDataRepository,
) {
    private val key: SecretKey =
        Keys.hmacShaKeyFor(context.getString(R.string.jwt_signing_key).toByteArray(Charsets.UTF_8))

    /** The given claims plus "iat" and the signed-in user's "uuid", when there is one. */
    fun createJwt(claims: Map<String, Any> = mapOf()): String {
        val builder = Jwts.builder()
            .json(GsonSerializer())
            .issuedAt(Date())
            .claims(claims)
        userDataRepository.currentUser().uuid?.let { builder.claim("uuid", it) }
        return builder.signWith(key, Jwts.SIG.HS256).compact()
    }
}
