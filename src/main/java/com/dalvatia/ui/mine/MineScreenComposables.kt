/*
 * Holds two reassignable composable lambdas: a bold white to-complete label and a list item that
 * renders MineDebugScreen. Because they are vars, whatever is assigned when composition runs is
 * what gets drawn.
 */
package com.dalvatia.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.ui.debug.MineDebugScreen

/**
 * Composable lambdas used by MineScreen
 */
internal object MineScreenComposables {
    /**
     * The RowScope receiver means it can only be invoked inside a Row body.
     */
    internal var toCompleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.to_complete),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * The LazyItemScope receiver ties it to a lazy list item.
     */
    internal var debugItem: @Composable (LazyItemScope.() -> Unit) =  {
        MineDebugScreen()
    }
}
