package level.game.level_core.networking

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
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
 * Client of the app's backend: JSON over HTTP with the JWT as bearer token. The base URL is the system property
 * `level.backend.url` when set, else the string resource backend_base_url. Failures come back as Resource.error.
 */
@Singleton
class ApiClient @Inject constructor(@ApplicationContext private val context: Context) {
    private val gson = Gson()
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private fun baseUrl(): String =
        System.getProperty("level.backend.url") ?: context.getString(R.string.backend_base_url)

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> call(method: String, path: String, jwt: String?, body: Any?, type: Type): Resource<T> =
        withContext(Dispatchers.IO) {
            try {
                val url = baseUrl().trimEnd('/') + "/" + path.trimStart('/')
                val requestBody = if (method.equals("GET", true)) null
                else gson.toJson(body ?: emptyMap<String, Any>()).toRequestBody(JSON)
                val request = Request.Builder().url(url).method(method.uppercase(), requestBody)
                if (jwt != null) request.header("Authorization", "Bearer $jwt")
                client.newCall(request.build()).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    when {
                        !response.isSuccessful -> Resource.error<T>(errorMessage(text) ?: "HTTP ${response.code}")
                        type == Unit::class.java -> Resource.success<T>(Unit as T)
                        else -> Resource.success<T>(gson.fromJson<T>(text, type))
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Resource.error<T>(e.message ?: e.javaClass.simpleName)
            }
        }

    private fun errorMessage(text: String): String? = try {
        JsonParser.parseString(text).asJsonObject.get("message")?.asString
    } catch (e: Exception) {
        null
    }

    suspend inline fun <reified T> get(path: String, jwt: String?): Resource<T> =
        call("GET", path, jwt, null, object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> post(path: String, jwt: String?, body: Any? = null): Resource<T> =
        call("POST", path, jwt, body, object : TypeToken<T>() {}.type)

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
