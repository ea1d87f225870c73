/*
 * Draws one horizontal row with a fixed title on the left and two slots pushed to the right edge.
 * By default the content slot shows the content string in dark grey and the trailing slot shows a
 * tinted right arrow; callers can pass any composable for either, and then content is only shown
 * if their slot uses it. A tap on the row calls onClick.
 */
package com.dalvatia.ui.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R

/**
 * Clickable row with a title, a content slot and a trailing icon slot
 */
@Composable
fun InfoItem(
    title: String,
    content: String,
    contentWidget: @Composable () -> Unit = {
        Text(
            text = content,
            color = Color(0xFF333333),
            fontSize = 16.sp
        )
    },
    trailingWidget: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.arrow_right_back),
            contentDescription = null,
            modifier = Modifier.padding(start = 8.dp).size(16.dp),
            colorFilter = ColorFilter.tint(Color(0xFF333333))
        )
    },
    onClick: () -> Unit
) {
    // Padding comes before clickable, so taps in the outer 16dp band do not trigger onClick. The
    // remembered interaction source survives recomposition, and indication = null means a press
    // shows no ripple.
    Row(
        modifier = Modifier
            .padding(16.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null, onClick = onClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = Color(0xFF333333),
            fontSize = 16.sp
        )
        // The weighted spacer takes all leftover width. For example, with a 328dp inner width, an
        // 80dp title and 120dp of slots, it gets 128dp, so the title stays at the start and the
        // slots stay at the end.
        Spacer(modifier = Modifier.weight(1f))
        contentWidget()
        // Drawn last, so it sits at the far end; the default arrow's 8dp start padding is its gap
        // from the content.
        trailingWidget()
    }
}
