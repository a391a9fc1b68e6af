package level.game.level_core.domain

/** The signed-in user as the backend sends it. */
data class User(
    val uuid: String? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val image_url: String? = null,
    val level: String? = null,
    val xpoints: String? = null,
    var prevScreen: String? = null,
)
