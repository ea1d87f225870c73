/*
 * Draws one tappable tile: a 28dp icon above a centered dark grey 14sp caption, stacked and
 * centered in a column 70dp wide and at least 55dp tall. A tap anywhere in the column calls the
 * caller's onClick.
 */
package com.dalvatia.ui.mine

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MineCardItem(@DrawableRes icon: Int, text: String, onClick: () -> Unit) {
    // clickable comes after the size modifiers, so the tap target is the whole box. heightIn lets
    // a caption that wraps make the tile taller instead of clipping it.
    Column(
        modifier = Modifier
            .width(70.dp)
            .heightIn(min = 55.dp)
            .clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // With contentDescription null, accessibility services read only the caption below.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
        )
        Text(
            text = text,
            modifier = Modifier.padding(top = 4.dp),
            color = Color(0xFF333333),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}
