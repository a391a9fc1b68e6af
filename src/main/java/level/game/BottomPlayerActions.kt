package level.game

/** Opening the music player from the mini player. */
typealias BottomPlayerAction1 = OpenMusicPlayerHandler

/** The mini player's backward action. */
typealias BottomPlayerAction2 = LaunchPlayBackwardHandler
