/*
 * Picks one IAP banner from a list for the given user type. Results are remembered in composition
 * and recomputed only when a key changes. Both functions return null for an empty list and
 * otherwise fall back to the first entry.
 */
package level.game.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import level.game.feature_iap.data.IapBannerState
import level.game.level_core.components.LevelUserType

@Composable
fun rememberSingleCardState(
    userType: LevelUserType,
    iapList: List<IapBannerState>
): IapBannerState? {
    return remember(userType, iapList) {
        // Returning null here keeps first() below from throwing NoSuchElementException on an empty
        // list.
        if (iapList.isEmpty()) return@remember null
        
        when (userType) { 
            // Premium users get the first purchased banner. Everyone else gets the banner with
            // iapId 0.
            LevelUserType.PREMIUM -> iapList.firstOrNull { it.isPurchased() } ?: iapList.first()
            else -> iapList.firstOrNull { it.iapId == 0 } ?: iapList.first()
        }
    }
}

@Composable
fun rememberTodayCardState(
    userType: LevelUserType,
    iapList: List<IapBannerState>,
    expandedVariationId: Int
): IapBannerState? {
    return remember(userType, iapList, expandedVariationId) {
        if (iapList.isEmpty()) return@remember null
        
        when (userType) {
            LevelUserType.PREMIUM -> {
                // Zero means no expanded variation; e.g. an id of 5 picks the banner whose iapId
                // is 5, if one exists.
                if (expandedVariationId != 0) {
                    iapList.firstOrNull { it.iapId == expandedVariationId } ?: iapList.first()
                } else {
                    // Unlike rememberSingleCardState, this takes the last purchased entry in list
                    // order.
                    iapList.lastOrNull { it.isPurchased() } ?: iapList.first()
                }
            }
            else -> iapList.firstOrNull { it.iapId == 0 } ?: iapList.first()
        }
    }
}
