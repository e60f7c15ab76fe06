// Stand-in for the Agora RTC SDK's constants (io.agora.rtc, not served): the codes the stand-in engine reports.
package io.agora.rtc

object Constants {

    /** joinChannel: an argument is missing or malformed. */
    const val ERR_INVALID_ARGUMENT = 2

    /** The engine was destroyed or never created. */
    const val ERR_NOT_INITIALIZED = 7

    /** The app id the engine was created with is not valid. */
    const val ERR_INVALID_APP_ID = 101

    /** The token given to joinChannel is not valid. */
    const val ERR_INVALID_TOKEN = 110

    /** onUserOffline: the remote side left the channel. */
    const val USER_OFFLINE_QUIT = 0

    /** onUserOffline: the remote side stopped answering. */
    const val USER_OFFLINE_DROPPED = 1
}
