/*
 * Runs one remote-controlled game session from the app side. initData loads the game, picks MQTT
 * topics from the device number, starts the game clock and a heartbeat watchdog, and subscribes to
 * the device, barrage and tank-angle topics. The UI's press and release handlers set shared flags
 * that start or stop coroutine loops in viewModelScope, and these loops keep publishing PWM drive,
 * turn or pin commands to operationTopic until their flag is cleared. The game ends through
 * endGame when the clock runs out, when the heartbeat stops or when the player leaves. onCleared
 * unsubscribes and frees the recorder. initData must run before any control, timer or end call,
 * because it sets the lateinit context and the drive and shoot messages.
 */
package com.dalvatia.viewModel.game

import android.app.Activity
import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.widget.Toast
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dalvatia.R
import com.dalvatia.common.MQTTManager
import com.dalvatia.model.FreeField
import com.dalvatia.model.GameInfo
import com.dalvatia.model.MQTTHeartbeat
import com.dalvatia.model.MQTTMessage
import com.dalvatia.model.MessageBody
import com.dalvatia.model.MessageHead
import com.dalvatia.model.PinSetCtrl
import com.dalvatia.model.PwmCtrl
import com.dalvatia.ui.widget.BaseWebRtcInterface
import com.dalvatia.ui.widget.BaseWebViewInterface
import com.dalvatia.util.CosFileUploadUtil
import com.dalvatia.util.TimeUtil
import com.google.gson.Gson
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Also serves as the WebView and WebRTC callback target, so device refresh requests from those
 * widgets end up in refreshDeviceState.
 */
class GameViewModel : ViewModel(), BaseWebViewInterface, BaseWebRtcInterface {

    // region 类属性
    private lateinit var context: WeakReference<Context>

    internal val _siteInfo = MutableStateFlow(FreeField())
    val siteInfo: StateFlow<FreeField> = _siteInfo.asStateFlow()
    private val _currentTimeStr = MutableStateFlow("00:00")
    val currentTimeStr: StateFlow<String> = _currentTimeStr.asStateFlow()

    /**
     * Seconds elapsed in the game. currentTimeStr shows the same value as mm:ss.
     */
    private val _currentTime = MutableStateFlow(0)
    val currentTime: StateFlow<Int> = _currentTime.asStateFlow()
    /**
     * Gauge values derived from speed. forwardSpeed and retreatSpeed are (|speed| - 50) * 2, and
     * speedNum is their sum scaled and capped at 200.
     */
    private val _forwardSpeed = MutableStateFlow(0)
    val forwardSpeed: StateFlow<Int> = _forwardSpeed.asStateFlow()
    private val _retreatSpeed = MutableStateFlow(0)
    val retreatSpeed: StateFlow<Int> = _retreatSpeed.asStateFlow()
    private val _speedNum = MutableStateFlow(0)
    val speedNum: StateFlow<Int> = _speedNum.asStateFlow()
    /**
     * Set to true once the clock reaches the game's useSecond. This stops the clock loop and
     * blocks exitScreen from sending a second end state.
     */
    private val _final = MutableStateFlow(false)
    val final: StateFlow<Boolean> = _final.asStateFlow()
    /**
     * Set to true by the heartbeat watchdog. It stops both the watchdog and the clock loops.
     */
    private val _deviceOffline = MutableStateFlow(false)
    val deviceOffline: StateFlow<Boolean> = _deviceOffline.asStateFlow()

    internal val _gameInfo = MutableStateFlow(GameInfo())
    val gameInfo: StateFlow<GameInfo> = _gameInfo.asStateFlow()
    /**
     * totalTime is the game length in seconds. startTime is a wall-clock millisecond value moved
     * back by the seconds already used, so that now minus startTime gives the elapsed game time.
     */
    private var totalTime = 0
    private var startTime = 0L
    val _gameLoading = MutableStateFlow(-1L)
    val gameLoading: StateFlow<Long> = _gameLoading.asStateFlow()
    val _showExitDialog = MutableStateFlow(false)
    val showExitDialog: StateFlow<Boolean> = _showExitDialog.asStateFlow()
    val _isAudioEnabled = MutableStateFlow(false)
    val isAudioEnabled: StateFlow<Boolean> = _isAudioEnabled.asStateFlow()
    internal val _showLoading = MutableStateFlow(false)
    val showLoading: StateFlow<Boolean> = _showLoading.asStateFlow()


