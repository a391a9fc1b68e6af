/*
 * Runs MainActivity under Robolectric on a tall screen, signed in through the UserDataRepository
 * held by the app's JwtBuilder. A MockWebServer dispatcher keeps the referral state in fields:
 * share count, redeemed code and posted bank accounts. Every stats answer is built from the
 * current fields, so a share or redeem call changes what the screen shows on its next load. The
 * rule chain sets the backend URL and saves the user before the compose rule launches the
 * activity, and clears both after it. open waits out the splash before navigating, and waitFor
 * polls the semantics tree for exact text.
 */
package level.game.level_core.screens.referral

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties.StateDescription
import androidx.compose.ui.test.SemanticsMatcher.Companion.expectValue
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import level.game.LevelApplication
import level.game.MainActivity
import level.game.level_core.constants.Screens
import level.game.level_core.data.JwtBuilder
import level.game.level_core.data.UserDataRepository
import level.game.level_core.domain.User
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** MainActivity signed in, with the backend played by a MockWebServer holding the referral state and one coach. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ReferralPayoutCoachTest {
    /**
     * Starts at 2, and each share POST whose body contains "shared":true adds one.
     */
    private var shares = 2
    /**
     * Null until a redeem; stats report totalEarned as 50 before a redeem and 75 after.
     */
    private var redeemed: String? = null
    /**
     * Raw POST bodies are kept as strings; since each one is a JSON object, the list's toString,
     * such as "[{...}, {...}]", is a valid JSON array.
     */
    private val accounts = mutableListOf<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Read once here, because reading the recorded body drains its buffer.
                val body = request.body.readUtf8()
                // A lambda so that stats are built after a branch has updated the fields; while
                // redeemed is null, the template writes the JSON literal null.
                val stats = { """{"referralCode":"ASHA50","totalReferrals":1,"totalEarned":${if (redeemed == null) 50 else 75},"shareCount":$shares,"redeemedCode":${redeemed?.let { "\"$it\"" }}}""" }
                val json = when (request.path) {
                    "/referral/stats" -> stats()
                    "/referral/share" -> { if ("\"shared\":true" in body) shares++; stats() }
                    "/referral/redeem" -> { redeemed = Regex("\"code\":\"(\\w+)\"").find(body)?.groupValues?.get(1); stats() }
                    "/referral/bank-accounts" -> { if (request.method == "POST") accounts += body; """{"accounts":$accounts}""" }
                    "/referral/payment-methods" -> """{"methods":[{"type":"upi","name":"UPI"}]}"""
                    "/coaches/2" -> """{"name":"Vikram Sethi","title":"Yoga coach"}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(json)
            }
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            System.setProperty("level.backend.url", server.url("/").toString())
            val app = ApplicationProvider.getApplicationContext<LevelApplication>()
            // Reflection reaches the repository instance the app's own JwtBuilder reads, so the
            // app's tokens carry this user.
            val users = JwtBuilder::class.java.getDeclaredField("userDataRepository")
                .apply { isAccessible = true }.get(app.jwtBuilder) as UserDataRepository
            runBlocking { users.saveUser(User(uuid = "u-asha", name = "Asha")) }
        }

        override fun after() {
            System.clearProperty("level.backend.url")
            server.shutdown()
            FirebaseApp.clearInstancesForTest()
        }
    }).around(rule)

    private fun open(route: Any) {
        // Waits up to 15 seconds until the current destination is no longer the splash, then
        // navigates on the UI thread.
        rule.waitUntil(15_000) { rule.activity.navController.currentDestination?.hasRoute<Screens.SplashScreen>() == false }
        rule.runOnUiThread { rule.activity.navController.navigate(route) }
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Sharing starts a chooser, and the shared text is inside the chooser's wrapped intent.
     */
    private fun sharedText() = shadowOf(rule.activity).nextStartedActivity
        .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    @Test
    fun referralScreenShowsStatsSharesAndRedeems() {
        open(Screens.ReferralScreen())
        waitFor("Your code: ASHA50, shared 2 times")
        rule.onNodeWithText("Friends joined: 1").assertExists()
        rule.onNodeWithText("Share code").performClick()
        // The click posted "shared":true, so the server's count went from 2 to 3 and the refreshed
        // stats show it.
        waitFor("Your code: ASHA50, shared 3 times")
        assertTrue("ASHA50" in sharedText())

        rule.onNodeWithText("Friend's referral code").performTextReplacement("RAVI50")
        rule.onNodeWithText("Redeem").performClick()
        waitFor("You joined with code RAVI50")
        // After the redeem, the stats report 75 instead of 50.
        rule.onNodeWithText("Rewards earned: ₹75").assertExists()
        rule.onNodeWithText("Rewards History").performClick()
        waitFor("Friends joined: 1 · Rewards earned: ₹75")
    }

    @Test
    @Config(qualifiers = "h320dp-xhdpi")
    fun moreScrollsTheList250dpOnADenseScreen() {
        open(Screens.ReferralScreen())
        waitFor("More ↓")
        val top = { rule.onNodeWithText("Friends joined: 1").getUnclippedBoundsInRoot().top }
        val before = top()
        rule.onNodeWithText("More ↓").performClick()
        rule.waitForIdle()
        // On this short, dense screen, the More control is expected to move a row up by exactly
        // 250 dp, measured as the drop in its unclipped top.
        assertEquals(250.dp, before - top())
    }

    @Test
    fun payoutPageMarksFieldsKeepsOneSectionOpenAndAddsBankAccount() {
        open(Screens.CashRewardScreen)
        rule.onNodeWithText("UPI ▼").performClick()
        // A field that has never had input carries no state description; it reads "invalid" or
        // "valid" only after text is entered.
        val upi = rule.onNodeWithText("UPI id").assert(keyNotDefined(StateDescription))
        upi.performTextReplacement("ravi@")
        upi.assert(expectValue(StateDescription, "invalid"))
        upi.performTextReplacement("ravi@okhdfc")
        upi.assert(expectValue(StateDescription, "valid"))

        rule.onNodeWithText("Bank account ▼").performClick()
        // Opening the bank section closes the UPI section, so only one is open at a time.
        rule.onNodeWithText("UPI id").assertDoesNotExist()
        for ((label, value) in listOf("Account holder's name" to "Ravi Kumar", "Account number" to "123456789", "IFSC code" to "hdfc0001234")) {
            rule.onNodeWithText(label).assert(keyNotDefined(StateDescription)).performTextReplacement(value)
            rule.onNodeWithText(label).assert(expectValue(StateDescription, "valid"))
        }
        rule.onNodeWithText("Add bank account").performClick()
        // The IFSC code typed in lowercase is listed uppercased, with the server's echo of the
        // posted account.
        waitFor("Ravi Kumar · 123456789 · HDFC0001234")
        rule.onNodeWithText("UPI ▼").performClick()
        rule.onNodeWithText("Account number").assertDoesNotExist()
    }

    @Test
    fun payoutControlOpensThePayoutPageWhereUpiIsAdded() {
        open(Screens.ReferralScreen())
        // The payout control is the method named by /referral/payment-methods.
        waitFor("UPI")
        rule.onNodeWithText("UPI").performClick()
        waitFor("UPI ▼")
        rule.onNodeWithText("UPI ▼").performClick()
        rule.onNodeWithText("UPI id").performTextReplacement("asha@okaxis")
        rule.onNodeWithText("Add UPI id").performClick()
        waitFor("Account saved")
    }

    @Test
    fun coachDetailsShowCoachOrEmptyState_shareNamesTheLoadedCoach() {
        open(Screens.CoachDetailsScreen(coachId = "2"))
        waitFor("Yoga coach")
        rule.onNodeWithContentDescription("Share").performClick()
        assertTrue("Vikram Sethi" in sharedText())
        // Coach 99 gets a 404 and shows the empty state; Back then returns to coach 2, which is
        // still on the back stack.
        open(Screens.CoachDetailsScreen(coachId = "99"))
        waitFor("Coach not found")
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Yoga coach")
    }
}
