package level.game.level_core.domain

/** Offers answer: `data.result` lists the offers open to the user. */
data class UserOffersResponse(val data: OffersData = OffersData())

data class OffersData(val result: List<Offer> = emptyList())

data class Offer(val title: String? = null, val description: String? = null, val code: String? = null)
