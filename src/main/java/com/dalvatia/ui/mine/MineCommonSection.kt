/*
 * Builds the "commonly used functions" card for the Mine list. It is a white rounded Column that
 * holds a bold title and a fixed three-column grid of tiles.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R

@Composable
fun LazyItemScope.MineCommonSection(context: Context) {
    // Padding comes before background, so the white card is inset 16.dp from the list edges
    // instead of being padded on the inside.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .background(Color.White, shape = RoundedCornerShape(10.dp))
    ) {
        Text(
            stringResource(R.string.commonly_used_function),
            modifier = Modifier.padding(
                start = 16.dp,
                end = 16.dp,
                top = 16.dp
            ),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // This grid is placed inside a LazyColumn item. The heightIn cap gives it a bounded
        // height, because a vertically scrolling lazy grid measured with unbounded height inside a
        // vertical scroll container throws.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .padding(16.dp)
                .heightIn(max = 320.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                item {
                    // Tiles fill left to right in this order, so the three items make exactly one
                    // row of the three fixed columns.
                    MineAccountItem(context)
                }
                item {
                    MinePrivacyItem(context)
                }
                item {
                    MineServiceItem(context)
                }
            }
        )
    }
}
