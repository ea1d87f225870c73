/*
 * Lays a barrage (scrolling comment) layer and a barrage input panel over content supplied by the
 * caller on a game screen. BarrageComponent reads game settings and the barrage queue from
 * GameViewModel, keeps the panel and recording state in local Compose state, and restores the row
 * count and the visibility switch from SPUtil on first composition. Each queued text is drawn by
 * BarrageItem, which slides it across the screen and calls removeFirstBarrage when the slide ends,
 * so the queue drains from its head. Voice barrages are press-and-hold: a gesture loop starts
 * recording, a countdown effect sends automatically at zero, and release stops the recording and
 * may upload it. Text barrages are cut to 25 characters and sent through sendBarrage.
 */
package com.dalvatia.ui.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvatia.R
import com.dalvatia.common.AppData
import com.dalvatia.ui.widget.CustomOutlinedTextField
import com.dalvatia.util.SPUtil
import com.dalvatia.viewModel.game.GameViewModel

import kotlinx.coroutines.delay

/**
 * Draws content first and then, when forceShow is set or when audit status is off and both
 * txtBarrage and audioBarrage are true, draws the barrage grid, the control buttons, the input
 * panel and the recording hint on top. forceShow also keeps the input panel and the recording hint
 * visible whatever the local state is, which the preview relies on.
 */