    private val _tankBatteryAngle = MutableStateFlow(0.0f)
    val tankBatteryAngle: StateFlow<Float> = _tankBatteryAngle.asStateFlow()

    private val _barrageQueue = MutableStateFlow(mutableStateListOf<String>())
    var barrageQueue: StateFlow<SnapshotStateList<String>> = _barrageQueue.asStateFlow()
    // Barrages removed from the head so far; with its index it numbers a barrage for its whole stay.
    var removedBarrages = 0
        private set


    /**
     * PWM message template built in initData. Every drive and turn loop posts through it, so any
     * of those calls made before initData throws.
     */
    private lateinit var driveMqttMessage: MQTTMessage

    // 记录小车方向盘速度
    private var carTurnSpeed = 0
    /**
     * Set while a forward or back control is held. The accelerate loop runs while it is true, and
     * the accelerateSub loop runs only while it is false.
     */
    private var accelerateFlag = false
    /**
     * Signed drive value. Positive means forward (PWM mode 1) and negative means back (mode 2).
     * speedMax is the target set by the slider callbacks and starts at 0.
     */
    private var speed = 0
    private var speedMax = 0
    /**
     * PWM channel sent in every drive, turn and refresh message. initData sets it to 1.
     */
    private var type = 0
    var startGameFlag = false

    // 最高时速
    var maxSpeed = 100
    /**
     * Smallest magnitude sent while moving. accelerate never sends less than 50 in either
     * direction, and the gauges read 0 at this speed.
     */
    private val initSpeed = 50


    /**
     * Set while a turn control is held. It is shared by left and right, so releasing either one
     * stops the current turn loop.
     */
    private var turnFlag = false


    // 选择对应的话题编号，默认公共话题
    internal var operationTopic = "app2dev/"
    /**
     * Each default topic ends with a slash and gets the device number, or the goods id for
     * barrages, appended by setTopicNumber. If the number is empty, these public topics stay in
     * use.
     */
    private var heartbeatTopic = "dev2app/"
    private var tankTopic = "dev_rtinfo/"
    private var barrageTopic = "goods/barrage/"


    // 上一次心跳包时间
    private var lastHeartbeatTime = 0L
    /**
     * Starts at 0, so the first refreshDeviceState call always passes the 15-second check.
     */
    private var lastRefreshTime = 0L

    private var mediaRecorder: MediaRecorder? = null // 录音器


    private val _audioFilePath = MutableStateFlow("")
    val audioFilePath: StateFlow<String> = _audioFilePath.asStateFlow()

    // endregion

    // region 更新状态接口实现
    override fun refreshWebViewState(isRefresh: Boolean) {
        refreshDeviceState()
    }

    /**
     * Sends one status request to the device. The message has PWM mode 1 with value 0, pin 16 at 0
     * and head messageType 2. Calls within 15 s of the last accepted one only show a toast. A
     * heartbeat message of type 2 also comes here.
     */
    override fun refreshDeviceState() {
        // 15秒内只允许刷新一次
        if (System.currentTimeMillis() - lastRefreshTime > 15000) {
            lastRefreshTime = System.currentTimeMillis()
            val mqttMessage = MQTTMessage(
                body = MessageBody(
                    pwmCtrl = PwmCtrl(
                        type = type,
                        mode = 1,
                        value = 0
                    ),
                    pinSetCtrl = PinSetCtrl(
                        pin = 16,
                        value = 0
                    ),
                ),
                head = MessageHead(
                    messageType = 2
                )
            )
            MQTTManager.publishMessage(operationTopic, Gson().toJson(mqttMessage))
        } else
            Toast.makeText(
                context.get(),
                context.get()?.getString(R.string.refresh_too_often),
                Toast.LENGTH_SHORT
            ).show()
    }
    // endregion

