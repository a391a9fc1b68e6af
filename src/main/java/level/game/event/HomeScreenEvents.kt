package level.game.event

/** Events the home flows send to HomeViewModel. */
sealed interface HomeScreenEvents {
    /** The old onboarding saved the user's onboarding tags. */
    data object OnboardingTagsSaved : HomeScreenEvents
}
