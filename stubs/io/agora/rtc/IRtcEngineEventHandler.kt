// Stand-in for the Agora RTC SDK's event handler (io.agora.rtc, not served): the callbacks the stand-in engine makes.
package io.agora.rtc

/**
 * Receives what happens on the engine's channel. Every callback is made on the engine's own
 * thread, never on the caller's stack.
 */
abstract class IRtcEngineEventHandler {

    /** This device has joined [channel] as [uid]. */
    open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}

    /** A remote user is in the channel: one that joins, or one already there when this device joins. */
    open fun onUserJoined(uid: Int, elapsed: Int) {}

    /** A remote user left the channel; [reason] is [Constants.USER_OFFLINE_QUIT] or [Constants.USER_OFFLINE_DROPPED]. */
    open fun onUserOffline(uid: Int, reason: Int) {}

    /** The engine failed; [err] is one of the `ERR_` codes of [Constants]. */
    open fun onError(err: Int) {}
}
