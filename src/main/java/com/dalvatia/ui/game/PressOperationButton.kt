/*
 * Shows an image button that swaps between a pressed and a released drawable while a finger is
 * down, and reports each change through pressCallback. The pressed flag lives in remembered
 * Compose state, so setting it redraws the other image; the tap detector raises it and sends true
 * at touch-down, then clears it and sends false when the gesture ends.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import java.util.concurrent.CancellationException

@Composable
fun PressOperationButton(
    pressedRes: Int,
    releasedRes: Int,
    modifier: Modifier,
    pressCallback: (Boolean) -> Unit
) {
    var pressState by remember { mutableStateOf(false) }
    val imageRes = if (pressState) pressedRes else releasedRes

    Image(
        painter = painterResource(imageRes),
        contentDescription = null,
        modifier = modifier
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {
                        pressState = true
                        pressCallback(true)
                        try {
                            // Suspends until the finger lifts or the gesture is cancelled, keeping
                            // the pressed image shown meanwhile.
                            awaitRelease()
                        } catch (e: CancellationException) {
                            // A cancelled press counts as a release
                            pressState = false
                        } finally {
                            // Runs on both release and cancellation, so every true sent to
                            // pressCallback is followed by exactly one false.
                            pressState = false
                            pressCallback(false)
                        }
                    }
                )
            }
    )
}
