package app.call

import app.observable.ObservableValue
import app.permissions.RuntimePermission
import calling.CallRequest

/**
 * The audio and video of one call: joins it, turns the microphone and camera on and off, and
 * tells when the other side hangs up.
 */
internal interface VideoController {

    /**
     * The uid of the other side each time it leaves the call.
     */
    val events: CallEvents<Int>

    /**
     * Joins the call; exactly one of the callbacks runs, on the main thread. Permissions not held
     * go to onMissingPermissions and nothing is joined.
     */
    fun startCall(
        request: CallRequest,
        onStarted: () -> Unit,
        onFailed: () -> Unit,
        onMissingPermissions: (List<RuntimePermission>) -> Unit
    )

    /**
     * Turns the microphone on or off; false when the call has not been joined.
     */
    fun setAudio(enabled: Boolean): Boolean

    /**
     * Turns the camera on or off; false when the call has not been joined or the change was
     * refused.
     */
    fun setVideo(enabled: Boolean): Boolean

    /**
     * A change of the camera asked for by the user; false when it cannot be made now.
     */
    fun toggleVideo(enabled: Boolean): Boolean

    /**
     * Swaps between the front and back camera.
     */
    fun switchCamera()

    /**
     * Observers hear a change only after it has been applied.
     */
    fun audioStateHolder(): ObservableValue<Boolean>

    /**
     * Same as audioStateHolder, for the camera.
     */
    fun videoStateHolder(): ObservableValue<Boolean>

    /**
     * Leaves the call and frees the camera and microphone.
     */
    fun destroy()
}
