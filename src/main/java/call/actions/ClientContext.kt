package call.actions

import datamodels.LoginResponse
import datamodels.Session

/**
 * What the session steps of this package work with: the server's sign-in calls, answered
 * synchronously, the stored session, the log and the way back to the start of the app.
 */
interface ClientContext {
    /**
     * The sign-in calls block until the server answers, so they belong off the main thread.
     */
    val authApi: AuthCalls
    val sessionHandle: SessionHandle
    val navigator: AppNavigator

    /**
     * Set when the user asked to stay signed in.
     */
    val rememberMe: Boolean

    fun logger(message: String)

    /**
     * The server's login and register operations; each answers with the new session or throws.
     */
    interface AuthCalls {
        // Only deviceToken may be null here; every other argument is required.
        fun login(
            deviceToken: String?,
            method: String,
            login: String,
            deviceId: String,
            platform: String,
            password: String
        ): LoginResponse

        // email and ignoreOwnEvents may be null; the rest are required.
        fun register(
            deviceToken: String?,
            method: String,
            email: String?,
            name: String,
            login: String,
            password: String,
            deviceId: String,
            expiresIn: Int,
            pushToken: String,
            platform: String,
            ignoreOwnEvents: Boolean?
        ): LoginResponse
    }

    /**
     * The stored session: changed by a transform of the current one, or wiped.
     */
    interface SessionHandle {
        /**
         * The transform receives the stored session, and its result becomes the stored session.
         */
        fun updateValue(update: (Session) -> Session)
        fun clear()
    }

    interface AppNavigator {
        /**
         * Starts the app again from its first screen.
         */
        fun restartApp()
    }
}
