package level.game

typealias BottomPlayerAction1 = OpenMusicPlayerHandler

typealias BottomPlayerAction2 = LaunchPlayBackwardHandler
