/*
 * Holds the app's shared colors and a Material 3 Typography. The Typography sets only seven
 * styles; every style it leaves out keeps Material's default.
 */
package level.game.level_core.ui

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each color is ARGB hex. The leading 0xFF alpha makes it fully opaque.
 */
val darkBackground = Color(0xFF121212)
val activityCardBackgroundColor = Color(0xFF1E1E2A)
val contentColor = Color.White
val purpleIconColor = Color(0xFF9B7BFF)

/** Text styles a step smaller than Material's defaults, for phone screens. */
val levelCompactTypography = Typography(
    headlineMedium = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
    headlineSmall = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 15.sp),
    bodyMedium = TextStyle(fontSize = 13.sp),
    bodySmall = TextStyle(fontSize = 11.sp),
)
