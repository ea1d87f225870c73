/*
 * Renders a white, rounded debug card holding a bold title and a three-column grid of cards. Each
 * card's click starts a separate debug activity through that activity's static start method,
 * passing the context read from the composition. The screen holds no state of its own.
 */
package com.dalvatia.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.ui.mine.MineCardItem

@Composable
fun MineDebugScreen() {
    // The context is read once per composition and captured by each card's onClick lambda, so
    // every start call gets the context this composable is hosted in.
    val context = LocalContext.current
    
    // Padding comes before background, so the white rounded background is drawn inside the 16dp
    // outer margin rather than under it.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .background(Color.White, RoundedCornerShape(10.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "开发调试(仅DEBUG模式功能)",
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        
        // Fixed(3) with the three items below lays them out in one row. heightIn(max = 320.dp)
        // caps the grid's height, which keeps it finite even if a parent allows unbounded height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .padding(16.dp)
                .heightIn(max = 320.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                MineCardItem(
                    icon = R.mipmap.ic_launcher,
                    text = "网页调试",
                    onClick = {
                        WebDebugActivity.start(context)
                    }
                )
            }
            
            item {
                MineCardItem(
                    icon = R.mipmap.ic_launcher,
                    text = "切换HOST地址",
                    onClick = {
                        HostDebugActivity.start(context)
                    }
                )
            }
            
            item {
                MineCardItem(
                    icon = R.mipmap.ic_launcher,
                    text = "修改驾驶地址",
                    onClick = {
                        GameDebugActivity.start(context)
                    }
                )
            }
        }
    }
}

/**
 * Shows the screen in the IDE preview with no arguments.
 */
@Preview
@Composable
fun MineDebugScreenPreview() {
    MineDebugScreen()
}
