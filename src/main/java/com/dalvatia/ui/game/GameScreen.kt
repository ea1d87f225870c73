/*
 * Builds the in-game screen for a remotely driven device. GameScreen collects the GameViewModel
 * state flows and the current user, then starts the model with initData. It runs a one-second
 * countdown stored in model._gameLoading. Inside BarrageComponent it stacks the video layer (a
 * WebRTC widget or a WebView, chosen by AppConstants.GAME_RUN_WEBRTC), a tank or car control
 * layer, and global controls. While the countdown is positive, a gray overlay blocks input and
 * offers exit, start-now and refresh buttons; the start callback sets the value to -1, which
 * removes the overlay and lets SiteView show elapsed time. The exit, finished and offline dialogs
 * lead to model.exitScreen or model.endGame, and the smaller composables below draw fixed banner
 * layouts.
 */
package com.dalvatia.ui.game

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvatia.R
import com.dalvatia.common.AppConstants
import com.dalvatia.common.AppData
import com.dalvatia.model.GameInfo
import com.dalvatia.ui.dialog.CustomAlertDialog
import com.dalvatia.ui.dialog.Loading
import com.dalvatia.ui.widget.BaseWebRtcInterface
import com.dalvatia.ui.widget.BaseWebRtcWidget
import com.dalvatia.ui.widget.BaseWebView
import com.dalvatia.util.CosFileUploadUtil
import com.dalvatia.viewModel.game.GameViewModel
import kotlinx.coroutines.delay

