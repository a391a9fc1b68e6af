/*
 * Collects User emissions for PerformanceViewModel and copies name, image URL, level and XP into
 * its state, replacing each null field with a fixed default string.
 */
package level.game.feature_performance.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import level.game.level_core.domain.User

internal class UserStateCollector(private val viewModel: PerformanceViewModel) : FlowCollector<User> {

    override suspend fun emit(value: User) = with(viewModel) {

        _performanceState.update { state ->
            state.copy(name = value.name ?: "John ", imageUrl = value.image_url ?: "",  level = value.level ?: "1", userXpoints = value.xpoints ?: "0")
        }
    }

}
