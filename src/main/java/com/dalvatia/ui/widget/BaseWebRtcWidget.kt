package com.dalvatia.ui.widget

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.dalvatia.ui.widget.BaseWebRtcInterface.RendererEventsImpl
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.VideoFrame
import org.webrtc.VideoTrack

/**
 * This is the composable that is responsible for rendering the remote video and audio session.
 *
 * [webSocketUrl] The url of the webSocket.
 * [impl] The base webRtc interface to provide base operation function: [impl] and webRtc base util functions.
 * [rendererEvents] This is the renderer event listener to dispatch the event callback.
 * [audioOnly] Only play audio.
 */
@Composable
fun BaseWebRtcWidget(
    webSocketUrl: String,
    impl: BaseWebRtcInterface,
    rendererEvents: RendererEventsImpl = RendererEventsImpl(),
    audioOnly: Boolean = false
) {
    val context = LocalContext.current

    val audioEnabled = rendererEvents.isAudioEnabled.collectAsState()
    val remoteVideoTrack by BaseWebRtcInterface.remoteVideoTrackFlow.collectAsState(null)
    val remoteAudioTrack by BaseWebRtcInterface.remoteAudioTrackFlow.collectAsState(null)
    // Copied into plain vals so the delegated values can be smart-cast in the null checks below.
    val videoTrack = remoteVideoTrack
    val audioTrack = remoteAudioTrack

    // Keyed on Unit, so the socket is created once per entry into composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        impl.createWebSocket(context, webSocketUrl)
    }

    //Compose will render the video track.
    if (!audioOnly) {
        videoTrack?.let { track ->
            val eglBaseContext = BaseWebRtcInterface.eglBase?.eglBaseContext ?: return@let
            VideoRenderer(track, eglBaseContext, rendererEvents, Modifier.fillMaxSize())
        }
    }

    // Re-run when the audio track or the enabled flag changes; the old track is muted on
    // dispose so it stops playing after being replaced or removed. Audio plays with or without
    // the video.
    DisposableEffect(audioTrack, audioEnabled.value) {
        audioTrack?.setEnabled(audioEnabled.value)
        audioTrack?.let { rendererEvents.onAudioTrack(it) }
        onDispose {
            audioTrack?.setEnabled(false)
        }
    }
}

/**
 * [track] This is the video track that will be rendered by WebRTC renderer.
 * [eglContext] This is the eglContext that will be used by this WebRTC renderer as the shared context.
 * [rendererEvents] This is the renderer event listener to dispatch the event callback.
 * [modifier] The modifier used to manipulate the [VideoTextureViewRenderer] view, which is added in the
 * [AndroidView].
 */
@Composable
private fun VideoRenderer(
    track: VideoTrack,
    eglContext: EglBase.Context,
    rendererEvents: RendererEventsImpl,
    modifier: Modifier
) {
    val trackState = remember { mutableStateOf<VideoTrack?>(null) }
    val viewState = remember { mutableStateOf<VideoTextureViewRenderer?>(null) }

    // Keyed on the track, so when the track changes or the renderer leaves composition, the
    // current sink is detached from whichever track trackState still holds.
    DisposableEffect(track) {
        onDispose {
            cleanTrack(viewState.value, trackState)
        }
    }
    AndroidView(
        factory = { ctx ->
            object : VideoTextureViewRenderer(ctx) {
                // Each frame goes to the view first, then is passed to the listener.
                override fun onFrame(videoFrame: VideoFrame) {
                    super.onFrame(videoFrame)
                    rendererEvents.onVideoFrame(videoFrame)
                }
            }.apply {
                init(eglContext, rendererEvents)
                setupVideo(trackState, track, this)
                viewState.value = this
            }
        }, modifier = modifier, update = { v -> setupVideo(trackState, track, v) })
}

@SuppressLint("ComposableNaming")
private fun cleanTrack(
    view: VideoTextureViewRenderer?,
    trackState: MutableState<VideoTrack?>,
) {
    // With no view yet there is no sink to remove, but the stored track is still cleared.
    view?.let {
        trackState.value?.removeSink(it)
    }
    trackState.value = null
}

@SuppressLint("ComposableNaming")
private fun setupVideo(
    trackState: MutableState<VideoTrack?>,
    track: VideoTrack,
    renderer: VideoTextureViewRenderer
) {
    // Returning early when the same track is already attached keeps a recomposition from removing
    // and re-adding the sink, so frames keep flowing without a gap.
    if (trackState.value == track) return
    // The old track must drop this renderer as a sink before the new one is added, or both tracks
    // would draw into the same view.
    cleanTrack(renderer, trackState)
    trackState.value = track
    track.addSink(renderer)
}
