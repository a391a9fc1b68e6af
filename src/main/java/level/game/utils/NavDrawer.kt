package level.game.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import level.game.level_core.domain.User

/** One entry of the navigation drawer; its title says what it opens. */
data class NavigationItem(val title: String)

/** The drawer's content: the signed-in user's name, a close button and the items. */
@Composable
fun NavDrawer(
    navItemList: List<NavigationItem>,
    onClose: () -> Unit,
    onItemClick: (NavigationItem) -> Unit,
    user: User
) {
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = user.name?.takeIf { it.isNotBlank() } ?: "Guest",
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge
                )
                (user.email ?: user.phone)?.let {
                    Text(text = it, color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
                }
            }
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
            }
        }
        HorizontalDivider(color = Color.DarkGray)
        navItemList.forEach { item ->
            Text(
                text = item.title,
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClick(item) }
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            )
        }
    }
}
