package level.game.feature_iap.data

/** An in-app purchase card offered on Today; [iapId] 0 is the one for users who bought nothing. */
data class IapBannerState(val iapId: Int = 0, val title: String? = null, val purchased: Boolean = false) {
    fun isPurchased(): Boolean = purchased
}