    // region 初始化数据

    fun initData(context: Context, info: GameInfo) {
        // The PWM channel is fixed before the drive message below is built from it.
        type = 1

        _gameInfo.value = info // 赋值

        // The topics depend on the game info stored just above, so this call must follow that
        // assignment.
        setTopicNumber()
        maxSpeed = info.maxSpeed

        this.context = WeakReference(context)

        getSiteInfo(context) // 获取现场信息

        setStartTime() // 设置游戏时间

        driveMqttMessage = MQTTMessage.createPwmMessage(
            pwmType = type,
            pwmMode = 1,
            pwmValue = speed
        )
        // Pin message template shared by the barrel, turret and shoot controls.
        shootMqttMessage = MQTTMessage.createPinMessage(16, 0)
        // 初始化 MQTT 客户端
        MQTTManager.connect()
        // 订阅话题以接收 MQTT 设备状态
        subscribeToTopic()
        // 初始化心跳时间
        lastHeartbeatTime = System.currentTimeMillis()

        // 检查心跳
        viewModelScope.launch {
            if (_deviceOffline.value) return@launch
            delay(5000) // 首次检查前先延迟
            while (true) {
                if (System.currentTimeMillis() - lastHeartbeatTime > 15000) {
                    LogUtils.d("LogInfo", "心跳停止")
                    _deviceOffline.value = true // 心跳停止，设备离线
                    endGame(3) // 结束游戏
                }
                if (_deviceOffline.value) return@launch
                delay(5000)
            }
        }
    }

    fun exitScreen() {
        // Leaving sends end state 2, but only if neither the timer nor the heartbeat watchdog has
        // already ended the game.
        if (!_final.value && !_deviceOffline.value)
            endGame(2)
    }

    /**
     * Asks the server to start the game with its id. run is passed on to the request so it can be
     * called after the request.
     */
    fun startGame(context: Context, run: () -> Unit) {
        // A call while a start request is in flight is ignored; the request clears the flag when
        // it is done.
        if (startGameFlag) return
        else {
            startGameFlag = true
            val map = HashMap<String, Any>()
            map["id"] = _gameInfo.value.id
            viewModelScope.launch {
                startGameRequest(context, map, this@GameViewModel, run)
            }
        }

    }


    private fun getSiteInfo(context: Context) { // 获取现场信息
        val map = HashMap<String, Any>()
        map["placeCode"] = _gameInfo.value.placeCode
        viewModelScope.launch { getSiteInfoRequest(context, map, this@GameViewModel) }
    }

    /**
     * The clock reads useSecond as the limit and backdates startTime by usedUpSecond, so a resumed
     * game continues from where it was. For example, usedUpSecond=30 makes the first tick show
     * 00:30. The loop recomputes from the wall clock each second, so it does not drift by counting
     * ticks.
     */
    internal fun setStartTime() { // 设置游戏时间
        totalTime = gameInfo.value.useSecond
        startTime =
            System.currentTimeMillis() - (gameInfo.value.usedUpSecond * 1000) // 开始时间
        viewModelScope.launch {
            // The clock also stops once the watchdog has ended the game as offline.
            while (!_final.value && !_deviceOffline.value) {
                val diff: Long =
                    System.currentTimeMillis() - startTime

                val diffSeconds = diff / 1000
                _currentTime.value = diffSeconds.toInt()
                val minute = diffSeconds / 60.toLong()
                val second = diffSeconds % 60.toLong()
                // For example, 125 seconds elapsed gives minute=2 and second=5, which shows
                // "02:05".
                _currentTimeStr.value = String.format("%02d:%02d", minute, second)
                // When time runs out, the game ends with state 10 and the game's own endTime
                // instead of the computed one. Setting _final then ends this loop after the delay.
                if (_currentTime.value >= totalTime) {
                    _final.value = true // 游戏结束
                    endGame(10, gameInfo.value.endTime)
                }
                delay(1000)
            }
        }
    }

