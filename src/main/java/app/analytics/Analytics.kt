/*
 * Turns screen actions into named analytics events sent through the framework tracker. Each screen
 * class gets a tracker from withParams under its screen name and builds event objects on it. Every
 * event object extends EventTracker, which maps positional values onto parameter names. It then
 * calls logEvent with the bare name or with the name plus _error, _success or _cancel. The user id
 * comes from a session observer registered at construction and is read each time an event is
 * logged, so events logged while it is still null carry no userId.
 */
package app.analytics

import app.analytics2.AnalyticsTracker
import app.di.AppComponents
import core.model.error.ApiError
import app.model.VisibilityMode
import settings.ListStyle

/**
 * Each inner screen class calls withParams when it is instantiated, so code that builds a screen
 * object per use gets a new tracker each time.
 */
class Analytics(val framework: AppComponents) {

    /**
     * Written only by the session observer and null until it first reports.
     */
    private var userId: Int? = null

    init {
        // Keeps userId in step with the session, so buildParams attaches the id current at logging
        // time rather than at screen creation.
        framework.services.session().observe {
            userId = it.userId
        }
    }

    inner class LandingScreen {
        /**
         * The screen name and an empty extra map go to withParams, and every event of this screen
         * logs through the returned tracker.
         */
        private val analytics = framework.tracker.withParams("landing", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val termsEvent = PlainEvents(analytics, "terms")
        val privacyEvent = PlainEvents(analytics, "privacy")
    }

    inner class RegisterScreen {
        private val analytics = framework.tracker.withParams("register", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        /**
         * Its value is registered under userId, the same name buildParams fills from the session.
         * When a session id is set, that id is added last and so replaces the value passed here.
         */
        val registerEvent = SingleParamEvents<Int>(analytics, "register", "userId")
    }

    /**
     * The sign-up form's events, as the registration screen reads them: the screen opening, each
     * failed check with its reason, a failed request and the new account's user id.
     */
    inner class RegistrationFlow {
        /**
         * Builds its own RegisterScreen, so the opening and all three outcomes log on the register
         * tracker.
         */
        private val screen = RegisterScreen()
        val tracker = Opening()
        val events = Outcomes()

        inner class Opening {
            fun start() = screen.openEvent.track()
        }

        inner class Outcomes {
            fun validationFailed(reason: String) = screen.registerEvent.track(reason)
            fun requestFailed(error: ApiError) = screen.registerEvent.error(error)
            fun succeeded(userId: Int) = screen.registerEvent.success(userId)
        }
    }

    inner class LoginScreen {
        private val analytics = framework.tracker.withParams("login", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val loginEvent = UserStateEvents<Int, Boolean>(analytics, "login", "userId", "hasAvatar")
    }

    inner class ForgotPasswordScreen {
        private val analytics = framework.tracker.withParams("forgot_password", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val requestEvent = PlainEvents(analytics, "request")
    }

    inner class ResetPasswordScreen {
        private val analytics = framework.tracker.withParams("reset_password", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val resetEvent = SingleParamEvents<Int>(analytics, "reset", "userId")

        /**
         * The names the reset password screen reads these events by.
         */
        val opened get() = openEvent
        val submission get() = resetEvent
    }

    inner class AvatarScreen {
        private val analytics = framework.tracker.withParams("avatar", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val selectPhotoEvent = PlainEvents(analytics, "select_photo")
        val uploadPhotoEvent = PlainEvents(analytics, "upload_photo")
        val moderationPolicyEvent = PlainEvents(analytics, "moderation_policy")
        val finishEvent = PlainEvents(analytics, "finish")
        val skipEvent = PlainEvents(analytics, "skip")

        /**
         * The names the avatar upload screen reads these events by.
         */
        val opened get() = openEvent
        val photoPicker get() = selectPhotoEvent
        val upload get() = uploadPhotoEvent
        val skipCancelled get() = moderationPolicyEvent
        val submit get() = finishEvent
        val completed get() = skipEvent
    }

    inner class UserListScreen {
        private val analytics = framework.tracker.withParams("userlist", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val refreshEvent = PlainEvents(analytics, "refresh")
        val searchEvent = PlainEvents(analytics, "search")
        /**
         * The chosen ListStyle is logged as the style parameter of change_style.
         */
        val changeStyleEvent = ParamEvents<ListStyle>(analytics, "change_style", "style")
    }

    /**
     * Same as [PlainEvents], for screens that build their events themselves.
     */
    fun PlainEvent(analytics: AnalyticsTracker, name: String) = PlainEvents(analytics, name)

    /**
     * Same as [ParamEvents].
     */
    fun <P> ParamEvent(analytics: AnalyticsTracker, name: String, paramName: String) = ParamEvents<P>(analytics, name, paramName)

    /**
     * Same as [ToggleEvents]: an event with two named values.
     */
    fun <P1, P2> ParamEvent(analytics: AnalyticsTracker, name: String, paramName1: String, paramName2: String) =
        ToggleEvents<P1, P2>(analytics, name, paramName1, paramName2)

    /**
     * Same as [PlainEvents].
     */
    fun SimpleEvent(analytics: AnalyticsTracker, name: String) = PlainEvents(analytics, name)

    /**
     * A list style chosen from the user list menu.
     */
    inner class ListStyleAction {
        // Creates a fresh UserListScreen, and with it a fresh withParams tracker, on every call.
        fun record(style: ListStyle) = UserListScreen().changeStyleEvent.track(style)
    }

    inner class ChatListScreen {
        private val analytics = framework.tracker.withParams("chatlist", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val viewEvent = ParamEvents<Int>(analytics, "view", "partnerId")
        val refreshEvent = PlainEvents(analytics, "refresh")

        /**
         * The names the chat list screen reads its events by.
         */
        val screen get() = openEvent
        val clicks get() = viewEvent
        val refreshes get() = refreshEvent
    }

    inner class ChatScreen(partnerId: Int) {
        /**
         * partnerId is fixed per instance, and userId is read once, when this object is built.
         * buildParams still adds the user id that is current at each event.
         */
        private val analytics = framework.tracker.withParams("chat", mapOf("userId" to userId, "partnerId" to partnerId))
        val openEvent = PlainEvents(analytics, "open")
        val deleteHistoryEvent = PlainEvents(analytics, "delete_history")
        val selectImageEvent = PlainEvents(analytics, "select_image")
        val sendImageEvent = PlainEvents(analytics, "send_image")
        val sendTextEvent = PlainEvents(analytics, "send_text")

        /**
         * The names the chat screen, its input and its sender read these events by.
         */
        val callback get() = openEvent
        val loadEvents get() = openEvent
        val dialog get() = deleteHistoryEvent
        val photoPicker get() = selectImageEvent
        val attachmentPicker get() = sendImageEvent
        val sendImageEvents get() = sendImageEvent
        val typingNotifier get() = sendTextEvent
        val sendTextEvents get() = sendTextEvent
    }

    inner class SettingsScreen {
        private val analytics = framework.tracker.withParams("settings", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val setOnlineStateEvent = ParamEvents<VisibilityMode>(analytics, "set_online_state", "state")
        val logoutEvent = PlainEvents(analytics, "logout")

        /**
         * The names the own profile screen reads these events by.
         */
        val refresher get() = openEvent
        val onlineModeStore get() = setOnlineStateEvent
        val events get() = logoutEvent
    }

    inner class LocationSettingsScreen {
        private val analytics = framework.tracker.withParams("location_settings", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val selectGpsEvent = SingleParamEvents<String>(analytics, "select_gps", "locationId")
        val selectManualEvent = SingleParamEvents<String>(analytics, "select_manual", "locationId")
        val selectRecentEvent = ParamEvents<String>(analytics, "select_recent", "locationId")
        val deleteRecentEvent = ParamEvents<String>(analytics, "delete_recent", "locationId")

        /**
         * The names the location settings screen reads these events by.
         */
        val screen get() = openEvent
        val gps get() = selectGpsEvent
        val manual get() = selectManualEvent
        val selection get() = selectRecentEvent
        val deletion get() = deleteRecentEvent
    }

    inner class AccountSettingsScreen {
        private val analytics = framework.tracker.withParams("settings", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val toggleEvent = ToggleEvents<String, Boolean>(analytics, "toggle", "setting", "value")
        val deleteAccountEvent = PlainEvents(analytics, "delete_account")

        /**
         * The names the settings view model reads the events by.
         */
        val viewed get() = openEvent
        val settingToggled get() = toggleEvent
        val deleteTapped get() = deleteAccountEvent
    }

    inner class BlocksScreen {
        private val analytics = framework.tracker.withParams("blocks", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val viewEvent = ParamEvents<Int>(analytics, "view", "partnerId")
        val refreshEvent = PlainEvents(analytics, "refresh")
        val open get() = openEvent
        val view get() = viewEvent
    }

    inner class NotificationsScreen {
        private val analytics = framework.tracker.withParams("notifications", emptyMap())
        val openEvent = PlainEvents(analytics, "open")
        val viewEvent = ParamEvents<String>(analytics, "view", "eventId")
    }

    /**
     * paramNames gives, in order, the names for positional values. PlainEvents passes none, the
     * single-value kinds pass one, and ToggleEvents and UserStateEvents pass two.
     */
    abstract inner class EventTracker(val analytics: AnalyticsTracker, val name: String, vararg val paramNames: String) {

        protected fun <P> trackError(message: String?, vararg params: P) {
            // The message is added after the built params, so error events always carry a message
            // key, even when it is null. A parameter also named message would be replaced by it.
            analytics.logEvent("${name}_error", buildParams(*params) + mapOf("message" to message))
        }

        /**
         * For example, with paramNames setting and value and a session user of 7, logging "sound"
         * and true sends the event with setting=sound, value=true and userId=7. A third value
         * would be dropped, and with a null user id no userId entry is added.
         */
        protected fun <P> track(vararg params: P) {
            analytics.logEvent(name, buildParams(*params))
        }

        /**
         * Same mapping as track, but sent under the name with _success appended.
         */
        protected fun <P> trackSuccess(vararg params: P) {
            analytics.logEvent("${name}_success", buildParams(*params))
        }

        // Pairs each value with its parameter name by position; values without a name are dropped
        protected fun <P> buildParams(vararg params: P) = params.mapIndexed { index, param ->
            paramNames.getOrNull(index)?.let { it to param }
        }.filterNotNull().toMap().let { params ->
            userId?.let { params + ("userId" to it) } ?: params
        }
    }

    /**
     * Takes no parameter names, so its events carry only userId and, for errors, the message.
     */
    inner class PlainEvents(analytics: AnalyticsTracker, name: String) : EventTracker(analytics, name) {
        fun error(error: ApiError) = trackError<Any>(error.message)
        /**
         * super is needed because a plain track() here would resolve to this same method. The
         * explicit Any argument is needed because, with no values, there is nothing to infer P
         * from.
         */
        fun track() = super.track<Any>()
        fun send() = track()
        fun record() = track()
        fun trackError(message: String?) = trackError<Any>(message)
        fun success() = trackSuccess<Any>()
        /**
         * Calls buildParams directly, giving name_cancel with only the userId entry when one is
         * set.
         */
        fun cancel() = analytics.logEvent("${name}_cancel", buildParams<Any>())
        fun trackCancelled() = cancel()
        fun dismiss() = cancel()
        fun open() = track()
        fun refresh() = track()
        fun init() = track()
    }

    inner class SingleParamEvents<P>(analytics: AnalyticsTracker, name: String, paramName: String) : EventTracker(analytics, name, paramName) {
        fun error(error: ApiError) = trackError<P>(error.message)
        fun track(value: String) = trackError<P>(value)
        /**
         * Logs the event itself, before its outcome is known.
         */
        fun start() = track<P>()
        /**
         * Logs name_success with the value under this tracker's single parameter name.
         */
        fun success(value: P) = trackSuccess<P>(value)
        fun failed(error: ApiError) = error(error)
        fun succeeded(value: P) = success(value)
    }

    inner class ParamEvents<P>(analytics: AnalyticsTracker, name: String, paramName: String) : EventTracker(analytics, name, paramName) {
        /**
         * Unlike the single-value kind, the error event here keeps the value under its parameter
         * name alongside the message.
         */
        fun error(value: P, error: ApiError) = trackError(error.message, value)
        fun track(value: P) = super.track<P>(value)
        fun success(value: P) = trackSuccess<P>(value)
        fun chatOpened(value: P) = track(value)
        fun started(value: P) = track(value)
        fun succeeded(value: P) = success(value)
        fun failed(value: P, error: ApiError) = error(value, error)
    }

    inner class ToggleEvents<P1, P2>(analytics: AnalyticsTracker, name: String, paramName1: String, paramName2: String) : EventTracker(analytics, name, paramName1, paramName2) {
        /**
         * Both values pass as Any? because the vararg helpers take one element type, while P1 and
         * P2 may differ.
         */
        fun track(value1: P1, value2: P2) = super.track<Any?>(value1, value2)
        fun trackError(message: String?, value1: P1, value2: P2) = super.trackError<Any?>(message, value1, value2)
    }

    inner class UserStateEvents<P1, P2>(analytics: AnalyticsTracker, name: String, paramName1: String, paramName2: String) : EventTracker(analytics, name, paramName1, paramName2) {
        /**
         * Logs name_success with value and state under the two names given at construction, while
         * trackError below carries only the message and userId.
         */
        fun trackSuccess(value: P1, state: P2) = trackSuccess<Any?>(value, state)
        fun trackError(message: String?) = trackError<Any?>(message)
    }
}
