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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import level.game.level_core.data.EventHelper

/** Shown on every screen that would sell something: no purchase completes on this machine. */
internal const val UNPAID_NOTE = "No purchase can be completed here: the billing answer is unpaid."

/**
 * The plain form of a destination: a back arrow (when a NavHostController is given), its title and
 * its content. Logs one page visit per title when an EventHelper is given.
 */
@Composable
internal fun PlainScreen(
    title: String,
    navController: NavHostController? = null,
    eventHelper: EventHelper? = null,
    bottomPadding: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    LaunchedEffect(title) {
        eventHelper?.logEvent("page_visit", mapOf("page_name" to title))
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .padding(bottom = bottomPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (navController != null) {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
                Text(text = title, style = MaterialTheme.typography.headlineSmall)
            }
            content()
        }
    }
}

@Composable
internal fun PlainButton(label: String, onClick: () -> Unit) {
    Button(onClick = onClick) { Text(label) }
}