    /**
     * Adds the milliseconds elapsed since startTime to the game's startTimestamp and formats the
     * sum with TimeUtil.
     */
    fun getEndTime(): String {
        return TimeUtil.timestampToString(
            _gameInfo.value.startTimestamp + (System.currentTimeMillis() - startTime)
        )
    }

    /**
     * Shows the loading state, then sends the id, end time, device number and end state to the
     * server. States used here are 2 for leaving, 3 for device offline and 10 for time up. If the
     * context has been released, only the loading flag changes.
     */
    fun endGame(state: Int, endTime: String = getEndTime()) {
        _showLoading.value = true
        val map = HashMap<String, Any>()
        map["id"] = _gameInfo.value.id
        map["endTime"] = endTime
        map["number"] = _gameInfo.value.number
        map["actionStatus"] = state
        context.get()?.let {
            // The request runs on the main dispatcher, with the context captured now rather than
            // looked up later.
            viewModelScope.launch(Dispatchers.Main) { endGameRequest(it, map, this@GameViewModel) }
        }

    }

    /**
     * Only the topics this class subscribed to are released. operationTopic is publish-only. A
     * recording still running is stopped and released.
     */
    override fun onCleared() {
        MQTTManager.unsubscribeToTopic(heartbeatTopic)
        MQTTManager.unsubscribeToTopic(barrageTopic) // 取消订阅弹幕
        MQTTManager.unsubscribeToTopic(tankTopic) // 取消订阅坦克炮台转动角度
        stopRecording() // 释放未结束的录音器

        context.clear()

        clearWebRtc()
        super.onCleared()
    }
    // endregion

    // region 订阅指令相关函数
    internal fun setTopicNumber() {
        if (_gameInfo.value.number.isNotEmpty()) {
            operationTopic = "app2dev/" + gameInfo.value.number
            heartbeatTopic = "dev2app/" + gameInfo.value.number
            tankTopic = "dev_rtinfo/" + gameInfo.value.number
            barrageTopic = "goods/barrage/" + gameInfo.value.goodsId
        }
    }

    /**
     * Message parse failures in all three handlers are caught and dropped, so a malformed message
     * changes no state.
     */
    private fun subscribeToTopic() {
        MQTTManager.subscribeToTopic(heartbeatTopic) { heartbeat ->
            try {
                val json = Gson().fromJson<MQTTHeartbeat>(
                    heartbeat,
                    MQTTHeartbeat::class.java
                )

                // Type 1 only refreshes the watchdog's timestamp. Type 2 asks for a status
                // refresh, which is still subject to the 15-second throttle.
                if (json.head.messageType == 1) lastHeartbeatTime = System.currentTimeMillis()

                if (json.head.messageType == 2) refreshDeviceState()
            } catch (_: Exception) {

            }

        } // 订阅心跳
        MQTTManager.subscribeToTopic(barrageTopic) { messages ->
            LogUtils.d("LogInfo", messages)
            try {
                val jsonObj = JSONObject(messages)
                if (jsonObj.get("type") == "barrage") { // 弹幕信息
                    // Appends to the snapshot list in place. The StateFlow value stays the same
                    // list, so observers see the change through the list and not through a new
                    // flow value.
                    _barrageQueue.value.add(jsonObj.get("content").toString())
                }
            } catch (_: Exception) {

            }

        } // 订阅弹幕
        // The turret-angle topic is subscribed only for tank games. The angle field is read as
        // text and converted to Float.
        if (_gameInfo.value.categoryCode == "tank") MQTTManager.subscribeToTopic(tankTopic) { angle ->

            try {
                val jsonObj = JSONObject(angle)
                if (jsonObj.get("type") == "tank_angle") { // 炮台角度信息
                    _tankBatteryAngle.value = jsonObj.get("angle").toString().toFloat()
                }
            } catch (_: Exception) {

            }


        } // 订阅坦克炮台角度

    }

