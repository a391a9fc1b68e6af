/*
 * Runs MainActivity under Robolectric with native graphics. start records the shown texts, waits
 * up to 15 seconds for them to change, then records them again. show waits for idle, prints every
 * text on screen, draws the window's decor view into a bitmap and writes it as a PNG named after
 * the step.
 */
package level.game

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (tools/start.sh): runs MainActivity under Robolectric, prints the text the screen shows
 * after each step and saves a screenshot under target/. Not part of the test suite (run with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val first = show("start")
        // The wait compares against the first list, so any change in shown text ends it, not only
        // a new screen; no change within 15 s fails the run.
        rule.waitUntil(15_000) { texts() != first }
        show("after the splash")
    }

    /**
     * Walks each root's semantics tree level by level. generateSequence yields the next layer of
     * children until a layer is empty, where ifEmpty returns null and ends the sequence. The texts
     * of all layers are then flattened in breadth-first order.
     */
    private fun texts() = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
    }

    private fun show(step: String): List<String> {
        rule.waitForIdle()
        val texts = texts()
        println("== Screen ($step): ${texts.joinToString(" | ")}")
        val view = rule.activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from failing on a view with no size yet.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-${step.replace(' ', '-')}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${file.absolutePath}")
        return texts
    }
}
