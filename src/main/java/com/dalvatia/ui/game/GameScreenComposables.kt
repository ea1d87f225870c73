/*
 * Provides bold white 16 sp text labels for exiting and starting the game, as row-scoped lambdas
 * that can fill a row content slot.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalvatia.R

object GameScreenComposables {
    /**
     * Line height equals font size to keep the single line tight. The text comes from string
     * resources, so it follows the app locale.
     */
    val exitGameLabel: @Composable RowScope.() -> Unit = {
        Text(
            color = Color.White, // 白色文字
            fontSize = 16.sp, // 字体大小
            lineHeight = 16.sp,
            fontWeight = FontWeight(700),
            text = stringResource(R.string.exit_game)
        )
    }
    val startGameLabel: @Composable RowScope.() -> Unit = {
        Text(
            color = Color.White, // 白色文字
            fontSize = 16.sp, // 字体大小
            lineHeight = 16.sp,
            fontWeight = FontWeight(700),
            text = stringResource(R.string.start_game)
        )
    }
}
