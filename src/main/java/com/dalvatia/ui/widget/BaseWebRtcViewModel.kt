/*
 * Runs a receive-side WebRTC session whose signalling travels over a WebSocket. createWebSocket
 * opens the socket, and the listener's onOpen builds the PeerConnectionFactory and PeerConnection
 * and starts a 10-second ping. Each incoming text frame is routed by its "type" field to
 * receiveOffer, receiveAnswer or receiveCandidate, and local ICE candidates and the answer go back
 * over the same socket, tagged with memberId. Remote video tracks are published on
 * remoteVideoTrackFlow for a renderer that shares eglBase. The connection, factory, socket and
 * memberId are shared state: closeWebSocketConnection tears the first three down, and onCleared
 * also releases eglBase.
 */
package com.dalvatia.ui.widget

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.IceCandidate
import org.webrtc.Loggable
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaConstraints.KeyValuePair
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

/**
 * Subclasses hook in through the open getWebSocketListener, whose nextListener receives each
 * socket event after the base handling, and through sendPingMessage and refreshDeviceState.
 */
open class BaseWebRtcViewModel : ViewModel() {
    private var okhttpClient: OkHttpClient? = null

    /**
     * This stays null until the socket's onOpen runs createPeerConnection, and it is null again
     * after closeWebSocketConnection; every use goes through ?., so calls made outside that window
     * do nothing.
     */
    var peerConnection: PeerConnection? = null
        private set

    private var peerConnectionFactory: PeerConnectionFactory? = null

    var webSocket: WebSocket? = null
        private set

    /**
     * This is overwritten by each "id" message and copied into every candidate and answer message
     * and into the close reason. Messages built before the first "id" arrives carry the initial
     * value.
     */
    private var memberId: String = ""

    /**
     * The lazy instance is created on first access and kept for the ViewModel's whole life. Each
     * factory built by createPeerConnection uses its context, so it outlives every connection.
     */
    val eglBase: EglBase by lazy {
        EglBase.create()
    }

    /**
     * With no replay and no extra buffer, emit suspends until current collectors take the track,
     * and it is dropped if there are none. A collector that subscribes late does not see tracks
     * emitted earlier.
     */
    private val _remoteVideoTrackFlow = MutableSharedFlow<VideoTrack>()
    val remoteVideoTrackFlow: SharedFlow<VideoTrack> = _remoteVideoTrackFlow

    /**
     * 创建WebSocket连接
     */
    fun createWebSocket(context: Context, wsUrl: String) {
        // A previous session is torn down first, so calling this again replaces the old socket and
        // connection instead of leaving them open.
        if (webSocket != null || peerConnection != null) {
            closeWebSocketConnection()
        }

        val client = OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS).build()

