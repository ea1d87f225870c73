/*
 * Holds one reassignable composable lambda that draws the bold white "sure" string resource. As a
 * var, it draws whatever value is assigned when composition runs.
 */
package com.dalvatia.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalvatia.R

/**
 * Composable lambdas used by UserInfoActivity
 */
internal object UserInfoComposables {
    /**
     * The RowScope receiver means it can only be called from inside a Row's content.
     */
    internal var sureLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.sure),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
