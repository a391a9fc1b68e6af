/*
 * Passes a full link, share parameter and source, in that order, to the root view model.
 */
package level.game

class UpdateUacParamsHandler(
    private val activity: MainActivity
) : (String, String, String) -> Unit {
    override fun invoke(
        wholeLink: String,
        shareParam: String,
        utmSource: String
    ) {
        activity.rootViewModel.updateUacParams(wholeLink, shareParam, utmSource)
    }
}
