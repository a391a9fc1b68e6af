package level.game.feature_performance.presentation

/** Keeps the state's user fields (name, image, level, XP) in step with the stored user. */
internal suspend fun loadUserData(viewModel: PerformanceViewModel) {
    viewModel.userDataRepository.getData().collect(UserStateCollector(viewModel))
}
