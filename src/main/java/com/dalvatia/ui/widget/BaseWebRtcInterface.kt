/*
 * Runs a receive-side WebRTC session driven by JSON signaling over an OkHttp WebSocket.
 * createWebSocket opens the socket, and its listener builds the peer connection in onOpen, pings
 * every 10 seconds and sends each incoming text message to the offer, answer, id or candidate
 * handler. An offer is answered in a chain of SDP callbacks that ends by sending the answer back
 * over the socket. Local ICE candidates go out the same way, and remote tracks are published
 * through shared flows. All session state lives in the companion object, so every implementer
 * shares one session, and a lock on that object keeps teardown apart from message handling.
 */
package com.dalvatia.ui.widget

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.LogUtils

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.IceCandidate
import org.webrtc.Loggable
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SimulcastVideoEncoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoFrame
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

interface BaseWebRtcInterface{
    companion object{
        /**
         * Created anew by each createPeerConnection and used to build the codec factories there;
         * readable from outside but assigned only inside this interface.
         */
        var eglBase:EglBase? = null
            private set
        /**
         * Rebuilt on every createWebSocket and never nulled by closeWebSocketConnection.
         */
        private var okhttpClient:OkHttpClient? = null
        var peerConnection: PeerConnection? =null
            private set
        private var peerConnectionFactory: PeerConnectionFactory? = null
        private var audioDeviceModule: JavaAudioDeviceModule? = null
        var webSocket: WebSocket? =null
            private set
        /**
         * Empty until an "id" message arrives; it is stamped into each answer and candidate sent
         * and into the close reason, so messages sent before the id carry an empty memberId.
         */
        private var memberId:String =""

        /**
         * Built with no replay and no buffer, so emit waits for every current collector, and a
         * track emitted while nobody collects is dropped rather than kept for a later subscriber.
         */
        private val _remoteVideoTrackFlow = MutableSharedFlow<VideoTrack>()
        val remoteVideoTrackFlow: SharedFlow<VideoTrack> = _remoteVideoTrackFlow

        private val _remoteAudioTrackFlow = MutableSharedFlow<AudioTrack>()
        val remoteAudioTrackFlow: SharedFlow<AudioTrack> = _remoteAudioTrackFlow
    }
    /**
     * Teardown is only the socket close, which also disposes the peer connection, its factory,
     * audio module and EglBase.
     */
    fun clearWebRtc(){
        closeWebSocketConnection()
    }
    /**
     * The peer connection and then its factory and audio module are disposed before the EglBase is
     * released, because the factory's codec factories were built on that EGL context. Code 1000 is
     * a normal WebSocket closure. The fields are nulled so that createWebSocket sees no live
     * session. It holds the same lock as the socket's message handling, so no offer or candidate
     * reaches a disposed peer connection.
     */
    fun closeWebSocketConnection() = synchronized(BaseWebRtcInterface){
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnectionFactory?.dispose()
        audioDeviceModule?.release()
        eglBase?.release()
        webSocket?.close(1000,"$memberId WebSocket closed")
        eglBase=null
        webSocket=null
        peerConnection=null
        peerConnectionFactory=null
        audioDeviceModule=null
    }
    /**
     * ---创建PeerConnection
     * 1 初始化并创建PeerConnectionFactory
     * 2 创建PeerConnection
     * */
    fun createPeerConnection(context:Context){
        // PeerConnectionFactory.initialize runs on every createPeerConnection, which happens each
        // time a socket opens. The injected logger receives messages at LS_VERBOSE and above.
        val initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context)
            .setFieldTrials("WebRTC-Audio-Red-For-Opus/Enabled/WebRTC-H264HighProfile/Enabled/")
            .setEnableInternalTracer(true)
            .setInjectableLogger(peerConnectionLogger(), Logging.Severity.LS_VERBOSE)
            .createInitializationOptions()
        PeerConnectionFactory.initialize(initializationOptions)
        eglBase = EglBase.create() //每一个peerConnection对应一个eglBase
        val builder = PeerConnectionFactory.builder()
        val factoryOptions = PeerConnectionFactory.Options()
        factoryOptions.disableEncryption = false // false 表示不禁用加密（即启用加密）
        factoryOptions.disableNetworkMonitor = false // false 表示启用网络监控
        // A new factory and audio module are built on every call; they are kept with the
        // PeerConnection so that closeWebSocketConnection disposes them.
        audioDeviceModule = JavaAudioDeviceModule.builder(context).createAudioDeviceModule()
        // SimulcastVideoEncoderFactory wraps the hardware encoder factory (Intel VP8 and H264 High
        // Profile flags both true) with a software factory as fallback. Both video factories share
        // the eglBase context created just above.
        peerConnectionFactory = builder.setOptions(factoryOptions)
            .setAudioDeviceModule(audioDeviceModule)
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase?.eglBaseContext))
            .setVideoEncoderFactory(SimulcastVideoEncoderFactory(HardwareVideoEncoderFactory(eglBase?.eglBaseContext, true,true),
                SoftwareVideoEncoderFactory()))
            .createPeerConnectionFactory()
        // The observer built here owns all later connection events, including sending local
        // candidates over the current webSocket. createPeerConnection can return null, in which
        // case the later handlers that use peerConnection?. do nothing.
        peerConnection = peerConnectionFactory?.createPeerConnection(getRTCConfiguration(),getPeerConnectionObserver(context))

        // Hook run once the peer connection exists; its default body is empty, so an implementer
        // can override it.
        refreshDeviceState()
    }

    /**
     * ---信令WebSocket连接
     * 1 关闭已有连接
     * 2 创建WebSocket连接
     * 3 监听WebSocket消息
     * **/
    fun createWebSocket(context: Context,wsUrl:String){
        // Any previous session is torn down first, so a second call never leaves two sockets or
        // two peer connections alive. The new peer connection is built later, in onOpen.
        if (webSocket!=null|| peerConnection!=null) closeWebSocketConnection()
        okhttpClient = OkHttpClient.Builder()
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .build()
        // newWebSocket connects asynchronously; every listener callback below then runs on an
        // OkHttp thread, not the caller's.
        webSocket = okhttpClient?.newWebSocket(Request.Builder().url(wsUrl).build(),getWebSocketListener(context))
    }
    /**
     * Empty default, called at the end of createPeerConnection.
     */
    fun refreshDeviceState(){

    }
    /**
     * 发送ping保持连接活跃
     * */
    fun sendPingMessage() {
        // The logged value is send's Boolean, false when the message could not be queued, or
        // "null" when there is no socket.
        LogUtils.dTag("WebRtc","webSocketSend:${webSocket?.send("""{"type":"ping","message":"keeplive"}""")}","""{"type":"ping","message":"keeplive"}""")
    }
    /**
     * 获取WebSocket监听
     * */
    fun getWebSocketListener(context: Context,webSocketListener: WebSocketListener? = null): WebSocketListener = object  : WebSocketListener(){
        // Each listener instance has its own timer, started in onOpen and cancelled in onClosing,
        // onClosed or onFailure.
        private var pingTimer: Timer? = null
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            Log.d("WebRtc","WebSocket->onMessage:$response")
            // The peer connection exists only after the socket is open, so signaling messages,
            // which arrive after onOpen, find it in place.
            createPeerConnection(context)
            pingTimer = Timer()
            // Delay 0 and period 10000 ms: the first ping goes out at once on the Timer's own
            // thread, then every 10 seconds.
            pingTimer?.schedule(object : TimerTask() {
                override fun run() {
                    sendPingMessage()
                }
            }, 0, 10000) // 每10秒发送一次ping
            // The optional extra listener is always told after this listener's own handling, here
            // and in each callback below.
            webSocketListener?.onOpen(webSocket, response)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            // Closing only stops the pings; the peer connection stays until
            // closeWebSocketConnection runs.
            pingTimer?.cancel()
            pingTimer = null
            webSocketListener?.onClosed(webSocket,code,reason)
        }
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            // Offers and answers are read flat from this object ("type", "sdp"), as are candidates
            // ("candidate", "sdpMid", "sdpMLineIndex").
            val receiveMessageJson = JSONObject(text)
            // Any type other than offer, answer or id, including a missing type, is treated as a
            // candidate. receiveCandidate drops it unless both "candidate" and "sdpMid" are
            // present. The lock keeps closeWebSocketConnection from disposing the peer connection
            // meanwhile.
            synchronized(BaseWebRtcInterface) { when (receiveMessageJson.optString("type")) {
                "offer" -> {
                    receiveOffer(receiveMessageJson)
                }
                "answer" -> {
                    LogUtils.dTag("WebRtc","WebSocket->answer",receiveMessageJson)
                    receiveAnswer(receiveMessageJson)
                }
                "id" -> {
                    LogUtils.dTag("WebRtc","WebSocket->id",receiveMessageJson)
                    // optString gives "" when "message" is absent, so an id message without it
                    // clears memberId.
                    memberId = receiveMessageJson.optString("message")
                }
                else -> {
                    LogUtils.dTag("WebRtc","WebSocket-else",receiveMessageJson)
                    receiveCandidate(receiveMessageJson)
                }
            } }
            webSocketListener?.onMessage(webSocket, text)
        }

        // Binary frames carry no signaling here; they are only passed on to the extra listener.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            webSocketListener?.onMessage(webSocket, bytes)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            LogUtils.e("WebRtc","WebSocket->onFailure:${t.stackTraceToString()}")
            // A failure stops the pings but does not dispose the peer connection or clear
            // webSocket, so the next createWebSocket call sees them as non-null and closes them
            // first.
            pingTimer?.cancel()
            pingTimer = null
            webSocketListener?.onFailure(webSocket, t, response)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            pingTimer?.cancel()
            pingTimer = null
            webSocketListener?.onClosing(webSocket,code,reason)
        }


    }
    /**
     * 接收Offer
     * */
    fun receiveOffer(offerJson: JSONObject) {
        // Three callbacks are chained: when the remote offer is set, an answer is created; when it
        // is created, it is set locally; and only when that succeeds is {"memberId",
        // "description":{"type":"answer","sdp":…}} sent. A failure at any step is only logged and
        // ends the chain, so no answer is sent.
        setRemoteDescriptionImpl(offerJson.optString("type"),
            offerJson.optString("sdp"),
            getSdpObserverImpl(setSuccess = {
                peerConnection?.createAnswer(getSdpObserverImpl(createSuccess ={ answer->
                    setLocalDescriptionImpl(answer.type.canonicalForm(),answer.description,
                        getSdpObserverImpl(setSuccess = {
                            val answerJson = JSONObject()
                            answerJson.put("memberId", memberId)
                            answerJson.put("description", JSONObject().apply {
                                put("type",answer.type.canonicalForm())
                                put("sdp",answer.description)
                            })
                            LogUtils.dTag("WebRtc","receiveOffer接收Offer及发送Answer")
                            Log.d("WebRtc","receiveOffer\n${offerJson.optString("sdp")}")
                            Log.d("WebRtc","sendAnswer\n${answer.description}")
                            webSocket?.send(answerJson.toString())
                        })
                    )
                },setSuccess = {

                }),getMediaConstraints())
            })
        )
    }

    /**
     * 接收Answer
     * */
    fun receiveAnswer(jsonObject: JSONObject) {
        // Only the remote description is set; success and failure (the latter logged) lead to no
        // further step.
        setRemoteDescriptionImpl(jsonObject.optString("type"),jsonObject.optString("sdp"),getSdpObserverImpl(setSuccess = {

        }))
    }

    /**
     * 接收Candidate
     * */
    fun receiveCandidate(jsonObject: JSONObject) {
        // 验证必要字段
        if (jsonObject.optString("candidate").isNotEmpty() &&
            jsonObject.optString("sdpMid").isNotEmpty()) {

            // 检查PeerConnection状态
            if (peerConnection == null) {
                // A well-formed candidate that arrives before onOpen has built the peer
                // connection, or after teardown, is logged and dropped, not queued.
                LogUtils.wTag("WebRtc", "Reject candidate: PeerConnection is null")
                return
            }
            // Candidates without a non-empty "candidate" or "sdpMid" never reach this point;
            // "sdpMLineIndex" falls back to 0 through optInt when missing.
            val candidateStr =  jsonObject.optString("candidate")
            // 忽略特殊标记
            if (candidateStr.contains("end-of-candidates")) {
                // Any candidate string containing "end-of-candidates" is treated only as a marker
                // and never added.
                LogUtils.dTag("WebRtc", "Received end-of-candidates marker")
                return
            }

            // addIceCandidate's Boolean result is logged with the mid and line index used.
            LogUtils.dTag("WebRtc","addIceCandidate:${
                peerConnection?.addIceCandidate(
                    IceCandidate(
                        jsonObject.optString("sdpMid"),
                        jsonObject.optInt("sdpMLineIndex"),
                        candidateStr,
                    )
                )
            }","sdpMid:${ jsonObject.optString("sdpMid")} sdpMLineIndex:${ jsonObject.optInt("sdpMLineIndex")}","candidate:${candidateStr}")
        }
    }

    /**
     * ---配置音视频参数
     * 音视频约束参数
     * */
    private fun getMediaConstraints():MediaConstraints{
        //-------全局设置
        return MediaConstraints().apply {
            // 基础设置
            mandatory.addAll(listOf(
                MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"),
                MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"),
                // DSCP网络优先级标记
                MediaConstraints.KeyValuePair("googDscp", "true"),
                MediaConstraints.KeyValuePair("googCpuOveruseDetection", "true"), // 启用CPU过载检测
                MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"),
                MediaConstraints.KeyValuePair("googVideoH264Enabled", "true"), // 优先启用H264
                MediaConstraints.KeyValuePair("minWidth", "1920"),
                MediaConstraints.KeyValuePair("minHeight", "1080"),
                MediaConstraints.KeyValuePair("minFrameRate", "60")
            ))
            // These constraints reach WebRTC only through createAnswer in receiveOffer; the
            // mandatory OfferToReceive pairs ask for both incoming audio and video.
            optional.addAll(listOf(
                MediaConstraints.KeyValuePair("RtpDataChannels", "true"),
                MediaConstraints.KeyValuePair("googPreferredVideoCodec", "H264"), // 指定默认视频编码
                MediaConstraints.KeyValuePair("googVideoBitrate", "4000"),
                MediaConstraints.KeyValuePair("googVideoMinBitrate", "2000")

            ))
        }
    }
    /**
     * rtc配置
     * */
    private fun getRTCConfiguration(): PeerConnection.RTCConfiguration {
        // One public STUN server plus a STUN server and a TURN server on one host and port; only
        // the TURN entry carries a username and password.
        val iceServers = arrayListOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302") // Google公共STUN
                .createIceServer(),
            PeerConnection.IceServer.builder("stun:203.0.113.10:18084")
                .createIceServer(),
            PeerConnection.IceServer.builder("turn:203.0.113.10:18084")
                .setUsername("TURN_USERNAME")
                .setPassword("TURN_PASSWORD")
                .createIceServer(),
        )
        // GATHER_CONTINUALLY means onIceCandidate can keep firing after the first gathering, so
        // candidates can be sent over the socket at any point while the connection lives.
        return PeerConnection.RTCConfiguration(iceServers).apply {
            // 启用CPU过载检测
            enableCpuOveruseDetection = true
            // 使用Unified Plan SDP语义
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // 持续收集ICE候选
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            // 不预先收集ICE候选
            iceCandidatePoolSize = 0
        }
    }
    /**
     * ---创建peerConnection实例时的属性设备监听
     * */
    private fun getPeerConnectionObserver(context: Context) = object : PeerConnection.Observer{
        override fun onSignalingChange(newState: PeerConnection.SignalingState) {
            LogUtils.dTag("WebRtc","createPeerConnection->onSignalingChange:${newState}")
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            // ICE连接状态变更（重连关键）
            LogUtils.dTag("WebRtc", "ICE状态: ${newState.name}")
            // Only DISCONNECTED triggers restartIce, which asks for fresh ICE credentials at the
            // next offer/answer; every other state is only logged.
            if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                LogUtils.wTag("WebRtc", "ICE连接断开，尝试重启...")
                peerConnection?.restartIce() // 重启ICE协商
            }
        }

        override fun onIceConnectionReceivingChange(newState: Boolean) {
            LogUtils.dTag("WebRtc","createPeerConnection->onIceConnectionReceivingChange:${newState}")
        }

        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
            LogUtils.dTag("WebRtc","createPeerConnection->onIceGatheringChange:${newState}")
        }

        // Sent nested as {"memberId", "candidate":{…}}, unlike the flat candidate form
        // receiveCandidate reads.
        override fun onIceCandidate(iceCandidate: IceCandidate) {
            val candidateJson = JSONObject().apply {
                put("memberId",memberId)
                put("candidate",JSONObject().apply {
                    put("candidate",iceCandidate.sdp)
                    put("sdpMid",iceCandidate.sdpMid)
                    put("sdpMLineIndex",iceCandidate.sdpMLineIndex)
                    // Takes the text between "ufrag " and " network", for example "… generation 0
                    // ufrag Ab12 network-id 1" gives "Ab12"; the candidate line is expected to
                    // contain "ufrag ".
                    put("usernameFragment",iceCandidate.sdp.split("ufrag ")[1].split(" network")[0])

                })
            }
            // Silently skipped when webSocket is null, for example after closeWebSocketConnection.
            webSocket?.send(candidateJson.toString())
            LogUtils.dTag("WebRtc","onIceCandidate",candidateJson.toString(2))
        }

        override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
            LogUtils.dTag("WebRtc","createPeerConnection->onIceCandidatesRemoved:${iceCandidates}")
        }

        // With UNIFIED_PLAN the remote media arrives through onTrack, so the stream callbacks are
        // left empty.
        override fun onAddStream(mediaStream: MediaStream) {

        }

        override fun onRemoveStream(mediaStream: MediaStream) {

        }

        override fun onDataChannel(dataChannel: DataChannel) {
            LogUtils.dTag("WebRtc","createPeerConnection->onDataChannel:${dataChannel}")
        }

        override fun onRenegotiationNeeded() {
            LogUtils.dTag("WebRtc","createPeerConnection->onRenegotiationNeeded")
        }

        override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
            LogUtils.dTag("WebRtc","createPeerConnection->onAddTrack","mediaStreams:${mediaStreams.size}")
        }

        // Returns early when there is no transceiver or its receiver has no track. Otherwise the
        // track is cast by its kind() string and emitted inside a coroutine, because emit suspends
        // and this callback does not; other kinds are ignored.
        override fun onTrack(rtpTransceiver: RtpTransceiver?) {
            if (rtpTransceiver == null) {
                return
            }
            val track = rtpTransceiver.receiver?.track() ?: return
            LogUtils.dTag("WebRtc","createPeerConnection->onTrack","mid:${rtpTransceiver.mid}","kind:${track.kind()}","state:${track.state()}","direction:${rtpTransceiver.direction?.toString()}")
            GlobalScope.launch {
                when (track.kind()) {
                    "video" -> {
                        _remoteVideoTrackFlow.emit(track as VideoTrack)

                    }
                    "audio" -> {
                        _remoteAudioTrackFlow.emit(track as AudioTrack)
                    }
                }
            }
        }
    }
    /**
     * ---SDP相关设置获取配置
     * */
    private fun getSdpObserverImpl(createSuccess: (SessionDescription)->Unit={ _->},
                                   createFailure: (String)->Unit={ _->},
                                   setSuccess: ()->Unit,
                                   setFailure: (String)->Unit={}
    )= object : SdpObserver{
        // One observer serves either a create or a set operation. Only setSuccess has to be
        // supplied; the other callbacks default to no-ops, and both failure paths are logged
        // before their callback runs.
        override fun onCreateSuccess(sessionDescription: SessionDescription) {
            createSuccess(sessionDescription)
        }

        override fun onSetSuccess() {
            setSuccess()
        }

        override fun onCreateFailure(s: String) {
            LogUtils.e("WebRtc","getSdpObserverImpl->onCreateFailure:${s}")
            createFailure(s)
        }

        override fun onSetFailure(s: String) {
            LogUtils.e("WebRtc","getSdpObserverImpl->onSetFailure:${s}")
            setFailure(s)
        }

    }
    /**
     * fromCanonicalForm turns "offer", "pranswer", "answer" or "rollback" into the SDP type. With
     * no peer connection, nothing is set and the observer is never called, so the chain stops
     * silently.
     */
    private fun setRemoteDescriptionImpl(type:String,sdp:String,sdpObserver: SdpObserver){
        peerConnection?.setRemoteDescription(sdpObserver, SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp))
    }
    private fun setLocalDescriptionImpl(type:String,sdp:String,sdpObserver: SdpObserver){
        peerConnection?.setLocalDescription(sdpObserver, SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp))
    }
    /**
     * ---WebRTC日志监听
     * */
    private fun peerConnectionLogger() = object  : Loggable{
        // WebRTC's errors, warnings and info keep their Android log levels, while verbose, none
        // and any other severity go to debug, all under the "WebRtc" tag.
        override fun onLogMessage(message: String, severity: Logging.Severity, label: String) {
            when (severity) {
                Logging.Severity.LS_ERROR -> Log.e("WebRtc","[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_WARNING -> Log.w("WebRtc","[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_INFO -> Log.i("WebRtc","[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_VERBOSE -> Log.d("WebRtc","[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_NONE -> Log.d("WebRtc","[onLogMessage] label: $label, message: $message")
                else -> Log.d("WebRtc","[onLogMessage] label: $label, message: $message")
            }
        }

    }

    /**
     * A no-op RendererEvents base: both renderer callbacks are empty, and onAudioTrack and
     * onVideoFrame are open hooks with empty bodies. isAudioEnabled starts false and is never
     * written in this interface.
     */
    open class RendererEventsImpl:RendererCommon.RendererEvents{
        val isAudioEnabled = MutableStateFlow<Boolean>(false)
        override fun onFirstFrameRendered() {

        }
        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        }
        open fun onAudioTrack(audioTrack: AudioTrack) {
        }
        open fun onVideoFrame(videoFrame: VideoFrame) {
        }
    }
}