    /**
     * On an empty queue this does nothing, so removedBarrages counts only real removals.
     */
    fun removeFirstBarrage() {
        if (_barrageQueue.value.isEmpty()) {
            return
        } else {
            removedBarrages++
            _barrageQueue.value.removeAt(0)
        }
    }

    // endregion

    // region 小车底盘相关函数
    fun carLeftTurn(flag: Boolean) {
        turnFlag = flag
        if (flag) {
            oneVibrator()
            carTurn(true)
        } else carTurnSub()
    }

    fun carRightTurn(flag: Boolean) {
        turnFlag = flag
        if (flag) {
            oneVibrator()
            carTurn(false)
        } else carTurnSub()
    }

    /**
     * The turn value jumps to ±47 and then moves by 1 every 10 ms up to ±62. For example, a left
     * press from 0 sends 47, 48 and so on, reaching 62 after about 150 ms. Positive values go out
     * as mode 3 and negative values as mode 4, always as a magnitude. carTurnSpeed is not reset on
     * press, so a new turn starts from the previous value.
     */
    private fun carTurn(dir: Boolean) {
        viewModelScope.launch {
            while (turnFlag) {
                if (dir) {
                    carTurnSpeed += 1
                    if (carTurnSpeed < 47) carTurnSpeed = 47
                } else {
                    carTurnSpeed -= 1
                    if (carTurnSpeed > -47) carTurnSpeed = -47
                }
                if (carTurnSpeed > 62) carTurnSpeed = 62
                if (carTurnSpeed < -62) carTurnSpeed = -62
                driveMqttMessage.postPwmCtrl(
                    operationTopic, type, if (carTurnSpeed > 0) 3 else 4, abs(carTurnSpeed)
                )
                delay(10)
            }
        }
    }

    /**
     * Release always sends mode 4 with value 0, whatever the direction was.
     */
    private fun carTurnSub() {
        carTurnSpeed = 0
        driveMqttMessage.postPwmCtrl(operationTopic, type, 4, abs(carTurnSpeed))
    }

    /**
     * Each press launches a new accelerate loop, and that loop runs until accelerateFlag is
     * cleared. Release hands control to the decelerating loop.
     */
    fun forward(flag: Boolean) {
        accelerateFlag = flag
        if (flag) {
            oneVibrator()
            accelerate(true)
        } else accelerateSub()
    }

    /**
     * Maps a drag position to the forward target. offset=0 gives 100, offset=height/2 gives 75 and
     * offset=height gives 50. If no drive loop is running, one is started.
     */
    fun forwardSpeedChange(offset: Float, height: Float) {
        speedMax = (initSpeed + initSpeed * (1 - offset / height)).toInt()
        if (!accelerateFlag) { accelerateFlag = true; accelerate(true) }
    }

    fun backOff(flag: Boolean) {
        accelerateFlag = flag
        if (flag) {
            oneVibrator()
            accelerate(false)
        } else accelerateSub()
    }

    /**
     * Mirror of forwardSpeedChange for reverse. It gives -100 down to -50 and starts a reverse
     * loop if none is running.
     */
    fun backOffSpeedChange(offset: Float, height: Float) {
        speedMax = (-initSpeed - initSpeed * (1 - offset / height)).toInt()
        if (!accelerateFlag) { accelerateFlag = true; accelerate(false) }
    }

