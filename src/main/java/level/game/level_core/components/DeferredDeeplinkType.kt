package level.game.level_core.components

/** A link the app was installed or opened from, to be followed once start-up routing is done. */
sealed class DeferredDeeplinkType

/** No deferred link. */
class None : DeferredDeeplinkType()

/** Opens a page; [page] is "<type>_<id>". */
data class OpenPage(val page: String) : DeferredDeeplinkType()

/** A shared link; [param] is "<type>_<id>". */
data class ShareableLink(val param: String) : DeferredDeeplinkType()
