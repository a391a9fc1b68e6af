/*
 * Feeds every user-data emission to a UserStateCollector bound to the given view model.
 */
package level.game.feature_performance.presentation

internal suspend fun loadUserData(viewModel: PerformanceViewModel) {
    viewModel.userDataRepository.getData().collect(UserStateCollector(viewModel))
}
