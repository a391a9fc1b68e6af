package level.game.feature_iap.data

/** One in-app purchase card offered on Today; [iapId] 0 is the card shown to users who bought nothing. */
data class IapBannerState(
    val iapId: Int = 0,
    val title: String? = null,
    val description: String? = null,
    val purchased: Boolean = false,
) {
    fun isPurchased(): Boolean = purchased
}
