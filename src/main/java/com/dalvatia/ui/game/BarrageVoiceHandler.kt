/*
 * Turns pointer events on a voice button into record, send and cancel actions on the game view
 * model. A press asks for audio permission and, once it is granted, marks the press, stores the
 * starting y and starts recording. Moving up past a threshold sets the cancel flag. A release
 * either stops and updates the record or cancels. The three state holders are written here and
 * held by the caller, so they are shared with it.
 */
package com.dalvatia.ui.game

import android.Manifest
import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dalvatia.ui.dialog.PermissionsDialog
import com.dalvatia.viewModel.game.GameViewModel

class BarrageVoiceHandler(
    private val context: Context,
    private val viewModel: GameViewModel,
    private val isPressVoice: MutableState<Boolean>,
    private val isCancelVoice: MutableState<Boolean>,
    private val voicePressMoveY: MutableFloatState
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                when (event.type) {
                    PointerEventType.Press -> {
                        // Recording starts only inside the permission callback, so no state
                        // changes until the grant result arrives.
                        PermissionsDialog.permissionsRequest(context, arrayOf(Manifest.permission.RECORD_AUDIO)) {
                            if (it) {
                                isPressVoice.value = true
                                isCancelVoice.value = false
                                voicePressMoveY.floatValue = event.changes.first().position.y
                                viewModel.startRecording(context) // 开始录音
                            }
                        }
                    }

                    PointerEventType.Release -> {
                        if (isPressVoice.value) {
                            if (!isCancelVoice.value) {
                                viewModel.stopRecording() // 停止录音
                                viewModel.updateRecord(context)
                            } else {
                                viewModel.cancelRecording() // 取消录音
                            }
                            // Cleared for both outcomes, so later moves and releases are ignored
                            // until the next granted press.
                            isPressVoice.value = false
                        }
                    }

                    PointerEventType.Move -> {
                        if (isPressVoice.value) {
                            // 上滑超过 100 像素则视为取消
                            val currentY = event.changes.first().position.y
                            // Screen y grows downward, so a press at y=500 moved to y=380 gives
                            // 120 > 100 and sets cancel. Moving back below the threshold clears it
                            // again.
                            isCancelVoice.value = (voicePressMoveY.floatValue - currentY) > 100f
                        }
                    }
                }
            }
        }
    }

}