// 游戏界面，包含操作区域和显示区域
@Composable
fun GameScreen(
    info: GameInfo,
    model: GameViewModel = viewModel(),
    preview: Boolean = false,
) {
    // Every value read here with collectAsState triggers a recomposition when its flow emits, so
    // the overlay, the dialogs and the site panel follow the model without any manual refresh
    // calls.
    val context = LocalContext.current
    val user by AppData.userFlow.collectAsState()
    val finished by model.final.collectAsState()
    val gameInfo by model.gameInfo.collectAsState()
    val gameLoading by model.gameLoading.collectAsState()
    val showLoading by model.showLoading.collectAsState()
    val deviceOffline by model.deviceOffline.collectAsState()
    val showExitDialog by model.showExitDialog.collectAsState()
    val isAudioEnabled by model.isAudioEnabled.collectAsState()
    var showStartTips by remember { mutableStateOf(false) }
    var showEndTips by remember { mutableStateOf(false) }

    // 显示立即开赛按钮
    var showDriveButton by remember { mutableStateOf(!AppConstants.GAME_RUN_WEBRTC) }
    // 监听画面播放状态
    val rendererEvents = remember { object : BaseWebRtcInterface.RendererEventsImpl() {
        /**
         * This anonymous renderer-events object is remembered, so the same instance reaches
         * BaseWebRtcWidget on every recomposition and its callback can keep writing to the
         * showDriveButton state captured here.
         */
        override fun onFirstFrameRendered() {
            // With WebRTC the button waits for the first rendered frame; the WebView has no such
            // event, so there it is visible from the start.
            showDriveButton = true
        }
    } }
    // Keyed on Unit, this block runs once when GameScreen enters the composition. The model is
    // initialised from info before the storage service is set up and before the countdown is
    // seeded.
    LaunchedEffect(Unit) {
        model.initData(context, info)
        // 初始化腾讯云存储服务
        CosFileUploadUtil.initCosXmlService(context) {}
        // 街机倒计时
        if (info.bufferEndTimestamp == 0L && info.bufferUsableEndTimestamp >= 0L && info.bufferUsableEndTimestamp > info.currentTimestamp) {
            // The countdown is seeded only when bufferEndTimestamp is 0 and the usable end is
            // still ahead of the current timestamp. Example: usable end 1060 and current 1000 give
            // 60, so the overlay counts 60 one-second ticks before endGame(2). Otherwise
            // gameLoading keeps the value the model already holds.
            model._gameLoading.value = info.bufferUsableEndTimestamp - info.currentTimestamp
        }
    }
    // 倒计时
    LaunchedEffect(gameLoading) {
        // Keyed on gameLoading, this effect restarts on every change: it waits one second and
        // decrements, and the new value restarts it, which forms the tick chain. If the value
        // changes during the delay, for example to -1 from the start button, the pending run is
        // cancelled and no decrement happens. At exactly 0 the game ends once. Negative values
        // match neither branch, so the chain stops.
        if (gameLoading > 0) {
            delay(1000)
            model._gameLoading.value -= 1
        } else if (gameLoading == 0L) {
            model.endGame(2)
        }
    }
    // 监听游戏音频播放控制
    LaunchedEffect(isAudioEnabled) {
        // Copies the model's audio flag into the renderer events object each time the flag
        // changes, so the WebRTC playback side can read the current setting from there.
        rendererEvents.isAudioEnabled.value = isAudioEnabled
    }
    // 拦截返回键
    BackHandler(enabled = true) {
        // Pressing Back opens the exit dialog; the game ends only when the user confirms in it.
        model._showExitDialog.value = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        BarrageComponent(model, false) {
            // 显示视频播放Url
            if (AppConstants.GAME_RUN_WEBRTC) { // 通过WebRtc控制设备
                // The socket address is the base constant followed by info.number. rendererEvents
                // is passed in so that the first rendered frame can reveal the start-now button.
                BaseWebRtcWidget(
                    AppConstants.GAME_WEB_SOCKET_URL + info.number,
                    model,
                    rendererEvents,
                    preview
                )
            } else { // 通过H5 Url显示游戏内容
                BaseWebView(
                    AppConstants.GAME_WEB_VIEW_URL + info.number,
                    model,
                    preview = preview
                )
            }
            // 坦克操作区
            if (info.categoryCode == "tank") {
                // Only the exact categoryCode "tank" selects the tank controls. Any other value,
                // including an empty one, gets the car controls.
                TankOperationScreen(model)
            } else {
                // 车辆操作区
                CarOperationScreen(model)
            }
            // 全局操作区
            GlobalOperationComponent(model, preview)
        }
        if (showStartTips) {
            StartTips(gameInfo)
        }
        // 显示场地信息和时间
        Box(
            modifier = Modifier.align(Alignment.TopEnd)
        ) {
            // gameLoading is passed down so the elapsed-time row appears only once the countdown
            // value has gone negative.
            SiteView(info = gameInfo, loading = gameLoading)
        }
        if (showEndTips) {
            Box(modifier = Modifier.padding(start = 200.dp).align(Alignment.Center)) {
                EndTips()
            }
        }
        // Back presses and the overlay's exit button both set this flag. Cancel only clears it.
        // Confirm clears it first and then calls exitScreen.
        if (showExitDialog) { // 退出游戏对话框
            val title = stringResource(R.string.tips)
            val message = stringResource(R.string.sure_exit_game)
            val leftBtn = stringResource(R.string.cancel)
            val rightBtn = stringResource(R.string.sure)
            CustomAlertDialog(message, title, leftBtn, rightBtn,
                {
                    model._showExitDialog.value = false
                },
                {
                    model._showExitDialog.value = false
                    model.exitScreen()
                }
            )
        }
        // 游戏结束提示
        if (finished) {
            // Passes an empty left label and a no-op left action, so confirming with endGame(10)
            // is the only action tied to this dialog. It is drawn for as long as model.final stays
            // true.
            val title = stringResource(R.string.tips)
            val message = stringResource(R.string.completed_game)
            val rightBtn = stringResource(R.string.sure)
            CustomAlertDialog(message, title, "", rightBtn,
                {},
                {
                    model.endGame(10)
                }
            )
        }
        // 设备离线对话框
        if (deviceOffline) {
            // Confirming calls endGame(2), the same call the countdown makes when it reaches 0.
            val title = stringResource(R.string.tips)
            val message = stringResource(R.string.device_offline)
            val rightBtn = stringResource(R.string.sure)
            CustomAlertDialog(message, title, "", rightBtn,
                {},
                {
                    model.endGame(2)
                }
            )
        }
        // 显示加载进度
        if (gameLoading > 0L) {
            // The interaction source is remembered so the clickable does not get a new one on each
            // recomposition. The empty click handler with no indication absorbs taps, so the
            // controls underneath cannot be used while the countdown runs.
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Gray.copy(alpha = 0.95f))
                    .clickable(indication = null, // 去掉默认的灰色涟漪效果
                        interactionSource =  interactionSource) {}
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The remaining countdown value is formatted into the game_loading string and
                    // shown in red above the buttons.
                    Text(stringResource(R.string.game_loading, gameLoading), color = Color.Red, fontSize = 24.sp, textAlign = TextAlign.Center)
                    Row {
                        Button(
                            onClick = {
                                model._showExitDialog.value = true
                            },
                            modifier = Modifier.padding(16.dp),
                            shape = RoundedCornerShape(6.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Red,  // 背景色
                            )
                        ) {
                            Text(
                                text = "退出",
                                color = Color.Unspecified,
                                fontSize = 12.sp
                            )
                        }
                        // Start-now is shown in preview mode, for admin users, or once
                        // showDriveButton is true. In WebRTC mode that flag starts false and flips
                        // on the first rendered frame; in WebView mode it starts true.
                        AnimatedVisibility(visible = preview || user.isAdmin || showDriveButton) { // 立即开赛
                            Button(
                                onClick = {
                                    model.startGame(context) {
                                        // The value -1 is used instead of 0 so the countdown
                                        // effect takes neither branch. Setting 0 would trigger
                                        // endGame(2). The negative value also removes this overlay
                                        // and turns on the elapsed-time row in SiteView.
                                        model._gameLoading.value = -1
                                    }
                                },
                                modifier = Modifier.padding(16.dp),
                                shape = RoundedCornerShape(6.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF1885F4),
                                )
                            ) {
                                Text(
                                    text = "立即开赛",
                                    color = Color.Unspecified,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .padding(bottom = 105.dp, end = 40.dp)
                        .align(Alignment.BottomEnd)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_game_refresh),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp).clickable{
                            // Asks the model to refresh the device state. This button can only be
                            // reached while the loading overlay is shown.
                            model.refreshDeviceState()
                        }
                    )
                }
            }
        }
        // Loading is drawn last in the Box, so it sits above the dialogs and the overlay.
        if (showLoading) {
            Loading()
        }
    }
}

