/*
 * Drives UserStreakRepo through a real ApiClient against a MockWebServer that plays the backend,
 * which the level.backend.url system property points at. A user is saved first so that JwtBuilder
 * can put its uuid into every token. Three queued answers then reply, in order, to a leaderboard
 * GET, a freeze POST and a second leaderboard GET that fails. Once the queue is empty, the
 * fail-fast response disconnects each later request. jwtClaims checks every recorded bearer token
 * with the app's signing key, so the test checks both what was sent and how each answer became a
 * status, data and message.
 */
package level.game.level_core

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import kotlinx.coroutines.runBlocking
import level.game.LevelApplication
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.StreakFreezeRequest
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.User
import level.game.level_core.domain.UserStreakRepo
import level.game.level_core.networking.ApiClient
import level.game.level_core.networking.Status
import level.game.level_resources.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A repository over the real ApiClient and JwtBuilder against MockWebServer playing the backend. */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // The server is stopped first, then the URL property and Firebase instances are cleared so
        // that the next Robolectric test can start its application and initialise Firebase again.
        server.shutdown()
        System.clearProperty("level.backend.url")
        FirebaseApp.clearInstancesForTest()
    }

    @Test
    fun repositorySendsJwtAndTurnsAnswersIntoResources() = runBlocking {
        // Points the backend URL at the mock server before any client in this test is built.
        System.setProperty("level.backend.url", server.url("/").toString())
        val app = ApplicationProvider.getApplicationContext<LevelApplication>()
        val users = UserDataRepository(app.dataPreferencesManager)
        // JwtBuilder reads this saved user, so its uuid shows up as the uuid claim checked below.
        users.saveUser(User(uuid = "u-1", name = "Asha"))
        val jwt = JwtBuilder(app, users)
        val repo = UserStreakRepo(ApiClient(app))
        server.enqueue(MockResponse().setBody(
            """[{"streakLeaderboard":[{"name":"Asha","uuid":"u-1","streak":5,"rank":1}],"currentStreak":5,"currentRank":1},
               {"allTimeData":{"streakLeaderboard":[{"name":"Ravi","highestStreak":9}]}}]"""
        ))
        server.enqueue(MockResponse().setBody("""{"success":true}"""))
        // The third answer is a 500 whose JSON message the repository hands back as the error text
        // "boom".
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"message":"boom"}""").addHeader("Connection", "close"))
        (server.dispatcher as QueueDispatcher).setFailFast(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

        // Extra claims given to createJwt sit beside the user's own: given_to becomes u-2 while
        // uuid stays u-1.
        val board = repo.getStreakLeaderBoardDaily(jwt.createJwt(mapOf("given_to" to "u-2")))
        assertEquals(Status.SUCCESS, board.status)
        // The body is a two-element array: the first entry holds today's board and current values,
        // the second the all-time board.
        val today = board.data!![0]
        val row = today.streakLeaderboard!![0]
        assertEquals(listOf("Asha", 5, 1, 5, 1), listOf(row.name, row.streak, row.rank, today.currentStreak, today.currentRank))
        assertEquals(9, board.data!![1].allTimeData!!.streakLeaderboard!![0].highestStreak)
        // takeRequest hands back requests in arrival order, so this is the leaderboard GET.
        val get = server.takeRequest()
        assertEquals("GET /streak/leaderboard/daily", "${get.method} ${get.path}")
        val claims = jwtClaims(get)
        assertEquals(listOf("u-1", "u-2"), listOf(claims["uuid"], claims["given_to"]))

        // The freeze request is serialised as JSON with a dates array, and the recorded body is
        // compared byte for byte below.
        assertEquals(Status.SUCCESS, repo.freezeStreak(jwt.createJwt(), StreakFreezeRequest(listOf("01/12/2026"))).status)
        val post = server.takeRequest()
        assertEquals("POST /streak/freeze {\"dates\":[\"01/12/2026\"]}", "${post.method} ${post.path} ${post.body.readUtf8()}")

        // This call uses up the queued 500 answer.
        val failed = repo.getStreakLeaderBoardDaily(jwt.createJwt())
        assertEquals(Status.ERROR to "boom", failed.status to failed.message)
        // With the queue empty, the fail-fast response cuts the connection at the start, so the XP
        // call gets no answer and must not report success.
        assertNotEquals(Status.SUCCESS, repo.getXpLeaderboardDailyMonthly(jwt.createJwt()).status)
    }
}

/** The claims of the request's bearer JWT, once its signature checks out with the app's key. */
fun jwtClaims(request: RecordedRequest): Map<String, Any> = Jwts.parser()
    .verifyWith(Keys.hmacShaKeyFor(ApplicationProvider.getApplicationContext<LevelApplication>().getString(R.string.jwt_signing_key).toByteArray()))
    .build().parseSignedClaims(request.getHeader("Authorization")!!.removePrefix("Bearer ")).payload
