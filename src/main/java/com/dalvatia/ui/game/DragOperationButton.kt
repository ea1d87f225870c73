/*
 * Shows an image button that reports both a press and a vertical drag position to its caller. Two
 * pointer handlers share four remembered state values: the tap handler records where the press
 * landed and switches to the pressed image, while the drag handler adds vertical movement to that
 * point. The dragState flag decides which handler ends the press, so pressCallback(false) comes
 * from the tap handler after a plain press and from the drag handler after a drag.
 */
package com.dalvatia.ui.game

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import java.util.concurrent.CancellationException

@Composable
fun DragOperationButton(
    @DrawableRes pressedResId: Int,
    @DrawableRes normalResId: Int,
    modifier: Modifier,
    pressCallback: (Boolean) -> Unit,
    dragCallback: (Float) -> Unit
) {
    // Press position in pixels from the top of the image, which the drag handler uses as its
    // starting point.
    var pointY by remember { mutableFloatStateOf(0f) }
    // Vertical movement in pixels summed since the drag began; it is reset both when a drag starts
    // and when it ends.
    var offset by remember { mutableFloatStateOf(0f) }
    // True while a drag is in progress, so the tap handler leaves the press unresolved and
    // onDragEnd alone finishes it.
    var dragState by remember { mutableStateOf(false) }
    var pressState by remember { mutableStateOf(false) }

    // Changing pressState recomposes the image with the pressed or normal resource.
    val painter = painterResource(id = if (pressState) pressedResId else normalResId)

    // The tap and the drag detectors run in two pointer blocks side by side; a drag consumes the
    // pointer, which cancels the press. The drag position is reported in dp from the button's top.
    Image(
        painter = painter,
        contentDescription = null,
        contentScale = ContentScale.FillHeight,
        modifier = modifier.pointerInput(Unit) {
            detectTapGestures(
                onPress = {
                    pressState = true
                    pointY = it.y
                    pressCallback(true)
                    dragCallback(0f)
                    try {
                        awaitRelease()
                    } catch (e: CancellationException) {
                        if (!dragState) {
                            pressState = false
                        }
                    } finally {
                        // Runs after both a normal release and a cancellation; when a drag has
                        // taken over, the pressed image and the true press stay active until
                        // onDragEnd sends false.
                        if (!dragState) {
                            pressState = false
                            pressCallback(false)
                        }
                    }
                }
            )
        }.pointerInput(Unit) {
            // Example: a press at 100 px followed by drags of 40 px and 20 px at a density of 2
            // reports 70 dp and then 80 dp.
            detectDragGestures(
                onDragStart = {
                    dragState = true
                    offset = 0f
                },
                onDragEnd = {
                    dragState = false
                    pressState = false
                    pressCallback(false)
                    offset = 0f
                },
                onDrag = { _, dragAmount ->
                    dragState = true
                    offset += dragAmount.y
                    dragCallback((pointY + offset).toDp().value)
                }
            )
        }
    )
}
