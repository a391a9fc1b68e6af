package level.game.level_core.networking

enum class Status { SUCCESS, ERROR, LOADING }

/** Outcome of a backend call: its status, the answer when there is one, and an error message. */
data class Resource<T>(val status: Status, val data: T?, val message: String? = null) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)
        fun <T> error(message: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)
    }
}
