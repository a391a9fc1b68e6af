/*
 * Holds one post-activity record as read by Gson; each SerializedName maps a snake_case JSON field
 * to its property.
 */
package level.game.level_core.data

import com.google.gson.annotations.SerializedName

/**
 * Only backgroundUrl is nullable and has a default, so direct construction requires all other six
 * fields.
 */
data class PostActivityData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("activity_type")
    val activityType: Int,
    @SerializedName("text")
    val text: String,
    @SerializedName("background_url")
    val backgroundUrl: String? = "",
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("completed_count")
    val completedCount: Int,
    @SerializedName("streak")
    val streak: Int,
)
