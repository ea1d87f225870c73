/*
 * Picks a Material 3 color scheme and wraps the content in MaterialTheme with the shared
 * Typography. System dynamic colors take priority when they are allowed. Otherwise the fixed dark
 * or light scheme built from the palette colors is chosen by darkTheme.
 */
package com.dalvatia.ui.theme

import android.os.Build

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

import com.dalvatia.R

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

/**
 * Font family built from one bundled font resource.
 */
val myCustomFontFamily = FontFamily(
    Font(R.font.my_custom_font)
)

@Composable
fun GoldenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // The branches are tested in order, so darkTheme chooses between the fixed schemes only when
    // dynamicColor is off or the SDK is below S (31). For example, dark mode on API 30 gives
    // DarkColorScheme even when dynamicColor is true.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only in this branch because the dynamic schemes need a Context
            // to query the system colors.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
