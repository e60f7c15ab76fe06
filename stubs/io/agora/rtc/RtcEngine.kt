// Stand-in for the Agora RTC video engine (io.agora.rtc, not served): a camera and microphone device and renderer views; joining a channel with the server's token, and the remote side joining and leaving as a test makes it.
package io.agora.rtc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import io.agora.rtc.video.VideoCanvas
import kotlin.random.Random

/**
 * One engine per process, as with Agora: [create] makes it, [destroy] ends it. The device is a
 * camera (front or back) and a microphone whose streams can be muted; what it shows goes to
 * the canvases set up with renderer views. There is no media network: the other side of a channel
 * is whoever a test puts there with [remoteJoin] and takes out with [remoteLeave]. Every event
 * reaches the handler on the main thread after the call that caused it has returned.
 */
class RtcEngine private constructor(private val handler: IRtcEngineEventHandler?) {
    /**
     * Events come on the main thread here; Agora's SDK calls its handler on its own thread, so UI
     * work there must switch threads.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    private var destroyed = false
    private var videoEnabled = false
    private var localVideoEnabled = true
    private var localAudioMuted = false
    /** Whether the front camera is the one in use. */
    var frontCamera = true
        private set
    private var localCanvas: VideoCanvas? = null
    private val remoteCanvases = HashMap<Int, VideoCanvas>()

    private var channel: String? = null

    fun enableVideo(): Int = ifCreated { videoEnabled = true }

    /** Shows this device's camera in the canvas's view, or in none when [canvas] is null. */
    fun setupLocalVideo(canvas: VideoCanvas?): Int = ifCreated { localCanvas = canvas }

    /** Shows the video of the canvas's uid in its view; a canvas without a view removes it. */
    fun setupRemoteVideo(canvas: VideoCanvas): Int = ifCreated {
        if (canvas.view == null) remoteCanvases.remove(canvas.uid) else remoteCanvases[canvas.uid] = canvas
    }

    /**
     * Joins [channelName] with the [token] the app's server issued for it, as [optionalUid] or,
     * when that is 0, as a uid the engine picks. The result says only whether the request was
     * taken; the join itself is reported to the handler, with the remote users already there.
     */
    fun joinChannel(token: String?, channelName: String?, optionalInfo: String?, optionalUid: Int): Int {
        if (destroyed) return -Constants.ERR_NOT_INITIALIZED
        if (channelName.isNullOrBlank() || channel != null) return -Constants.ERR_INVALID_ARGUMENT
        if (token.isNullOrBlank()) {
            post { onError(Constants.ERR_INVALID_TOKEN) }
            return 0
        }
        // Picks only positive uids; Agora's are unsigned 32-bit, so one can read as a negative
        // Int.
        val joined = if (optionalUid != 0) optionalUid else Random.nextInt(1, Int.MAX_VALUE)
        channel = channelName
        val present = synchronized(Companion) { Channels.members(channelName).toList() }
        post {
            onJoinChannelSuccess(channelName, joined, 0)
            present.forEach { onUserJoined(it, 0) }
        }
        return 0
    }

    /** Leaves the channel; the remote side stays in it. */
    fun leaveChannel(): Int = ifCreated {
        // Reports nothing here; Agora calls the handler's onLeaveChannel after leaving.
        channel = null
        remoteCanvases.clear()
    }

    fun muteLocalAudioStream(muted: Boolean): Int = ifCreated { localAudioMuted = muted }

    /** Turns the camera on or off; off, the other side gets no video from this device. */
    fun enableLocalVideo(enabled: Boolean): Int = ifCreated { localVideoEnabled = enabled }

    /** Changes between the front and the back camera. */
    fun switchCamera(): Int = ifCreated { frontCamera = !frontCamera }

    private fun ifCreated(action: () -> Unit): Int {
        if (destroyed) return -Constants.ERR_NOT_INITIALIZED
        action()
        return 0
    }

    private fun post(event: IRtcEngineEventHandler.() -> Unit) {
        val target = handler ?: return
        mainThread.post { if (!destroyed) target.event() }
    }

    private fun remoteJoined(channelName: String, remoteUid: Int) {
        if (channel == channelName) post { onUserJoined(remoteUid, 0) }
    }

    private fun remoteLeft(channelName: String, remoteUid: Int) {
        if (channel == channelName) post { onUserOffline(remoteUid, Constants.USER_OFFLINE_QUIT) }
    }

    /** Who is in each channel besides this device. */
    private object Channels {
        private val members = HashMap<String, MutableSet<Int>>()

        fun members(channel: String): MutableSet<Int> = members.getOrPut(channel) { LinkedHashSet() }
    }

    companion object {
        private var engine: RtcEngine? = null

        /**
         * Makes the engine for the Agora project [appId] (the id the app's server hands out),
         * or returns the one that exists.
         */
        @JvmStatic
        @Synchronized
        @Throws(Exception::class)
        fun create(context: Context, appId: String?, handler: IRtcEngineEventHandler?): RtcEngine {
            engine?.let { return it }
            if (appId.isNullOrBlank()) throw Exception("Failed to create the engine: invalid app id")
            return RtcEngine(handler).also { engine = it }
        }

        /** Ends the engine: it leaves its channel and makes no more calls to its handler. */
        @JvmStatic
        @Synchronized
        fun destroy() {
            engine?.let {
                it.leaveChannel()
                it.destroyed = true
            }
            engine = null
        }

        /** A view the engine can render a video into. */
        @JvmStatic
        fun CreateRendererView(context: Context): SurfaceView = SurfaceView(context)

        /** Puts a remote user [uid] into [channel]; an engine in it reports the user joining. */
        @JvmStatic
        @Synchronized
        fun remoteJoin(channel: String, uid: Int) {
            if (Channels.members(channel).add(uid)) engine?.remoteJoined(channel, uid)
        }

        /** Takes the remote user [uid] out of [channel]; an engine in it reports the user leaving. */
        @JvmStatic
        @Synchronized
        fun remoteLeave(channel: String, uid: Int) {
            if (Channels.members(channel).remove(uid)) engine?.remoteLeft(channel, uid)
        }
    }
}
