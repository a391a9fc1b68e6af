/*
 * Callback forwarding an ad parameter and source to the root view model, passing utmSource first.
 */
package level.game

class MetaAdParamHandler(
    private val activity: MainActivity
) : (String, String) -> Unit {
    override fun invoke(courseAdParam: String, utmSource: String) {
        activity.rootViewModel.metaAdParamFound(utmSource, courseAdParam)
    }
}
