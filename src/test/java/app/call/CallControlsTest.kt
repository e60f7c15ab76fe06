package app.call

import android.Manifest
import android.app.Activity
import android.view.View
import app.components.call.CallActivity
import app.di2.AppComponent
import call.incoming.IncomingCallFragment
import io.agora.rtc.RtcEngine
import love.magicmirror.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A call from another user opens the incoming call screen over the app, which reports it ringing;
 * accepting joins it. In an answered call the microphone and camera are switched off (and kept off
 * for the next call), the camera is switched, and hanging up ends the call for both; without the
 * camera the call ends at once.
 */
@RunWith(RobolectricTestRunner::class)
class CallControlsTest : WithBackend() {

    /**
     * Signs a user in on the main screen, then another user, Bob, starts a video call to them;
     * returns the call's id and the incoming call screen, once it offers to accept.
     */
    private fun receiveCallFromBob(): Pair<String, Activity> {
        // The call media fakes are set up before any call screen can open.
        AppRun.prepareCallMedia()
        val me = Account(backend, "Alice")
        AppRun.signIn(me)
        // Bob starts the call only once the app is connected, so the incoming call can reach it.
        AppRun.await { backend.state.isConnected(me.id) }
        val bob = Account(backend, "Bob", avatar = false)
        val callId = (bob.call("v1/chat/start_call", "user_id" to me.id, "call_type" to "video") as JSONObject).getString("id")
        var screen: Activity? = null
        // The followed screen may appear before its accept button exists, so each poll keeps the
        // newest screen and waits for the button.
        AppRun.await { AppRun.follow()?.let { screen = it }; screen?.findViewById<View>(R.id.accept) != null }
        return callId to screen!!
    }

    /**
     * getValue throws if the backend has no call with this id.
     */
    private fun callState(callId: String) = synchronized(backend.state.lock) { backend.state.calls.getValue(callId).state }

    @Test
    fun incomingCallIsShownAndAccepted() {
        // Permissions are granted up front, so accepting joins without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (callId, call) = receiveCallFromBob()
        AppRun.await { AppRun.texts(call).contains("Incoming video call from Bob") }
        assertEquals(CallActivity::class.java, call.javaClass)
        assertTrue(AppRun.fragments(call).contains(IncomingCallFragment::class.java.name))
        // The incoming screen itself reports the call ringing to the server.
        AppRun.await { callState(callId) == "ringing" }

        AppRun.click(call.findViewById(R.id.accept)!!)
        AppRun.await { AppRun.fragments(call).contains(CallFragment::class.java.name) }
        AppRun.await { callState(callId) == "active" }
    }

    @Test
    fun muteCameraOffSwitchAndHangUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (callId, call) = receiveCallFromBob()
        AppRun.click(call.findViewById(R.id.accept)!!)
        AppRun.await { call.findViewById<View>(R.id.audio_enabled)?.visibility == View.VISIBLE }

        // Switching both off swaps each button for its "disabled" counterpart.
        AppRun.click(call.findViewById(R.id.audio_enabled)!!)
        AppRun.click(call.findViewById(R.id.video_enabled)!!)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.audio_disabled)!!.visibility)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.video_disabled)!!.visibility)
        // The choices are stored in local settings, so the next call starts with microphone and
        // camera off as well.
        var settings: settings.LocalSettings? = null
        AppComponent.framework.stores.localSettings().observe { settings = it }
        assertEquals(false, settings?.localAudioInCalls)
        assertEquals(false, settings?.localVideoInCalls)
        val engine = RtcEngine.create(call, "-", null)
        // The call starts on the front camera; switch_camera flips it.
        assertTrue(engine.frontCamera)
        AppRun.click(call.findViewById(R.id.switch_camera)!!)
        assertFalse(engine.frontCamera)

        AppRun.click(call.findViewById(R.id.end_click)!!)
        AppRun.await { callState(callId) == "ended" }
        // Hanging up also finishes the call screen.
        AppRun.await { call.isFinishing }
        assertTrue(call.isFinishing)
    }

    @Test
    fun deniedCameraEndsTheCall() {
        // Both permissions are denied, so accepting has to ask for them at runtime.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (callId, call) = receiveCallFromBob()
        AppRun.click(call.findViewById(R.id.accept)!!)
        AppRun.await { shadowOf(call).lastRequestedPermission != null }

        val asked = shadowOf(call).lastRequestedPermission
        // Answers the runtime request as the system would on refusal: -1 is
        // PackageManager.PERMISSION_DENIED, given for every permission asked.
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        // Without the camera the call ends on the server and the screen closes.
        AppRun.await { callState(callId) == "ended" }
        AppRun.await { call.isFinishing }
    }
}
