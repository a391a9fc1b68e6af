/*
 * Runs backend requests on the IO dispatcher. get and post capture the full result type and pass
 * it to call, which builds the URL, header and JSON body, runs the request synchronously with
 * OkHttp and maps the answer into a Resource. Every failure except cancellation comes back as
 * Resource.error.
 */
package level.game.level_core.networking

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import level.game.level_resources.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client of the app's backend: JSON over HTTP with the JWT as bearer token, at the system property
 * `level.backend.url` or else the string backend_base_url. Failures come back as Resource.error.
 */
@Singleton
class ApiClient @Inject constructor(@ApplicationContext private val context: Context) {
    private val gson = Gson()
    private val client = OkHttpClient()

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> call(method: String, path: String, jwt: String?, body: Any?, type: Type): Resource<T> =
        withContext(Dispatchers.IO) {
            try {
                val base = System.getProperty("level.backend.url") ?: context.getString(R.string.backend_base_url)
                // GET is sent without a body; other methods always send JSON, and a null body
                // becomes {} since OkHttp requires a body for POST.
                val requestBody = if (method == "GET") null
                else gson.toJson(body ?: emptyMap<String, Any>()).toRequestBody("application/json".toMediaType())
                // Trimming and then adding one slash joins base and path with exactly one slash,
                // whether or not the base ends in one.
                val request = Request.Builder().url(base.trimEnd('/') + "/" + path).method(method, requestBody)
                if (jwt != null) request.header("Authorization", "Bearer $jwt")
                client.newCall(request.build()).execute().use { response ->
                    val text = response.body!!.string()
                    when {
                        // The message is the JSON body's message field when present, otherwise
                        // text like HTTP 404.
                        !response.isSuccessful -> Resource.error<T>(
                            runCatching { JsonParser.parseString(text).asJsonObject["message"].asString }
                                .getOrElse { "HTTP ${response.code}" }
                        )
                        // Unit results skip parsing; otherwise an empty body parses to null and
                        // becomes the empty answer error.
                        type == Unit::class.java -> Resource.success(Unit as T)
                        else -> gson.fromJson<T>(text, type)?.let { Resource.success<T>(it) } ?: Resource.error<T>("empty answer")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the caller cancels the request instead of producing an
                // error Resource.
                throw e
            } catch (e: Exception) {
                Resource.error<T>(e.toString())
            }
        }

    /**
     * Reified, so the TypeToken keeps generic arguments such as List<StreakDailyItem> for Gson.
     */
    suspend inline fun <reified T> get(path: String, jwt: String?): Resource<T> =
        call("GET", path, jwt, null, object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> post(path: String, jwt: String?, body: Any? = null): Resource<T> =
        call("POST", path, jwt, body, object : TypeToken<T>() {}.type)
}