/**
 * 场地信息
 */
@Composable
private fun SiteView(info: GameInfo, loading: Long) {
    // Fetches the model from the current ViewModelStoreOwner instead of taking it as a parameter.
    // It therefore shares siteInfo and currentTimeStr with GameScreen only when GameScreen also
    // used the default viewModel().
    val model: GameViewModel = viewModel()
    val siteInfo by model.siteInfo.collectAsState()
    val currentTimeStr by model.currentTimeStr.collectAsState()
    // Every branch, including else, resolves to free_space, so the badge text is the same for any
    // info.code.
    val sType = when (info.code) {
        "zy" -> stringResource(R.string.free_space)
        "lls" -> stringResource(R.string.free_space) // 练练手
        "zqs" -> stringResource(R.string.free_space) // 自起赛
        else -> stringResource(R.string.free_space)
    }
    Box(
        modifier = Modifier
            .padding(top = 16.dp, end = 46.dp)
            .width(126.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 0.dp))
                .background(Color(0x60000000))
                .padding(10.dp)
        ) {
            Text(
                text = stringResource(R.string.arena) + ": ${siteInfo.placeName}",
                color = Color(0xFFFFFFFF),
                fontSize = 9.sp,
                fontWeight = FontWeight.W400,
            )
            Text(
                text = stringResource(R.string.car) + ": ${info.deviceName}",
                color = Color(0xFFFFFFFF),
                fontSize = 9.sp,
                fontWeight = FontWeight.W400,
            )
            // Elapsed time is hidden while the countdown is positive or zero. It appears only
            // after the start callback sets the value to -1.
            if (loading < 0L) {
                Text(
                    text = stringResource(R.string.current_use_time) + ": $currentTimeStr",
                    color = Color(0xFFFFFFFF),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.W400,
                )
            }
        }
        // The badge is drawn after the column in a TopCenter box, so it overlaps the column's 8dp
        // top padding and sits on the panel's top edge.
        Box(
            modifier = Modifier
                .size(width = 84.dp, height = 16.dp)
                .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 1.dp, bottomEnd = 4.dp, bottomStart = 1.dp))
                .background(Color(0xFFFDE482)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = sType,
                color = Color(0xFF6A5504),
                fontSize = 9.sp,
                fontWeight = FontWeight.W400,
                lineHeight = 9.sp
            )
        }
    }
}