        okhttpClient = client
        val request: Request = Request.Builder().url(wsUrl).build()
        // newWebSocket returns at once and connects in the background. The PeerConnection is
        // created only in the listener's onOpen, so peerConnection is still null right after this
        // call.
        webSocket = client.newWebSocket(request, getWebSocketListener(context))
    }

    /**
     * 关闭WebSocket连接
     */
    @Synchronized
    fun closeWebSocketConnection() {
        // close() ends the session before dispose() frees native resources, and the factory that
        // built it goes after it; the references are cleared so later calls see null and skip.
        // The receive functions hold the same lock, so none of them uses a disposed connection.
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null
        peerConnectionFactory?.dispose()
        peerConnectionFactory = null

        // 1000 is the WebSocket normal-closure code; the reason text includes the current
        // memberId.
        webSocket?.close(1000, "$memberId WebSocket closed")
        webSocket = null
    }

    fun createPeerConnection(context: Context) {
        // This runs on every new connection. The field trial turns on H264 High Profile, and
        // native WebRTC logs from verbose severity upward go to peerConnectionLogger.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(true)
                    .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
                .setInjectableLogger(peerConnectionLogger(), Logging.Severity.LS_VERBOSE)
                .createInitializationOptions()
        )

        // The decoder and the hardware encoder share eglBase's context. The simulcast encoder
        // pairs the hardware encoder with a software one.
        val peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(PeerConnectionFactory.Options().apply {
                disableEncryption = false
                disableNetworkMonitor = false
            })
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .setVideoEncoderFactory(SimulcastVideoEncoderFactory(
                HardwareVideoEncoderFactory(eglBase.eglBaseContext, true, true),
                SoftwareVideoEncoderFactory()
            ))
            .createPeerConnectionFactory()
        this.peerConnectionFactory = peerConnectionFactory

        // The observer built here is where local candidates and remote tracks arrive, on callbacks
        // outside this class's lock.
        peerConnection = peerConnectionFactory.createPeerConnection(getRTCConfiguration(),getPeerConnectionObserver(context))

        // This is called after peerConnection has been assigned, so an override can already use
        // it.
        refreshDeviceState()
    }

    /**
     * Each callback does the base handling first and then forwards the same arguments to
     * nextListener. pingTimer belongs to this listener object, so each socket has its own timer.
     */
    open fun getWebSocketListener(context: Context, nextListener: WebSocketListener? = null) = object : WebSocketListener() {
        private var pingTimer: Timer? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            Log.d("WebRtc", "WebSocket->onMessage:" + response.toString())
            // This runs on OkHttp's callback thread, so the factory and connection are built off
            // the main thread.
            createPeerConnection(context)

            // Pings start at once (delay 0) and repeat every 10,000 ms on the Timer's own thread;
            // the timer is cancelled in onClosing, onClosed or onFailure.
            pingTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() = sendPingMessage()
                }, 0, 10000)
            }

            nextListener?.onOpen(webSocket, response)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            val jsonObject = JSONObject(text)
            // A message without a "type" key yields the empty default and lands in else. That is
            // how bare candidate objects reach receiveCandidate.
            when (jsonObject.optString("type")) {
                "id" -> {
                    LogUtils.dTag("WebRtc", "WebSocket->id", jsonObject)
                    memberId = jsonObject.optString("message")
                }

                "offer" -> {
                    // The whole message is passed on: receiveOffer reads "type" and "sdp" from its
                    // top level, so the offer arrives with type "offer" beside its sdp.
                    receiveOffer(jsonObject)
                }

                "answer" -> {
                    LogUtils.dTag("WebRtc", "WebSocket->answer", jsonObject)
                    receiveAnswer(jsonObject)
                }

                "num" -> {
                    LogUtils.dTag("WebRtc", "WebSocket->num", jsonObject)
                }

                "leave" -> {

                }

                "overload" -> {

                }

                else -> {
                    LogUtils.dTag("WebRtc", "WebSocket-else", jsonObject)
                    receiveCandidate(jsonObject)
                }
            }

            // Every text message, including "leave", "overload" and "num", which the base code
            // does not act on, reaches nextListener after the dispatch above.
            nextListener?.onMessage(webSocket, text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)

            nextListener?.onMessage(webSocket, bytes)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            // The timer is cancelled in onClosing, onClosed and onFailure, so the ping stops on an
            // orderly close and on a failure alike.
            pingTimer?.let { it.cancel() }
            pingTimer = null

            nextListener?.onClosing(webSocket, code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            pingTimer?.let { it.cancel() }
            pingTimer = null

            nextListener?.onClosed(webSocket, code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            LogUtils.e("WebRtc", "WebSocket->onFailure:${t.stackTraceToString()}")
            pingTimer?.let { it.cancel() }
            pingTimer = null
            nextListener?.onFailure(webSocket, t, response)
        }
    }

    /**
     * These constraints are passed only to createAnswer in receiveOffer. Mandatory entries ask for
     * both audio and video to be received, and the optional ones carry codec and bitrate hints.
     */
    private fun getMediaConstraints() = MediaConstraints().apply {
        mandatory.addAll(mutableListOf<MediaConstraints.KeyValuePair>().apply {
            this += KeyValuePair("OfferToReceiveAudio", true.toString())
            this += KeyValuePair("OfferToReceiveVideo", true.toString())
            this += KeyValuePair("googDscp", true.toString())
            this += KeyValuePair("googCpuOveruseDetection", true.toString())
            this += KeyValuePair("DtlsSrtpKeyAgreement", true.toString())
            this += KeyValuePair("googVideoH264Enabled",true.toString())
        })

        optional.addAll(mutableListOf<MediaConstraints.KeyValuePair>().apply {
            this += KeyValuePair("RtpDataChannels", true.toString())

            this += KeyValuePair("googPreferredVideoCodec", "H264")
            this += KeyValuePair("googVideoBitrate", "2000") // 目标码率 (kbps)
            this += KeyValuePair("googVideoMinBitrate", "500") // 最小码率
        })
    }

    /**
     * The ICE server list holds STUN entries and one TURN entry. Unified Plan makes remote media
     * arrive through onTrack, continual gathering lets onIceCandidate keep firing after the first
     * round, and a pool size of 0 gathers nothing before a description is set.
     */
    private fun getRTCConfiguration() = PeerConnection.RTCConfiguration(
        arrayListOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
            PeerConnection.IceServer.builder("stun:203.0.113.10:18084").createIceServer(),
            PeerConnection.IceServer.builder("turn:203.0.113.10:18084")
                .setUsername("<TURN_USERNAME>")
                .setPassword("<TURN_PASSWORD>")
                .createIceServer()
        )
    ).apply {
        enableCpuOveruseDetection = true
        sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        iceCandidatePoolSize = 0
    }

    /**
     * PeerConnection事件回调
     */
    private fun getPeerConnectionObserver(context: Context) = object : PeerConnection.Observer {
        //网络协商中被调用
        override fun onIceCandidate(iceCandidate: IceCandidate) {
            // Builds {"memberId":…, "candidate":{candidate, sdpMid, sdpMLineIndex,
            // usernameFragment}}, with the candidate data nested under "candidate".
            val jsonObject = JSONObject()
            jsonObject.put("memberId", memberId)

            val candidate = JSONObject()
            candidate.put("candidate", iceCandidate.sdp)
            candidate.put("sdpMid", iceCandidate.sdpMid)
            candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex)
            // The ufrag is cut from the candidate line. For "... generation 0 ufrag AbCd
            // network-id 1", split("ufrag ")[1] gives "AbCd network-id 1", and split("
            // network")[0] then gives "AbCd".
            candidate.put("usernameFragment", iceCandidate.sdp.split("ufrag ")[1].split(" network")[0])

            jsonObject.put("candidate", candidate)

            webSocket?.send(jsonObject.toString())
            LogUtils.dTag("WebRtc", "onIceCandidate", jsonObject.toString(2))
        }

        //开启传输时被调用
        override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
            LogUtils.dTag("WebRtc", "createPeerConnection->onAddTrack", ("mediaStreams:" + mediaStreams.size))
        }

        //已废弃,上面的方法代替
        override fun onAddStream(mediaStream: MediaStream) {
            mediaStream.videoTracks.forEach { videoTrack ->
                LogUtils.dTag("WebRtc", "createPeerConnection->onAddStream", "kind:" + videoTrack.kind(), "track:${videoTrack.state()}")
            }
        }

        //已废弃,上面的方法代替
        override fun onRemoveStream(mediaStream: MediaStream) {
            mediaStream.videoTracks.forEach { videoTrack ->
                LogUtils.dTag("WebRtc", "createPeerConnection->onRemoveStream", "kind:" + videoTrack.kind(), "track:${videoTrack.state()}")
            }
        }

        override fun onTrack(transceiver: RtpTransceiver?) {
            // Only video tracks are published; audio tracks are logged and nothing more. A kind of
            // "video" is what the cast to VideoTrack relies on.
            val track = transceiver?.receiver?.track()
            if (track != null) {
                LogUtils.dTag("WebRtc", "createPeerConnection->onTrack", "mid:${transceiver.mid}", "kind:${track.kind()}", "state:${track.state()}","direction:${transceiver.direction?.toString()}")
                if (track.kind() == "video") {
                    // emit suspends, so it runs in a coroutine on viewModelScope rather than on
                    // the WebRTC callback thread.
                    viewModelScope.launch {
                        _remoteVideoTrackFlow.emit(track as VideoTrack)
                    }
                }
            }
        }

        //改变IceConnection状态
        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
            LogUtils.dTag("WebRtc", "ICE状态: ${iceConnectionState.name}")
            // Only DISCONNECTED triggers restartIce; FAILED, CLOSED and every other state are only
            // logged.
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                LogUtils.wTag("WebRtc", "ICE连接断开，尝试重启...")
                peerConnection?.restartIce()
            }
        }

        //改变信令状态
        override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
            LogUtils.dTag("WebRtc", "createPeerConnection->onSignalingChange:$signalingState")
        }

        //IceConnection接收到变化
        override fun onIceConnectionReceivingChange(receiving: Boolean) {
            LogUtils.dTag("WebRtc", "createPeerConnection->onIceConnectionReceivingChange:$receiving")
        }

        //改变IceGathering
        override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
            LogUtils.dTag("WebRtc", "createPeerConnection->onIceGatheringChange:$iceGatheringState")
        }

        //移除IceCandidate时被调用,这个类可检测到改变
        override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
            LogUtils.dTag("WebRtc", "createPeerConnection->onIceCandidatesRemoved:${iceCandidates}")
        }

        //开启传输时被调用
        override fun onDataChannel(dataChannel: DataChannel) {
            LogUtils.dTag("WebRtc", "createPeerConnection->onDataChannel:${dataChannel}")
        }

        //修改的时候被调用
        override fun onRenegotiationNeeded() {
            LogUtils.dTag("WebRtc", "createPeerConnection->onRenegotiationNeeded")
        }
    }


    // 接受远端发来的Offer
    // 更新远端Description
    // 创建本地Description
    // 发送本地Description
    @Synchronized
    fun receiveOffer(offerJson: JSONObject) {
        // The lock covers only the synchronous start. setRemoteDescription returns at once, and
        // the chained observers run later on WebRTC's thread, outside this lock.
        val type = offerJson.optString("type")
        val sdp = offerJson.optString("sdp")
        // The chain is: remote offer set, then onSetSuccess calls createAnswer, then
        // onCreateSuccess sets that answer as the local description, then onSetSuccess sends
        // {"memberId":…, "description":{"type":"answer","sdp":…}}. The createAnswer observer gets
        // an empty onSetSuccess because that observer only receives create callbacks. A failure at
        // any step is logged, and the remaining steps do not run.
        setRemoteDescriptionImpl(type, sdp, getSdpObserverImpl(onSetSuccess = {
            peerConnection?.createAnswer(getSdpObserverImpl(onCreateSuccess = { sessionDescription ->
                val type = sessionDescription.type.canonicalForm()
                val sdp = sessionDescription.description
                setLocalDescriptionImpl(type, sdp, getSdpObserverImpl(onSetSuccess = {
                    val jsonObject = JSONObject()
                    jsonObject.put("memberId", memberId)

                    val description = JSONObject()
                    description.put("type", sessionDescription.type.canonicalForm())
                    description.put("sdp", sessionDescription.description)
                    jsonObject.put("description", description)

                    LogUtils.dTag("WebRtc", "receiveOffer接收Offer及发送Answer")
                    Log.d("WebRtc", "receiveOffer\n" + offerJson.optString("sdp"))
                    Log.d("WebRtc", "sendAnswer\n" + sdp)

                    webSocket?.send(jsonObject.toString())
                }))
            }, onSetSuccess = {}), getMediaConstraints())
        }))
    }

    // 更新远端Description
    @Synchronized
    fun receiveAnswer(jsonObject: JSONObject) {
        // The answer is applied as the remote description and nothing is sent back. A failure only
        // shows up in the observer's log.
        jsonObject.let { json ->
            val type = json.optString("type")
            val sdp = json.optString("sdp")
            setRemoteDescriptionImpl(type, sdp, getSdpObserverImpl(onSetSuccess = {}))
        }
    }

    @Synchronized
    fun receiveCandidate(jsonObject: JSONObject) {
        // The keys are read flat from the top level. Both candidate and sdpMid must be non-empty;
        // a missing sdpMLineIndex becomes 0 through optInt.
        if (jsonObject.optString("candidate").isEmpty() || jsonObject.optString("sdpMid").isEmpty()) {
            // 过滤掉空的或无效的 Candidate
            return
        }

        // A candidate that arrives before the connection exists is dropped, not queued.
        peerConnection ?: run {
            LogUtils.wTag("WebRtc", "Reject candidate: PeerConnection is null")
            return
        }

        val candidateStr = jsonObject.optString("candidate")
        // The end-of-candidates marker is logged and skipped, never passed to addIceCandidate.
        if (candidateStr.contains("end-of-candidates")) {
            LogUtils.dTag("WebRtc", "Received end-of-candidates marker")
            return
        }

        val candidateAdded = IceCandidate(
            jsonObject.optString("sdpMid"),
            jsonObject.optInt("sdpMLineIndex"),
            candidateStr
        ).run {
            // candidateAdded holds the Boolean result of addIceCandidate, or null, not the
            // candidate itself.
            peerConnection?.addIceCandidate(this)
        }
        LogUtils.dTag("WebRtc", "addIceCandidate:$candidateAdded", "sdpMid:" + jsonObject.optString("sdpMid") + " sdpMLineIndex:" + jsonObject.optInt("sdpMLineIndex"), "candidate:$candidateStr")
    }

    /**
     * The type string is mapped with fromCanonicalForm, for example "answer" to Type.ANSWER. The
     * call is skipped when there is no connection.
     */
    private fun setLocalDescriptionImpl(type: String, sdp: String, sdpObserver: SdpObserver) {
        peerConnection?.setLocalDescription(
            sdpObserver,
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(type),
                sdp
            )
        )
    }

    /**
     * This follows the same mapping as setLocalDescriptionImpl, for example "offer" to Type.OFFER,
     * but applies the result to the remote side.
     */
    private fun setRemoteDescriptionImpl(type: String, sdp: String, sdpObserver: SdpObserver) {
        peerConnection?.setRemoteDescription(
            sdpObserver,
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(type),
                sdp
            )
        )
    }

    /**
     * Only onSetSuccess must be supplied. Failures are logged and then handed to handlers that do
     * nothing by default, so a failed step stops a chain with only the log to show for it.
     */
    private fun getSdpObserverImpl(
        onCreateSuccess: (SessionDescription) -> Unit = {},
        onCreateFailure: (String) -> Unit = {},
        onSetFailure: (String) -> Unit = {},
        onSetSuccess: () -> Unit
    ) = object : SdpObserver {
        override fun onCreateSuccess(sessionDescription: SessionDescription) {
            onCreateSuccess.invoke(sessionDescription)
        }

        override fun onCreateFailure(error: String) {
            LogUtils.e("WebRtc", "getSdpObserverImpl->onCreateFailure:${error}")
            onCreateFailure.invoke(error)
        }

        override fun onSetFailure(error: String) {
            LogUtils.e("WebRtc", "getSdpObserverImpl->onSetFailure:${error}")
            onSetFailure.invoke(error)
        }

        override fun onSetSuccess() = onSetSuccess.invoke()
    }

    private fun peerConnectionLogger() = object : Loggable {
        // Each native severity maps to the matching Log level; LS_VERBOSE, LS_NONE and anything
        // else go to debug.
        override fun onLogMessage(message: String, severity: Logging.Severity, label: String) {
            when (severity) {
                Logging.Severity.LS_VERBOSE -> Log.d("WebRtc", "[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_INFO -> Log.i("WebRtc", "[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_WARNING -> Log.w("WebRtc", "[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_ERROR -> Log.e("WebRtc", "[onLogMessage] label: $label, message: $message")
                Logging.Severity.LS_NONE -> Log.d("WebRtc", "[onLogMessage] label: $label, message: $message")
                else -> Log.d("WebRtc", "[onLogMessage] label: $label, message: $message")
            }
        }
    }

    open fun sendPingMessage() {
        // This runs every 10 s on the listener's Timer thread. The logged value is send's Boolean
        // result, or null when there is no socket.
        LogUtils.dTag("WebRtc", "webSocketSend:" + webSocket?.send("{\"type\":\"ping\",\"message\":\"keeplive\"}"), "{\"type\":\"ping\",\"message\":\"keeplive\"}")
    }

    override fun onCleared() {
        // The connection and factory, whose codecs use eglBase's context, are disposed before
        // eglBase is released below.
        closeWebSocketConnection()
        // Accessing eglBase here creates the EglBase if it was never used, only to release it.
        eglBase.release()
        super.onCleared()
    }

    /**
     * The default is empty; createPeerConnection calls it once the new connection is assigned.
     */
    open fun refreshDeviceState() {
    }

    /**
     * The base class has empty bodies, so a subclass overrides only the events it needs. onFrame
     * is an extra method here, not one of the RendererEvents overrides.
     */
    open class RendererEventsImpl : RendererCommon.RendererEvents {
        override fun onFirstFrameRendered() {}

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {}

        fun onFrame(videoFrame: VideoFrame) {}
    }
}
