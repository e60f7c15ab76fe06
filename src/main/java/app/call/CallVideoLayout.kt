/*
 * Runs a call on the Agora engine, with the local camera in one container and the remote video in
 * the other. startCall first checks the camera and microphone permissions, then reads the Agora
 * app id from the refreshed config, and only then does join subscribe to the join events, create
 * the engine and enter the channel. EngineEvents posts each engine callback to the main thread,
 * assigning join uids to localEvents and remoteEvents and emitting departures through events.
 * destroy tears everything down, and the destroyed flag stops late posts and a late config answer
 * from acting.
 */
package app.call

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCaller
import androidx.core.content.ContextCompat
import app.di2.AppComponent
import app.logging.Logger
import app.observable.ObservableValue
import app.permissions.RuntimePermission
import app.state2.EventSource
import calling.CallRequest
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

/**
 * The call on the Agora engine: this device's camera in [localContainer], the other side in
 * [remoteContainer]. The engine reports on its own thread; each report is passed on on the main
 * thread, this side's join (its uid) to [localEvents] and the other side's join (its uid) to
 * [remoteEvents], where the videos are laid out.
 */
internal class CallVideoLayout(
    private val localContainer: ViewGroup,
    private val remoteContainer: ViewGroup,
    private val localEvents: EventSource<Int>,
    private val remoteEvents: EventSource<Int>,
    private val logger: Logger
) : VideoController {

    /**
     * Each uid is emitted after that user's video has already been removed from remoteContainer.
     */
    override val events = CallEvents<Int>()

    /**
     * Both start true and change only after the engine accepts a mute or camera change.
     */
    private val audioState = ObservableValue(true)
    private val videoState = ObservableValue(true)
    private val mainThread = Handler(Looper.getMainLooper())
    private val subscriptions = ArrayList<() -> Unit>()

    /**
     * engine is set only once the engine has been created, joined turns true on this side's join
     * report, and destroyed is never cleared.
     */
    private var engine: RtcEngine? = null
    private var joined = false
    private var destroyed = false

    override fun startCall(
        request: CallRequest,
        onStarted: () -> Unit,
        onFailed: () -> Unit,
        onMissingPermissions: (List<RuntimePermission>) -> Unit
    ) {
        val context = localContainer.context
        // Kept in the order of labels, so the request asks for the camera before the microphone.
        val missing = labels.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) {
            // With no screen able to ask for permissions, the call fails instead of asking.
            val caller = context.resultCaller()
            if (caller == null) {
                logger.error("Missing permissions $missing, and no screen to ask for them")
                onFailed()
            } else {
                onMissingPermissions(missing.map { RuntimePermission(context, caller, it) })
            }
            return
        }
        // The Agora project is the one named in the client config the server sent.
        AppComponent.framework.state.profileFlow.refresh { config ->
            val appId = config?.agoraId
            // The config may arrive after destroy; in that case nothing is joined and no callback
            // runs.
            if (destroyed) {
                return@refresh
            }
            if (appId.isNullOrBlank()) {
                logger.error("No Agora app id in the client config")
                onFailed()
                return@refresh
            }
            join(context, appId, request, onStarted, onFailed)
        }
    }

    private fun join(
        context: Context,
        appId: String,
        request: CallRequest,
        onStarted: () -> Unit,
        onFailed: () -> Unit
    ) {
        // The removers are kept so that destroy can unsubscribe; they are added before the engine
        // exists, so the first posted reports find their observers.
        subscriptions += localEvents.observe { uid ->
            logger.info("Joined channel ${request.channel} as $uid")
            joined = true
            onStarted()
        }
        subscriptions += remoteEvents.observe { uid ->
            logger.info("User $uid joined the call with ${request.callerName}")
            showRemote(uid)
        }
        val handler = EngineEvents(onFailed)
        // If create throws, onFailed runs and no engine is kept, but the subscriptions stay until
        // destroy.
        val rtcEngine = try {
            RtcEngine.create(context, appId, handler)
        } catch (e: Exception) {
            logger.logException(e)
            onFailed()
            return
        }
        engine = rtcEngine
        // Video is switched on only for video calls, though the local renderer is set up either
        // way.
        if (request.isVideo) {
            rtcEngine.enableVideo()
        }
        val localView = RtcEngine.CreateRendererView(context)
        localContainer.removeAllViews()
        localContainer.addView(localView)
        rtcEngine.setupLocalVideo(VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        // Joining with uid 0 lets the engine pick this side's uid, which comes back through
        // onJoinChannelSuccess.
        val result = rtcEngine.joinChannel(request.token, request.channel, null, 0)
        // A nonzero result means failure; the engine stays in place so that destroy can release
        // it.
        if (result != 0) {
            logger.error("Joining channel ${request.channel} failed: $result")
            onFailed()
        }
    }

    /**
     * Each new remote user replaces the view before it, so only the latest one to join is shown.
     */
    private fun showRemote(uid: Int) {
        val rtcEngine = engine ?: return
        val remoteView = RtcEngine.CreateRendererView(remoteContainer.context)
        remoteContainer.removeAllViews()
        remoteContainer.addView(remoteView)
        rtcEngine.setupRemoteVideo(VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
    }

    /**
     * The container is cleared even when uid is not the user it shows.
     */
    private fun hideRemote(uid: Int) {
        engine?.setupRemoteVideo(VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid))
        remoteContainer.removeAllViews()
    }

    override fun setAudio(enabled: Boolean): Boolean {
        val rtcEngine = engine
        // The engine takes the mute flag, the inverse of enabled: setAudio(false) calls
        // muteLocalAudioStream(true), and 0 from it means success.
        if (!joined || rtcEngine == null || rtcEngine.muteLocalAudioStream(!enabled) != 0) {
            return false
        }
        audioState.setValue(enabled)
        return true
    }

    override fun setVideo(enabled: Boolean): Boolean {
        val rtcEngine = engine
        if (!joined || rtcEngine == null || rtcEngine.enableLocalVideo(enabled) != 0) {
            return false
        }
        videoState.setValue(enabled)
        return true
    }

    /**
     * A change asked for by the user follows the same rules as setVideo.
     */
    override fun toggleVideo(enabled: Boolean): Boolean = setVideo(enabled)

    override fun switchCamera() {
        engine?.switchCamera()
    }

    override fun audioStateHolder() = audioState

    override fun videoStateHolder() = videoState

    override fun destroy() {
        // Set first, so reports already posted to the main thread are dropped.
        destroyed = true
        subscriptions.forEach { it() }
        subscriptions.clear()
        engine?.let {
            // Leaves the channel before destroying the engine, which is released through the
            // static RtcEngine.destroy.
            it.leaveChannel()
            RtcEngine.destroy()
        }
        engine = null
        joined = false
        localContainer.removeAllViews()
        remoteContainer.removeAllViews()
    }

    /**
     * Hands the engine's reports to the main thread; nothing arrives after [destroy].
     */
    private inner class EngineEvents(private val onFailed: () -> Unit) : IRtcEngineEventHandler() {

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            onMain { localEvents.assign(uid) }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            onMain { remoteEvents.assign(uid) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            onMain {
                logger.info("User $uid left the call ($reason)")
                hideRemote(uid)
                events.emit(uid)
            }
        }

        override fun onError(err: Int) {
            onMain {
                logger.error("Video engine error $err")
                // Only a call not yet started fails; later errors leave it to the engine to recover.
                if (!joined) {
                    onFailed()
                }
            }
        }

        /**
         * Every engine callback comes through here, so no action runs after destroy.
         */
        private fun onMain(action: () -> Unit) {
            mainThread.post {
                if (!destroyed) {
                    action()
                }
            }
        }
    }

    companion object {
        /**
         * The permissions a call needs, in the order they are asked for.
         */
        val labels = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        /**
         * Walks down the ContextWrapper chain: a theme wrapper around an activity yields that
         * activity, and an application context yields null.
         */
        private fun Context.resultCaller(): ActivityResultCaller? {
            var current: Context? = this
            while (current != null) {
                if (current is ActivityResultCaller) {
                    return current
                }
                current = (current as? ContextWrapper)?.baseContext
            }
            return null
        }
    }
}
