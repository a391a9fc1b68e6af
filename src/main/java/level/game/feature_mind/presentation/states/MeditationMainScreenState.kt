package level.game.feature_mind.presentation.states

import level.game.level_core.domain.ActivityResponse

/** The meditation main screen: the Mind activities and what the user played last. */
data class MeditationMainScreenState(
    val tracks: List<ActivityResponse> = emptyList(),
    val continuePlaying: List<ActivityResponse> = emptyList(),
    val error: String? = null,
)

/** One entry of the meditation main screen, as its block screen opens it. */
data class MeditationBlock(
    val id: String,
    val name: String,
    val thumbnail: String,
    val description: String,
) {
    companion object {
        fun from(activity: ActivityResponse) = MeditationBlock(
            id = activity.id?.toString().orEmpty(),
            name = activity.name.orEmpty(),
            thumbnail = activity.imageUrl.orEmpty(),
            description = activity.description.orEmpty(),
        )
    }
}
