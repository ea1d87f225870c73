package com.dalvatia.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Hint text shown in an empty login field.
 */
@Composable
fun PlaceholderWithIndicatorText(text: String) {
    Text(text = text, color = Color(0xFFBBBBBB), fontSize = 16.sp, maxLines = 1)
}
