/*
 * Shared layout pieces for the onboarding screens. OnboardingPage lays out a scrollable, centered
 * column with a title, the caller's content and an optional error line. OnboardingField is a
 * single-line outlined text field. The welcome screen uses the page with one button that hands
 * control to getStartedOnClick.
 */
package level.game.feature_onboarding.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import level.game.level_core.data.EventHelper

@Composable
fun OnboardingInformationScreen(eventHelper: EventHelper, getStartedOnClick: () -> Unit) =
    OnboardingPage("Welcome") { Button(getStartedOnClick) { Text("Get started") } }

/** An onboarding page: [title], [content], then [error]. */
@Composable
internal fun OnboardingPage(title: String, error: String? = null, content: @Composable ColumnScope.() -> Unit) = Column(
    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
    Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    Alignment.CenterHorizontally,
) {
    Text(title, style = MaterialTheme.typography.headlineMedium)
    content()
    // The error text sits below the content and is drawn only when error is non-null. Screens pass
    // the state's errorMessage here, so validation and backend failures appear under their
    // buttons.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

/**
 * Stateless: the caller keeps value and must write back what onValueChange receives, or typing has
 * no effect.
 */
@Composable
internal fun OnboardingField(value: String, label: String, onValueChange: (String) -> Unit) =
    OutlinedTextField(value, onValueChange, label = { Text(label) }, singleLine = true)