    /**
     * Every 60 ms the speed steps by 5 toward speedMax and is kept at least 50 in magnitude and at
     * most maxSpeed. For example, going forward from 0 with speedMax=75 gives 50, 55 and so on up
     * to 75. With speedMax still 0, the speed holds at 50. At speed 75, forwardSpeed=(75-50)*2=50
     * and speedNum=100. At speed 100, speedNum reaches the 200 cap.
     */
    private fun accelerate(dir: Boolean) {
        viewModelScope.launch {
            while (accelerateFlag) {
                if (dir) {
                    speed = if (speed < speedMax) speed + 5 else speedMax
                    if (speed < initSpeed) speed = initSpeed
                } else {
                    speed = if (speed > speedMax) speed - 5 else speedMax
                    if (speed > -initSpeed) speed = -initSpeed
                }
                if (speed > maxSpeed) speed = maxSpeed
                if (speed < -maxSpeed) speed = -maxSpeed
                // 计算油表速度
                if (speed > 0) {
                    _forwardSpeed.value = if (speed - initSpeed < 0) 0 else (speed - initSpeed) * 2
                    _retreatSpeed.value = 0
                } else {
                    _forwardSpeed.value = 0
                    _retreatSpeed.value =
                        if (abs(speed) - initSpeed < 0) 0 else (abs(speed) - initSpeed) * 2
                }
                val temp = (forwardSpeed.value + retreatSpeed.value) * 2
                _speedNum.value = if (temp > 200) 200 else temp
                // 发送小车运行指令
                driveMqttMessage.postPwmCtrl(
                    operationTopic,
                    type,
                    if (speed > 0) 1 else 2,
                    abs(speed)
                )
                delay(60)
            }
        }
    }

    /**
     * Every 100 ms the speed halves and is snapped to ±50 or 0. For example, 100 becomes 50, which
     * stays 50, and the next step gives 25, which becomes 0. -100 goes to -50 and then to 0. At 0
     * the loop sends one final value of 0 and stops. Pressing a drive control again also stops it.
     */
    private fun accelerateSub() {
        viewModelScope.launch {
            while (speed != 0 && !accelerateFlag) {
                speed /= 2
                speed = when {
                    speed < 0 -> {
                        if (speed < -(initSpeed / 2)) -initSpeed else 0
                    }

                    speed > (initSpeed / 2) -> {
                        initSpeed
                    }

                    else -> 0
                }
                // 计算油表速度
                if (speed > 0) {
                    _forwardSpeed.value = if (speed - initSpeed < 0) 0 else (speed - initSpeed) * 2
                    _retreatSpeed.value = 0
                } else {
                    _forwardSpeed.value = 0
                    _retreatSpeed.value =
                        if (abs(speed) - initSpeed < 0) 0 else (abs(speed) - initSpeed) * 2
                }
                val temp = (forwardSpeed.value + retreatSpeed.value) * 4
                _speedNum.value = if (temp > 200) 200 else temp
                // 发送小车运行
                driveMqttMessage.postPwmCtrl(
                    operationTopic,
                    type,
                    if (speed > 0) 1 else 2,
                    abs(speed)
                )
                delay(100) // 每100毫秒发送
            }
        }
    }
    // endregion

    // region 枪管控制相关函数
    internal lateinit var shootMqttMessage: MQTTMessage
    private var shootFlag = false
    private var lastShootTime = 0L

    /**
     * While the control is held, pin 27 is set to 1 every 200 ms. On release, the press loop exits
     * at its next check, and 200 ms later pin 27 is sent as 0.
     */
    fun shootBullet(flag: Boolean, simulateRecoil: Boolean = false) {
        shootFlag = flag
        // flag为按下或松开
        if (flag) {
            oneVibrator()
            viewModelScope.launch {
                while (shootFlag) {
                    shootMqttMessage.postPinCtrl(operationTopic, 27, 1)
                    delay(200) // 每200毫秒发送
                }
            }
        } else {
            viewModelScope.launch {
                delay(200)
                shootMqttMessage.postPinCtrl(operationTopic, 27, 0)
            }
        }
    }

