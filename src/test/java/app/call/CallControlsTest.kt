package app.call

import android.Manifest
import android.app.Activity
import android.view.View
import app.di2.AppComponent
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import love.magicmirror.R
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRun

/**
 * In an answered call the microphone and camera are switched off (and kept off for the next
 * call), the camera is switched, and hanging up ends the call for both; without the camera the
 * call ends at once.
 */
@RunWith(RobolectricTestRunner::class)
class CallControlsTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun muteCameraOffSwitchAndHangUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val alice = ChatRun.userId(backend, "alice@example.com")
        ChatRun.waitFor { backend.state.isConnected(alice) }
        val bob = Peer(backend, "bob@example.com", "Bob")
        val callId = (bob.call("v1/chat/start_call", "user_id" to alice, "call_type" to "video") as JSONObject).getString("id")
        var screen: Activity? = null
        ChatRun.waitFor { ChatRun.follow()?.let { screen = it }; screen?.findViewById<View>(R.id.accept) != null }
        val call = screen!!
        ChatRun.click(call.findViewById(R.id.accept)!!)
        ChatRun.waitFor { call.findViewById<View>(R.id.audio_enabled)?.visibility == View.VISIBLE }

        ChatRun.click(call.findViewById(R.id.audio_enabled)!!)
        ChatRun.click(call.findViewById(R.id.video_enabled)!!)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.audio_disabled)!!.visibility)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.video_disabled)!!.visibility)
        var settings: settings.LocalSettings? = null
        AppComponent.framework.stores.localSettings().observe { settings = it }
        assertEquals(false, settings?.localAudioInCalls)
        assertEquals(false, settings?.localVideoInCalls)
        ChatRun.click(call.findViewById(R.id.switch_camera)!!)

        ChatRun.click(call.findViewById(R.id.end_click)!!)
        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.calls.getValue(callId).state } == "ended" }
        ChatRun.waitFor { call.isFinishing }
        assertTrue(call.isFinishing)
    }

    @Test
    fun deniedCameraEndsTheCall() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ChatRun.signInAndLaunch("hank@example.com", "Hank")
        val hank = ChatRun.userId(backend, "hank@example.com")
        ChatRun.waitFor { backend.state.isConnected(hank) }
        val ivy = Peer(backend, "ivy@example.com", "Ivy")
        val callId = (ivy.call("v1/chat/start_call", "user_id" to hank, "call_type" to "video") as JSONObject).getString("id")
        var screen: Activity? = null
        ChatRun.waitFor { ChatRun.follow()?.let { screen = it }; screen?.findViewById<View>(R.id.accept) != null }
        val call = screen!!
        ChatRun.click(call.findViewById(R.id.accept)!!)
        ChatRun.waitFor { shadowOf(call).lastRequestedPermission != null }

        val asked = shadowOf(call).lastRequestedPermission
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.calls.getValue(callId).state } == "ended" }
        ChatRun.waitFor { call.isFinishing }
    }
}
