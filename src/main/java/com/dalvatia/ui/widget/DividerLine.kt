/*
 * Draws a thin horizontal rule: a full-width bar one dp tall, filled with a flat color.
 */
package com.dalvatia.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DividerLine(
    padding: PaddingValues = PaddingValues(horizontal = 16.dp),
    color: Color = Color(0xFFF8F8F8)
) {
    // Padding comes before fillMaxWidth and background, so the default horizontal padding insets
    // the line from both edges and any vertical padding adds space around it that stays uncolored.
    Spacer(
        Modifier.padding(padding)
            .fillMaxWidth()
            .height(1.dp)
            .background(color)
    )
}