@Composable
fun BarrageComponent(
    viewModel: GameViewModel,
    forceShow: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // Read once here because the click lambdas and the pointer-gesture coroutine cannot read
    // composition locals themselves; it is passed on to startRecording, updateRecord and
    // sendBarrage.
    val context = LocalContext.current

    // As a delegated local, each read of data inside the effects below calls the state again, so
    // they see the game info current at the moment they run, not at the moment they were launched.
    val data by viewModel.gameInfo.collectAsState()
    
    // 弹幕队列
    val _list by viewModel.barrageQueue.collectAsState()
    // 是否打开输入弹幕面板
    var _isOpenTextField by remember { mutableStateOf(false) }
    // 是否支持语音输入
    var _isShowVoiceInput by remember { mutableStateOf(false) }
    // 是否为语音输入模式
    var _isVoiceType by remember { mutableStateOf(true) }
    // 是否正在录音
    var _isRecording by remember { mutableStateOf(false) }
    // 是否取消语音
    var _isVoiceCancelled by remember { mutableStateOf(false) }

    // 显示弹幕
    var _isShowBarrage by remember { mutableStateOf(true) }
    // Text currently in the field; onValueChange keeps it at 25 characters or fewer, and it is
    // cleared after each send.
    var _textfieldBarrage by remember { mutableStateOf("") }
    // Rows shown in the barrage grid, cycled 1, 2, 3, 1 by the row button and saved under
    // "GAME_BARRAGE_COUNT"; it also picks the row-count icon and the grid height.
    var _barrageRowsCount by remember { mutableIntStateOf(1) }
    // Seconds left in the current recording. It stays -1 until the first effect copies audioSecond
    // in, and because the hint only shows values in 0..5, the -1 keeps the countdown text hidden.
    var _recordRemainingSeconds by remember { mutableIntStateOf(-1) }// 本地倒计时
    
    // Y position of the pointer relative to the top of the hold button during a press; a negative
    // value means the finger is above the button.
    var _voiceCancelDragY by remember { mutableFloatStateOf(0f) }

    // 初始化
    LaunchedEffect(Unit) {
        // 服务下发录音时长
        _recordRemainingSeconds = data.audioSecond
        // Set only once, on first composition. It only decides whether text mode shows the icon
        // that switches back to voice mode; _isVoiceType starts as true regardless of it.
        _isShowVoiceInput = data.audioBarrage
        // 保存的弹幕行数
        _barrageRowsCount = SPUtil.getInt("GAME_BARRAGE_COUNT", 1)
        // 保存的显示弹幕状态
        _isShowBarrage = SPUtil.getBoolean("GAME_SHOW_BARRAGE", true)
    }

    // 录音计时
    LaunchedEffect(_isRecording, _recordRemainingSeconds) {
        // The effect is keyed on both values, so each decrement cancels and relaunches it, which
        // gives a one-second tick. With audioSecond 10, a press sets _isRecording, the count goes
        // 10, 9, … 0 about once a second, and at 0 the recording is sent.
        if (_isRecording) {
            // Zero or negative is treated as time up. If audioSecond is 0, a press stops and sends
            // at once on the effect's first run.
            if (_recordRemainingSeconds <= 0) {
                // 时间到自动发送
                viewModel.stopRecording()
                // The automatic send happens here, not in the gesture loop. Clearing _isRecording
                // below is what makes the release handler skip its own upload.
                viewModel.updateRecord(context)
                // The recording is over, so the release that follows neither stops nor sends it
                // again. The value is reset to the full duration for the next press.
                _isRecording = false
                _recordRemainingSeconds=data.audioSecond
            } else {
                // If the finger lifts during this wait, the change to _isRecording cancels the
                // delay, and the relaunched effect takes the reset branch.
                delay(1000)
                _recordRemainingSeconds--
            }
        } else {
            // Whenever no recording is running, the count is held at the full duration, so the
            // next press always starts from audioSecond.
            _recordRemainingSeconds = data.audioSecond
        }
    }

    // The full-screen box takes taps only while the text panel is open. Then any tap that no child
    // consumes closes the panel. When it is disabled, its clickable does not consume taps.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = _isOpenTextField,
                onClick = {
                    if (_isOpenTextField) {
                        _isOpenTextField = false
                    }
                }
            )
    ) {

        // Children of a Box stack in declaration order, so drawing content first puts every
        // barrage element above it.
        content()

        // && binds tighter than ||, so forceShow alone is enough. Otherwise audit status must be
        // off and both barrage flags on. For example, with audit status on, nothing below is shown
        // unless forceShow is set.
        if (forceShow || !AppData.isAuditStatus.value && data.txtBarrage && data.audioBarrage) {

            // 弹幕列表
            if(_isShowBarrage) {
                // A count of 2 gets 0.2 of the height and any other count gets 0.3. Removing the
                // grid from composition (visibility off) also disposes every BarrageItem, so no
                // slide finishes and removeFirstBarrage is not called while hidden.
                LazyHorizontalGrid(
                    rows = GridCells.Fixed(_barrageRowsCount),
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(if (_barrageRowsCount == 2) 0.2f else 0.3f)
                ) {
                    // Each item is keyed by its number in the whole stream of barrages, so state
                    // remembered inside BarrageItem stays with its barrage when removeFirstBarrage
                    // shifts the list.
                    items(_list.size, key = { viewModel.removedBarrages + it }) { index ->
                        BarrageItem(index, _list[index], viewModel)
                    }
                }
            }

            // 弹幕按键
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(start = 0.dp, top = 0.dp, end = 46.dp, bottom = 120.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping this pill opens the text panel. The icon beside the label follows
                // _isVoiceType with an enter and exit animation.
                Row(
                    modifier = Modifier
                        .background(Color(0x30000000), RoundedCornerShape(90.dp))
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {
                                _isOpenTextField = true
                            }
                        ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.input_barrage),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                    AnimatedVisibility(
                        visible = _isVoiceType,
                        content = BarrageComponentComposables.voiceInputIcon
                    )
                }
                // The icon is picked by the row count: 1 and 2 have their own images, and any
                // other value uses the count-3 image.
                Image(
                    painter = painterResource(
                        when (_barrageRowsCount) {
                            1 -> R.drawable.ic_game_barrage_count1
                            2 -> R.drawable.ic_game_barrage_count2
                            else -> R.drawable.ic_game_barrage_count3
                        }
                    ),
                    modifier = Modifier.clickable {
                        // Only 3 wraps back to 1; every other value is incremented. The new count
                        // is saved at once so the first-composition effect can restore it next
                        // time.
                        if (_barrageRowsCount == 3) {
                            _barrageRowsCount = 1
                        } else {
                            _barrageRowsCount++
                        }
                        SPUtil.putInt("GAME_BARRAGE_COUNT", _barrageRowsCount)
                    },
                    contentDescription = null
                )
                // Switches the barrage grid on or off and saves the choice under
                // "GAME_SHOW_BARRAGE" for the next composition.
                Image(
                    painter = painterResource(if (_isShowBarrage) R.drawable.ic_game_barrage_on else R.drawable.ic_game_barrage_off),
                    modifier = Modifier
                        .clickable {
                            _isShowBarrage = !_isShowBarrage
                            SPUtil.putBoolean("GAME_SHOW_BARRAGE", _isShowBarrage)
                        },
                    contentDescription = null,
                )
            }

            // 弹幕输入面板
            if (forceShow || _isOpenTextField) {
                // The panel fills the bottom 20% of the parent height and shows either the voice
                // mode or the text mode, chosen by _isVoiceType.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.2f)
                        .align(Alignment.BottomCenter)
                        .background(
                            Color.White, RoundedCornerShape(
                                topStart = 5.dp,
                                topEnd = 5.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp,
                            )
                        )
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Voice mode shows a centred hold button at half width and an edit icon at the
                    // right end that switches to text mode.
                    if (_isVoiceType) {
                        // 语音输入模式
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFFF8F8FA), RoundedCornerShape(5.dp))
                                .padding(8.dp)
                        ) {
                            // The button background turns blue while _isRecording is true, so it
                            // also shows the state the countdown effect sets.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .fillMaxWidth(.5f)
                                    .fillMaxHeight()
                                    .background(
                                        if (_isRecording) Color(0xFF3BCDF1) else Color.White,
                                        RoundedCornerShape(5.dp)
                                    )
                                    .pointerInput(Unit) {
                                        // 按住录音，松开发送，手指移出按钮上方则取消
                                        awaitEachGesture {
                                            // Each gesture begins at the first finger down. The
                                            // cancel state is reset before recording starts, so a
                                            // cancel from an earlier press cannot carry over.
                                            awaitFirstDown()
                                            _voiceCancelDragY = 0f
                                            _isVoiceCancelled = false
                                            // Setting this restarts the countdown effect, which
                                            // was holding the value at audioSecond, and the
                                            // recording hint appears.
                                            _isRecording = true
                                            // startRecording is called on every press, even when
                                            // the previous recording was already sent by the
                                            // countdown.
                                            viewModel.startRecording(context)
                                            var pressed = true
                                            while (pressed) {
                                                // Only the first pointer change is followed. Its
                                                // position is relative to this button, so dragging
                                                // 30 px above the top edge gives y = -30, sets the
                                                // cancel flag and switches the hint to the cancel
                                                // image. Moving back down onto the button clears the
                                                // flag again.
                                                val change = awaitPointerEvent().changes.first()
                                                _voiceCancelDragY = change.position.y
                                                _isVoiceCancelled = _voiceCancelDragY < 0f
                                                // The loop ends when the followed pointer is no
                                                // longer pressed, which is the release handled
                                                // below.
                                                pressed = change.pressed
                                            }
                                            // Recording is always stopped on release. It is only
                                            // uploaded when the countdown has not sent it already
                                            // and the finger was not above the button at the
                                            // moment of lifting.
                                            val recording = _isRecording
                                            _isRecording = false
                                            viewModel.stopRecording()
                                            if (recording && !_isVoiceCancelled) {
                                                viewModel.updateRecord(context)
                                            }
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // While recording, the button shows the microphone image instead
                                // of its label.
                                if (_isRecording) {
                                    Image(
                                        painterResource(R.drawable.ic_game_input_voice),
                                        contentDescription = null,
                                        modifier = Modifier.size(28.dp)
                                    )
                                } else {
                                    Text(
                                        stringResource(R.string.press_send_voice),
                                        color = Color(0xFF333333),
                                        fontSize = 16.sp
                                    )
                                }
                            }
                            // Switches to text mode. This icon shows no press feedback because its
                            // indication is null.
                            Image(
                                painterResource(R.drawable.ic_game_input_edit),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(36.dp)
                                    .align(Alignment.CenterEnd)
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = { _isVoiceType = false },
                                    )
                            )
                        }
                    } else {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon that switches back to voice mode appears only when the
                            // server allows voice barrages or the preview forces it.
                            if (forceShow || _isShowVoiceInput) {
                                Image(
                                    painter = painterResource(R.drawable.ic_game_input_voice),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(36.dp)
                                        .background(
                                            Color(0xFFBCC4CC),
                                            shape = CircleShape
                                        )
                                        .padding(8.dp)
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null,
                                            onClick = { _isVoiceType = true }
                                        )
                                )
                            }
                            // The cap counts String length. A 30-character paste keeps only its
                            // first 25 characters, and a shorter value is kept unchanged.
                            CustomOutlinedTextField(
                                value = _textfieldBarrage,
                                onValueChange = { newValue ->
                                    // 限制最多25个字符
                                    _textfieldBarrage = if (newValue.length > 25) {
                                        // 如果超过25个字符，只保留前25个
                                        newValue.substring(0, 25)
                                    } else {
                                        newValue
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .background(Color(0xFFF8F8FA), RoundedCornerShape(5.dp)),
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = Color.Transparent,
                                    unfocusedContainerColor = Color.Transparent,
                                    disabledContainerColor = Color.Transparent,
                                    focusedIndicatorColor = Color.Transparent,
                                    unfocusedIndicatorColor = Color.Transparent,
                                    disabledIndicatorColor = Color.Transparent,
                                    errorIndicatorColor = Color.Transparent,
                                ),
                                contentPadding = PaddingValues(16.dp, 8.dp)
                            )
                            // The send button is blue only when there is text. A tap on an empty
                            // field does nothing.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight(.7f)
                                    .aspectRatio(1.4f)
                                    .background(
                                        if (_textfieldBarrage.isNotEmpty()) Color(0xFF3BCDF1) else Color(
                                            0xFFBCC4CC
                                        ), RoundedCornerShape(5.dp)
                                    )
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = {
                                            if (_textfieldBarrage.isNotEmpty()) {
                                                // The field is cleared right after this call, so the
                                                // same text cannot be sent twice by tapping again.
                                                viewModel.sendBarrage(
                                                    context,
                                                    1,
                                                    _textfieldBarrage
                                                )
                                                _textfieldBarrage = ""
                                            }
                                        }
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    stringResource(R.string.send_barrage),
                                    color = Color.White,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    }
                }
                // 录音提示
                if (forceShow || _isRecording) {
                    // The recording hint is centred on the whole component, between 80 and 160 dp
                    // wide, with a 1.8 width-to-height ratio.
                    Column(
                        modifier = Modifier
                            .widthIn(
                                80.dp,
                                160.dp
                            )
                            .aspectRatio(1.8f)
                            .align(Alignment.Center)
                            .background(color = Color(0xFF252525), shape = RoundedCornerShape(16.dp))
                            .padding(8.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        // The gesture loop updates _isVoiceCancelled on every pointer move, so
                        // this switches between the cancel and recording images while the finger
                        // is still down.
                        if (_isVoiceCancelled) {
                            Image(
                                painter = painterResource(R.drawable.ic_game_voice_cancel),
                                contentDescription = null
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                stringResource(R.string.voice_cancel_tips),
                                color = Color.White,
                                fontSize = 14.sp,
                            )
                        } else {
                            Image(
                                painter = painterResource(R.drawable.ic_game_voice_record),
                                contentDescription = null
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                stringResource(R.string.voice_record_tips),
                                color = Color.White,
                                fontSize = 14.sp
                            )
                            // The countdown text appears only for the last seconds. With
                            // audioSecond 60 it shows from 5 down to 0, and the initial -1 keeps
                            // it hidden.
                            AnimatedVisibility(
                                visible = _recordRemainingSeconds in 0..5
                            ) {
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = stringResource(
                                        R.string.voice_duration_tips,
                                        _recordRemainingSeconds
                                    ),
                                    color = Color.White,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Slides one barrage text across the screen. The Box is shifted by an offset times the screen
 * width, from 1 (just past the right edge) to -1 (one full width to the left), linearly over 15
 * seconds. Items after the first start after a delay of their index times a random 500 to 1000 ms,
 * so texts in the same batch do not move together. When the slide ends, the item hides itself and
 * asks the view model to remove the head of the queue.
 */
@Composable
fun BarrageItem(index: Int, text: String, model: GameViewModel) {
    val configuration = LocalConfiguration.current
    // True means hidden and aimed at offset 1. It starts as true, so animateFloatAsState begins at
    // 1 and the first switch to false starts the slide from the right edge.
    var isAnimationReset by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        // The first item and empty texts start at once. For example, index 3 with a random factor
        // of 700 waits 2100 ms. The effect is keyed on Unit, so it does not run again when
        // removals shift this item's index.
        if (index == 0 || text.isEmpty()) {
            isAnimationReset = false
        } else {
            val randomFactor = (500..1000).random()
            delay(index * randomFactor.toLong())
            isAnimationReset = false
        }
    }

    // Changing the target is what starts each run of animateFloatAsState; there is no other
    // trigger.
    val targetOffset = if (isAnimationReset) 1f else -1f

    // The listener gets the value the run ended at. Setting isAnimationReset to true hides the Box
    // and points the target back to 1, so a hidden 15-second run back follows. It ends at 1, which
    // does not pass the check below and does not remove anything.
    val animatedOffset by animateFloatAsState(
        targetValue = targetOffset,
        animationSpec = tween(15000, easing = LinearEasing),
        finishedListener = {
            isAnimationReset = true
            // 移除第一个弹幕
            if (text.isNotEmpty() && it < 0f) {
                // Only the slide to -1f removes the head of the queue, not the run back to 1f
                // that the reset starts. Empty entries never remove anything.
                model.removeFirstBarrage()
            }
        }
    )
    // The Box is composed only while sliding, so the hidden run back to 1 draws nothing.
    if (!isAnimationReset) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    // The offset is scaled by the screen width in pixels. On a 360 dp screen at
                    // density 2, that is 720 px, so an offset of 0.5 moves the text 360 px to the
                    // right.
                    translationX = animatedOffset * configuration.screenWidthDp.dp.toPx()
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = text,
                modifier = Modifier
                    .padding(8.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Preview with forceShow set, so the barrage layer, the input panel and the recording hint all
 * show over a cropped splash image without any server data. The view model is built directly here.
 */
@Preview
@Composable
fun BarrageComponentPreview() {
    BarrageComponent(viewModel = GameViewModel(), forceShow = true) {
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painterResource(id = R.drawable.splash_welcome),
            contentDescription = "背景图",
            contentScale = ContentScale.Crop,
        )
    }
}
