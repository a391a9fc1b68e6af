/*
 * Fetches the offers open to the user from the backend's offers path, with the JWT as bearer
 * token.
 */
package level.game.level_core.domain

import javax.inject.Inject
import javax.inject.Singleton
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Resource

@Singleton
class UserOffersRepo @Inject constructor(private val api: ApiClient) {
    suspend fun getOffers(jwt: String): Resource<UserOffersResponse> = api.get("offers", jwt)
}
