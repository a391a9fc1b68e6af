package level.game

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With no user signed in, the app starts on the splash and then shows the onboarding's first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = FirebaseApp.clearInstancesForTest()

    @Test
    fun splashThenOnboarding() {
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Get started").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Get started").assertExists()
    }
}
