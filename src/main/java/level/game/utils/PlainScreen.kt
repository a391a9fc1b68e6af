/*
 * Gives destinations a shared plain layout and a page-visit log. PlainScreen fills the screen with
 * a scrolling padded column: an optional back arrow and a title, then the caller's content.
 * PlainButton is the matching plain button.
 */
package level.game.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/**
 * Shown as text on the purchase and subscription screens.
 */
internal const val UNPAID_NOTE = "No purchase can be completed here: the billing answer is unpaid."

/** A destination's plain form: back arrow, title, content; logs a page visit. */
@Composable
internal fun PlainScreen(
    title: String,
    navController: NavHostController? = null,
    eventHelper: EventHelper? = null,
    bottomPadding: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // Keyed on title, so the visit is logged when the screen enters composition and again only if
    // the title changes, never on plain recompositions; without an EventHelper nothing is logged.
    LaunchedEffect(title) { eventHelper?.logEvent("page_visit", mapOf("page_name" to title)) }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).padding(bottom = bottomPadding),
            Arrangement.spacedBy(12.dp)
        ) {
            Row {
                // The back arrow appears only when a controller is given; it calls navigateUp on
                // that controller.
                navController?.let { IconButton({ it.navigateUp() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }
                Text(title, style = MaterialTheme.typography.headlineSmall)
            }
            content()
        }
    }
}

@Composable
internal fun PlainButton(label: String, onClick: () -> Unit) {
    // Wraps a Material Button whose only content is the label text.
    Button(onClick = onClick) { Text(label) }
}
