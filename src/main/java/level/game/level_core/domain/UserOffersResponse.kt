package level.game.level_core.domain

/** Offers answer: `data.result` lists the offers open to the user. */
data class UserOffersResponse(val data: OffersData = OffersData())

data class OffersData(val result: List<Offer> = emptyList())

data class Offer(
    val id: Int? = null,
    val title: String? = null,
    val description: String? = null,
    val code: String? = null,
    val discountPercent: Int? = null,
    val validTill: String? = null
)