    private var tankBatteryTurnFlag = false
    /**
     * flag chooses the pin: 2 gives 7 (barrel up), 3 gives 5 (barrel down), 0 gives 26 (turret
     * left) and 1 gives 24 (turret right). Any other value sends nothing while held. On release,
     * the same flag is passed to tankBatteryTurnRequest.
     */
    fun tankBatteryTurn(press: Boolean, flag: Int) {
        tankBatteryTurnFlag = press
        if (press) {
            oneVibrator()
            viewModelScope.launch {
                while (tankBatteryTurnFlag) {
                    when (flag) {
                        2 -> { // 炮筒向上转
                            shootMqttMessage.postPinCtrl(operationTopic, 7, 1)
                        }

                        3 -> { // 炮筒向下转
                            shootMqttMessage.postPinCtrl(operationTopic, 5, 1)
                        }

                        0 -> { // 炮塔向左转
                            shootMqttMessage.postPinCtrl(operationTopic, 26, 1)
                        }

                        1 -> { // 炮塔向右转
                            shootMqttMessage.postPinCtrl(operationTopic, 24, 1)
                        }
                    }
                    delay(200) // 每200毫秒发送
                }
            }
        } else {
            viewModelScope.launch {
                tankBatteryTurnRequest(flag, this@GameViewModel)
            }
        }
    }
    // endregion

    // region 震动相关函数
    private fun oneVibrator() {
        try {
            val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager =
                    context.get()
                        ?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.get()?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            if (vibrator != null && vibrator.hasVibrator()) {
                val pattern = longArrayOf(200) // 持续时间
                val amplitudes = intArrayOf(50) // 强度
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val vibrationEffect = VibrationEffect.createWaveform(pattern, amplitudes, -1)
                    vibrator.vibrate(vibrationEffect)
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(pattern, -1)
                }
            }
        } catch (_: Exception) {
        }

    }
    // endregion

    // region 语音录制相关函数

    fun startRecording(context: Context) { // 开始录音
        stopRecording() // 先释放仍在录音的录音器
        val recorder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        // 设置录音器配置
        recorder.apply {
            // If the set-up, prepare or start fails (no microphone permission, microphone busy),
            // the recorder is still stored, so stopRecording will try to stop it and release it.
            try {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100) // 设置采样率
                setAudioEncodingBitRate(128000) // 设置比特率
                // 设置输出文件路径和文件名
                _audioFilePath.value = context.cacheDir.absolutePath + "/game_audio.mp3"
                setOutputFile(audioFilePath.value)

                prepare()
                start() // 开始录音
            } catch (e: Exception) {
                // 处理异常
                e.printStackTrace()
            }
        }
        mediaRecorder = recorder
    }

    /**
     * MediaRecorder.stop throws if recording never started properly or produced no data. The catch
     * still releases the recorder, and the field is always reset to null.
     */
    fun stopRecording() { // 停止录音
        try {
            mediaRecorder?.apply {
                stop()
                release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
        }
        mediaRecorder = null
    }

    /**
     * Stops the recording and deletes the file at the current path without uploading it.
     */
    fun cancelRecording() {
        stopRecording()
        val file = File(audioFilePath.value)
        file.delete()
    }

    /**
     * Uploads only a recording that exists and is not empty, under the name audio/<millis>.mp3.
     * The local file is deleted in the callback whether or not the upload succeeds. On success the
     * URL is sent as a type-2 barrage. On failure the context must be an Activity, because it is
     * cast to one for the toast.
     */
    fun updateRecord(context: Context) { // 上传录音并获取url
        if (audioFilePath.value.isNotEmpty()) {
            val file = File(audioFilePath.value)
            if (file.exists() && file.length() > 0) {
                val fileName = "audio/${System.currentTimeMillis()}.mp3" // 设置要上传的文件名
                val localFilePath = file.absolutePath // 设置要上传的文件路径
                CosFileUploadUtil.uploadFile(context, fileName, localFilePath) { audioUrl ->
                    file.delete()
                    if (audioUrl != null) {
                        // 录音上传成功，以语音弹幕发送
                        sendBarrage(context, 2, audioUrl)
                    } else {
                        // 录音上传失败
                        (context as Activity).runOnUiThread {
                            Toast.makeText(
                                context,
                                context.getString(R.string.msg_send_fail),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    // endregion

    // region 发送弹幕
    fun sendBarrage(context: Context, type: Int, content: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        params["content"] = content
        params["deviceId"] = _gameInfo.value.deviceId
        viewModelScope.launch {
            sendBarrageRequest(context = context, params = params)
        }
    }
// endregion

}
