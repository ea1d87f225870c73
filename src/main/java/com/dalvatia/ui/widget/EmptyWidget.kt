/*
 * Shows a bold message centered in a box for when there is no data, filling all available space by
 * default.
 */
package com.dalvatia.ui.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalvatia.R

@Composable
fun EmptyWidget(content: String = stringResource(id = R.string.no_data_available), modifier: Modifier = Modifier.fillMaxSize()) {
    // Center alignment keeps the text in the middle of whatever area the modifier gives the box.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = content,
            color = Color(0xFF333333),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
