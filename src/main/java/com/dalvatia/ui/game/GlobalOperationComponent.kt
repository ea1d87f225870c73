/*
 * Draws an in-game overlay over the whole screen: a pill-shaped status bar at the top start and a
 * column of two icon buttons at the bottom end. The live indicator is read from the view model's
 * gameInfo flow, so each new emission recomposes it. Taps flow the other way, writing into view
 * model fields or calling refreshDeviceState. The audio toggle keeps its own on/off state locally
 * and mirrors each change into the view model.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentRecomposeScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.common.AppConstants
import com.dalvatia.viewModel.game.GameViewModel

@Composable
fun GlobalOperationComponent(
    viewModel: GameViewModel,
    visible: Boolean = false
) {
    // collectAsState turns the flow into Compose state, so every new gameInfo value recomposes
    // this function and updates isLive.
    val gameInfo by viewModel.gameInfo.collectAsState()
    // The scope is captured during composition so the click handler below, which runs outside
    // composition, can ask this function to recompose.
    val recomposeScope = currentRecomposeScope
    // The live state as the latest gameInfo gives it.
    val isLive = gameInfo.isLive
    // The audio state starts off and survives recomposition but not removal from composition. It
    // is never read back from the view model, so after re-entry the icon shows off again.
    val audioOn = remember { mutableStateOf(false) }
    val abort = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .background(
                    color = Color(0x40000000),
                    shape = RoundedCornerShape(45.dp * 2)
                )
                .border(
                    width = 1.dp,
                    color = Color(0xFF727272),
                    shape = RoundedCornerShape(45.dp * 2)
                )
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(space = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = if (isLive) {
                        painterResource(R.drawable.ic_game_live_on)
                    } else {
                        painterResource(R.drawable.ic_game_live_off)
                    },
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.size(4.dp))
                Text(
                    text = if (isLive) stringResource(R.string.living) else stringResource(
                        R.string.unlive
                    ),
                    color = if (isLive) Color(0xFF3BE6F8) else Color(0xFF727272),
                    fontSize = 14.sp,

                    )

            }
            // When the flag is false the audio icon is not composed at all, and the view model's
            // audio flag is never touched from here.
            if (AppConstants.GAME_RUN_WEBRTC) {
                Image(
                    painter = if (audioOn.value) {
                        painterResource(R.drawable.ic_game_audio_all_on)
                    } else {
                        painterResource(R.drawable.ic_game_audio_all_off)
                    },
                    contentDescription = null,
                    modifier = Modifier.clickable {
                        // The old local value is negated before the local flip, so both end up
                        // equal. For example, false sets the view model to true, and then the
                        // local value becomes true.
                        viewModel._isAudioEnabled.value = !audioOn.value
                        audioOn.value = !audioOn.value
                        // This forces a recomposition so the icon swaps to match the new audioOn
                        // value.
                        recomposeScope.invalidate()
                    }
                )
            }

        }

        // Aligned to the Box's bottom end and padded away from the edges so the buttons sit clear
        // of the corner.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(end = 40.dp, bottom = 69.dp)
                .align(Alignment.BottomEnd)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_game_refresh),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        viewModel.refreshDeviceState()
                    }
            )
            Image(
                painter = painterResource(R.drawable.exit),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // This only sets the view model's exit-dialog flag. This component draws
                        // no dialog itself.
                        viewModel._showExitDialog.value = true
                    }
            )
        }
    }
}

/**
 * The preview uses a 720 by 360 landscape canvas and builds a GameViewModel directly, with no
 * injection.
 */
@Preview(widthDp = 720, heightDp = 360)
@Composable
private fun GlobalOperationComponentPreview() {
    GlobalOperationComponent(GameViewModel(), true)
}
