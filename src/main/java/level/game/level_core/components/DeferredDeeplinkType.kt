package level.game.level_core.components

/** A link the app was installed or opened from, followed once start-up routing is done; params are "<type>_<id>". */
sealed class DeferredDeeplinkType

class None : DeferredDeeplinkType()

data class OpenPage(val page: String) : DeferredDeeplinkType()

data class ShareableLink(val param: String) : DeferredDeeplinkType()
