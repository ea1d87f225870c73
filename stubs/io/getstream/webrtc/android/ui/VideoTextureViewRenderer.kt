// Stand-in for VideoTextureViewRenderer of stream-webrtc-android-ui, not the real library; it uses
// the real org.webrtc types. It cannot draw: there is no native WebRTC/EGL library on this JVM, so
// the shared EGL context is not used and frames are not rendered. As a VideoSink it remembers the
// size and rotation of the frames it receives and reports changes through
// RendererEvents.onFrameResolutionChanged; onFirstFrameRendered is never called since nothing is
// drawn. Frames are not retained, so there is nothing to release.
package io.getstream.webrtc.android.ui

import android.content.Context
import android.view.TextureView
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

open class VideoTextureViewRenderer(context: Context) : TextureView(context), VideoSink {
    private var rendererEvents: RendererCommon.RendererEvents? = null
    private var frameWidth = 0
    private var frameHeight = 0
    private var frameRotation = 0

    fun init(sharedContext: EglBase.Context, rendererEvents: RendererCommon.RendererEvents) {
        this.rendererEvents = rendererEvents
    }

    override fun onFrame(videoFrame: VideoFrame) {
        val width = videoFrame.rotatedWidth
        val height = videoFrame.rotatedHeight
        val rotation = videoFrame.rotation
        if (width != frameWidth || height != frameHeight || rotation != frameRotation) {
            frameWidth = width
            frameHeight = height
            frameRotation = rotation
            rendererEvents?.onFrameResolutionChanged(videoFrame.buffer.width, videoFrame.buffer.height, rotation)
        }
    }
}
