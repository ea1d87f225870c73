/*
 * Holds two shared composable lambdas: an icon image with no content description for
 * animated-visibility content, and an empty box body.
 */
package com.dalvatia.ui.game

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dalvatia.R

object BarrageComponentComposables {
    val voiceInputIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(painter = painterResource(R.drawable.ic_game_input_voice), contentDescription = null)
    }
    /**
     * Draws nothing, so it can fill any BoxScope content slot.
     */
    val emptyBoxContent: @Composable BoxScope.() -> Unit = @Composable {}
}