/**
 * 开场提示
 */
@Composable
private fun StartTips(info: GameInfo) {
    // Uses the same code-to-label mapping as SiteView, so every code yields free_space here as
    // well.
    val sType = when (info.code) {
        "zy" -> stringResource(R.string.free_space)
        "lls" -> stringResource(R.string.free_space) // 练练手
        "zqs" -> stringResource(R.string.free_space) // 自起赛
        else -> stringResource(R.string.free_space)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x60000000)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = sType,
            color = Color(0xFFFDE484),
            fontSize = 36.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The countdown text is a fixed literal, so the displayed time never changes.
        StartCountdown("11:23:45")
        Spacer(modifier = Modifier.height(20.dp))
        Box(
            modifier = Modifier
                .size(width = 132.dp, height = 44.dp)
                .clip(CircleShape)
                .background(Color(0xFFFDE482)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.game_confirm),
                modifier = Modifier.padding(bottom = 2.dp),
                color = Color(0xFF745C00),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * Splits the time string on colons and draws each character in its own TimeText tile, with a colon
 * between groups. Example: "11:23:45" gives three groups, six tiles and two colons.
 */
@Composable
private fun StartCountdown(timeStr: String) {
    Row(
        modifier = Modifier.height(30.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.start_countdown),
            color = Color(0xFFFDE484),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.sp
        )
        val times = timeStr.split(":")
        times.forEachIndexed { index, time ->
            val chars = time.toCharArray()
            chars.forEach { char ->
                TimeText(char.toString())
            }
            // A colon is drawn only between groups, never after the last one. A string without
            // colons therefore produces tiles only.
            if (index < times.size - 1) {
                Text(
                    text = ":",
                    color = Color(0xFFFDE484),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/**
 * Each character gets a fixed 17×22dp rounded tile with 5dp side padding, so wider text is clipped
 * rather than widening the tile.
 */
@Composable
private fun TimeText(text: String) {
    Box(
        modifier = Modifier
            .padding(horizontal = 5.dp)
            .size(width = 17.dp, height = 22.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(Color(0xFFFDE482)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color(0xFF866A00),
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 20.sp
        )
    }
}

/**
 * 结束提示
 */
@Composable
private fun EndTips() {
    // Draws a fixed-size card with literal sample text. A gradient badge overlaps its top edge the
    // same way SiteView's badge does.
    Box(
        modifier = Modifier.size(width = 106.dp, height = 62.dp),
        contentAlignment = Alignment.TopEnd
    ) {
        Column (
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxSize()
            .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 0.dp))
                .background(Color(0x60000000))
                .padding(start = 5.dp, top = 5.dp),
        ) {
            Text(
                text = "NO1",
                color = Color(0xFFFFE496),
                fontSize = 12.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Black,
                lineHeight = 12.sp
            )
            Text(
                text = "辛期拉力赛",
                color = Color(0xFFFFFFFF),
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 9.sp
            )
            Text(
                text = "1期拉力赛",
                color = Color(0xFFFFFFFF),
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 9.sp
            )
        }
        Box(
            modifier = Modifier
                .size(width = 55.dp, height = 16.dp)
                .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 1.dp, bottomEnd = 4.dp, bottomStart = 1.dp))
                .background(
                    brush = Brush.linearGradient(listOf(
                        Color(0xFF80BFFF),
                        Color(0xFF077CF2)))),
            contentAlignment = Alignment.Center
        ) {
            // The use_time label is joined to a fixed ":12:12" suffix, not to a value from the
            // model.
            Text(
                text = stringResource(R.string.use_time) + ":12:12",
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 9.sp
            )
        }
    }
}

// 预览
@Preview(showBackground = true, backgroundColor = 0x000000)
@Composable
fun GameScreenPreview() {
    // Builds the model directly rather than through viewModel(), and passes preview as true. This
    // makes the start-now button visible and forwards the preview flag to the video widgets.
    val prevModel = GameViewModel()
    GameScreen(GameInfo(), prevModel, true)
}
