/*
 * Builds the content of a navigation drawer: a scrollable column with a header row holding the
 * user's name and a close button, followed by one clickable text line per item, each passing its
 * own item to onItemClick.
 */
package level.game.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import level.game.level_core.domain.User

data class NavigationItem(val title: String)

@Composable
fun NavDrawer(navItemList: List<NavigationItem>, onClose: () -> Unit, onItemClick: (NavigationItem) -> Unit, user: User) {
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name the row's leftover width, which keeps the close button at
            // the end; a null name shows as empty text.
            Text(user.name ?: "", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton(onClose) { Icon(Icons.Default.Close, "Close") }
        }
        // clickable comes before padding, so the vertical padding lies inside each row's tap area.
        navItemList.forEach { Text(it.title, Modifier.clickable { onItemClick(it) }.padding(vertical = 14.dp)) }
    }
}
