package com.dalvatia.ui.mine

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Animated-visibility content that shows an empty, label-less button; every tap is forwarded to
 * adClickEvent.
 */
internal class MineScreenAdButton(private val adClickEvent: (() -> Unit)) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        // The 3.dp border uses a different colour than the fill.
        Button(
            onClick = adClickEvent,
            colors = ButtonDefaults.buttonColors(
                Color(4294606910L)
            ),
            border = BorderStroke(3.dp, Color(4294246357L))
        ) {
        }
    }
}
