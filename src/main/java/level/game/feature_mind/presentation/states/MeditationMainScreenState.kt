package level.game.feature_mind.presentation.states

import level.game.level_core.domain.ActivityResponse

/** The meditation main screen: the Mind activities and what the user played last. */
data class MeditationMainScreenState(
    val tracks: List<ActivityResponse> = emptyList(),
    val continuePlaying: List<ActivityResponse> = emptyList(),
)

/** One entry of the meditation main screen, as its block screen opens it. */
data class MeditationBlock(val id: String, val name: String, val thumbnail: String, val description: String) {
    constructor(a: ActivityResponse) : this(a.id?.toString().orEmpty(), a.name.orEmpty(), a.imageUrl.orEmpty(), a.description.orEmpty())
}
