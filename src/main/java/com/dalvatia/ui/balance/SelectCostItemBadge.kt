/*
 * Draws a small badge pinned to the top-start corner of an enclosing Box. The
 * AnimatedVisibilityScope receiver means it can only be called inside AnimatedVisibility content,
 * so the caller decides when it appears and disappears.
 */
package com.dalvatia.ui.balance

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R

@Composable
internal fun AnimatedVisibilityScope.SelectCostItemOverlay(
    boxScope: BoxScope
) {
    Box(
        modifier = with(boxScope) {
            Modifier
                .align(Alignment.TopStart)
                .defaultMinSize(minWidth = 36.dp, minHeight = 18.dp)
                .clip(shape = RoundedCornerShape(topStart = 8.dp))
                .background(
                    color = Color(0xFFE4007F)
                )
        },
        contentAlignment = Alignment.Center
    ) {

        Text(
            text = stringResource(R.string.preerence),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

    }
}
