/*
 * Turns the server's HTTP endpoints into deferred ApiCall objects, grouped into the query sets
 * that BillingApi asks for, plus a few interfaces of its own. Each request is a lambda that the
 * CallFactory runs with the current RequestParams, from which it takes the channel or the session
 * token. call() passes the server's outcome through unchanged, while done() keeps only success or
 * failure. Both send failures to retryAfterRenewal, which on a first authentication error runs
 * renewSession: that signs in with the stored credentials, stores the new tokens and tells
 * loadingCallbacks while it runs. Sign-in, registration and reset calls write the Session on
 * success, and logout clears it.
 */
package billing.session

import android.content.Context
import api.AlbumApi
import api.AuthApi
import api.ChatApi
import api.ChatCallApi
import api.ConfigApi
import api.LocationApi
import api.SocialApi
import api.UploadApi
import api.UserApi
import app.call2.ApiCall
import app.call2.CallFactory
import app.call2.ConvertedCall
import app.call2.ImmediateCall
import app.config.ClientConfig
import app.config.SessionConfig
import app.destination.model.City
import app.destination.model.Location
import app.events2.AlbumAccess
import app.events2.ChatSummary
import app.events2.Event
import app.events2.Favourite
import app.events2.Like
import app.events2.NewEvents
import app.events2.ProfileVisit
import app.model.Choice
import app.profile3.SimpleUser
import app.profile3.User
import app.result.Outcome
import app.result.Result
import app.store.ValueHandle
import app.store.ValueHolder
import call.actions.RequestParams
import call.model.CallSession
import core.model.error.ApiError
import datamodels.LandingData
import datamodels.LoginResponse
import datamodels.Session
import io.progress.ProgressSink
import java.io.File
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import subscription.Subscription

/**
 * The server, reached through the Retrofit interfaces of `api/`: each query builds its request
 * from the params of the moment (device token, session token, user id). A call refused for an
 * expired session signs in again with the stored credentials once and is then retried.
 */
class ServerApi(
    private val client: CallFactory<RequestParams>,
    private val session: ValueHandle<Session>,
    private val resetApp: (Context) -> Unit,
    private val context: Context
) : BillingApi {

    /**
     * Each Retrofit interface is built by the factory on first use and then reused by every query
     * object below.
     */
    private val auth by lazy { client.createApi(AuthApi::class.java) }
    private val config by lazy { client.createApi(ConfigApi::class.java) }
    private val users by lazy { client.createApi(UserApi::class.java) }
    private val social by lazy { client.createApi(SocialApi::class.java) }
    private val albums by lazy { client.createApi(AlbumApi::class.java) }
    private val chats by lazy { client.createApi(ChatApi::class.java) }
    private val chatCalls by lazy { client.createApi(ChatCallApi::class.java) }
    private val locations by lazy { client.createApi(LocationApi::class.java) }
    /**
     * The only interface created with the extra boolean argument. All multipart uploads go through
     * it.
     */
    private val uploads by lazy { client.createApi(UploadApi::class.java, true) }

    /**
     * The server's Outcome is handed back as the result unchanged through the identity converter.
     * Failures go to retryAfterRenewal, and ApiError.Unknown() is the fallback error given to the
     * factory.
     */
    private fun <Data, R : Outcome<Data, ApiError>> call(request: (RequestParams) -> Call<R>): ApiCall<Data, ApiError> =
        client.create(request, { it }, ::retryAfterRenewal, ApiError.Unknown())

    /**
     * Wraps whatever the server answers in DoneOutcome, so a success yields null data while a
     * failure keeps its ApiError. The request still goes through the same renewal-and-retry policy
     * as call().
     */
    private fun done(request: (RequestParams) -> Call<Outcome<Any?, ApiError>>): ApiCall<Unit?, ApiError> =
        client.create(request, { DoneOutcome(it) }, ::retryAfterRenewal, ApiError.Unknown())

    /**
     * Only an ApiError.Authentication at attempt 1 or lower starts a renewal. The renewal's
     * boolean then decides whether the factory retries. For example, an expired token at attempt 1
     * renews and retries; if that retry fails with Authentication again at attempt 2, retry(false)
     * ends it, so a refused session cannot loop. Every other error is given up at once.
     */
    private fun retryAfterRenewal(error: ApiError, attempt: Int, retry: (Boolean) -> Unit) {
        if (error is ApiError.Authentication && attempt <= 1) renewSession(retry) else retry(false)
    }

    /**
     * Read on every request, so a change of the device locale applies to the next call without
     * rebuilding anything.
     */
    private val language: String
        get() = Locale.getDefault().language

    /**
     * For the few queries the server offers no operation for: they fail at once, saying which.
     */
    private fun <Data> notOffered(operation: String): ApiCall<Data, ApiError> =
        ImmediateCall.ErrorCall(ApiError.Interactor("not-offered", "The server offers no $operation operation."))

    /**
     * A missing session token is sent as an empty string rather than stopping the request from
     * being built.
     */
    private fun token(params: RequestParams): String = params.token.orEmpty()

    /**
     * Plain text parts carry the token, ids and other fields of multipart uploads, because those
     * endpoints take no separate form fields.
     */
    private fun text(value: String): RequestBody = value.toRequestBody("text/plain".toMediaType())

    /**
     * Every upload is sent as form field "file" under the file's own name, typed image/jpeg
     * whatever its contents. ProgressSink wraps the body and is given onProgress.
     */
    private fun filePart(file: File, onProgress: (Long, Long) -> Unit): MultipartBody.Part =
        MultipartBody.Part.createFormData(
            "file", file.name, ProgressSink(file.asRequestBody("image/jpeg".toMediaType()), onProgress)
        )

    /**
     * Signs in again with the stored credentials and reports whether a new session was stored.
     * Credentials the server refuses clear the session and restart the app instead.
     */
    fun renewSession(callback: (Boolean) -> Unit) {
        // All the work happens inside the observer: the stored session is read there, and the
        // sign-in is started from it.
        session.observe { stored ->
            val login = stored.login
            val password = stored.password
            // Without both login and password no sign-in can be attempted. The caller gets false
            // and no loading listener is notified.
            if (login == null || password == null) {
                callback(false)
                return@observe
            }
            // Every registered listener hears true before the sign-in request. onFinally below
            // sends false whether the sign-in succeeds or fails.
            loadingCallbacks.forEach { it(true) }
            // The sign-in uses its own policy that always answers retry(false). A refused sign-in
            // therefore never starts another renewal from inside a renewal.
            client.create<LoginResponse, ApiError, Result<LoginResponse, ApiError>>(
                { auth.login(it.channel, stored.method ?: "email", login, password, PLATFORM) },
                { it },
                { _, _, retry -> retry(false) },
                ApiError.Unknown()
            ).onFinally {
                loadingCallbacks.forEach { it(false) }
            }.onSuccess { response ->
                session.setValue(stored.copy(userId = response.userId, sessionToken = response.sessionToken))
                callback(true)
            }.onError { error ->
                if (error is ApiError.InvalidCredentials) {
                    session.clear()
                    resetApp(context)
                } else {
                    callback(false)
                }
            }.execute()
        }
    }

    /**
     * Each successful sign-in here stores a Session whose method is "email" along with the
     * credentials that were sent, which is what renewSession later reuses.
     */
    private val accountQueries: BillingApi.AccountQueries = object : BillingApi.AccountQueries {
        override fun register(
            referrer: String,
            name: String,
            displayName: String,
            email: String,
            gender: Int,
            password: String
        ): ApiCall<LoginResponse, ApiError> =
            call<LoginResponse, _> { auth.register(it.channel, "email", email, password, displayName, gender, PLATFORM) }
                .onSuccess { session.setValue(Session("email", email, password, it.userId, it.sessionToken)) }

        // The name is sent as the login and stored together with the password, so a later renewal
        // signs in with exactly these values.
        override fun login(name: String, password: String): ApiCall<LoginResponse, ApiError> =
            call<LoginResponse, _> { auth.login(it.channel, "email", name, password, PLATFORM) }
                .onSuccess { session.setValue(Session("email", name, password, it.userId, it.sessionToken)) }

        // The session is cleared only after the server confirms the logout. A failed logout leaves
        // it stored. The token is the caller's, not the one in the current params.
        override fun logout(sessionToken: String): ApiCall<*, ApiError> =
            done { auth.logout(sessionToken) }.onSuccess { session.clear() }

        // Both configuration queries send only the channel, with no session token, so they can run
        // before anyone signs in.
        override fun landing(): ApiCall<LandingData, ApiError> = call { config.landing(it.channel) }
        override fun clientConfig(): ApiCall<ClientConfig, ApiError> = call { config.clientConfig(it.channel) }

        /**
         * The login, the code from the mail and the new password; success signs in.
         */
        override fun resetPassword(displayName: String, email: String, code: String): ApiCall<*, ApiError> =
            call<LoginResponse, _> { auth.resetPassword(it.channel, displayName, email, code) }
                .onSuccess { session.setValue(Session("email", displayName, code, it.userId, it.sessionToken)) }

        // stored starts as an empty Session(), and the request is built from whatever observe has
        // delivered by then. Missing login or password are sent as empty strings.
        override fun refreshSession(): ApiCall<*, ApiError> =
            call<LoginResponse, _> { params ->
                var stored = Session()
                session.observe { stored = it }
                auth.login(params.channel, stored.method ?: "email", stored.login.orEmpty(), stored.password.orEmpty(), PLATFORM)
            }.onSuccess { response ->
                session.updateValue({ it?.copy(userId = response.userId, sessionToken = response.sessionToken) }, null)
            }

        // Like every notOffered query, this fails as soon as it runs with an Interactor error
        // named after the operation, without any request.
        override fun rateProfile(userId: Int, rating: Int): ApiCall<*, ApiError> = notOffered<Unit?>("rateProfile")

        // Unlike the other queries it passes params.token as it is, without the empty-string
        // default of token().
        override fun sessionConfig(): ApiCall<SessionConfig, ApiError> = call { config.sessionConfig(it.token) }

        // done(): success yields no data, only the confirmation that the server accepted the
        // record.
        override fun logSession(start: Int, duration: Int): ApiCall<*, ApiError> =
            done { users.logSession(token(it), start, duration) }
    }

    private val purchaseQueries: BillingApi.PurchaseQueries = object : BillingApi.PurchaseQueries {
        // The purchase data fills both of the last two fields of verifySubscription, and the
        // caller's platform is sent as given.
        override fun subscribe(platform: String, data: String): ApiCall<Subscription, ApiError> =
            call { users.verifySubscription(token(it), platform, data, data) }

        // Restore and consume use the same verification request as subscribe, but with the fixed
        // PLATFORM instead of a caller-supplied platform.
        override fun restore(data: String): ApiCall<*, ApiError> =
            call<Subscription, _> { users.verifySubscription(token(it), PLATFORM, data, data) }

        override fun cancelSubscription(id: String): ApiCall<*, ApiError> = notOffered<Unit?>("cancelSubscription")

        override fun consumePurchase(data: String): ApiCall<*, ApiError> =
            call<Subscription, _> { users.verifySubscription(token(it), PLATFORM, data, data) }

        // Here the purchase data fills the third field and the caller's token fills the fourth,
        // instead of the data being sent twice.
        override fun acknowledgePurchase(data: String, token: String): ApiCall<Subscription, ApiError> =
            call<Subscription, _> { users.verifySubscription(token(it), PLATFORM, data, token) }

        override fun unsubscribe(): ApiCall<*, ApiError> = notOffered<Unit?>("unsubscribe")

        // Only the new name is sent; the server identifies the account by the session token.
        override fun changeUsername(oldName: String, newName: String): ApiCall<*, ApiError> =
            done { users.setUsername(token(it), newName) }

        /**
         * Only the flags given are sent; the server keeps the others and answers with the user.
         */
        override fun updateSettings(
            inapp: Boolean?,
            inappMessages: Boolean?,
            inappRequests: Boolean?,
            inappLikes: Boolean?,
            inappVisitors: Boolean?,
            push: Boolean?,
            pushMessages: Boolean?,
            pushRequests: Boolean?,
            pushLikes: Boolean?,
            pushVisitors: Boolean?
        ): ApiCall<User, ApiError> = call {
            // The ten flags are passed to updateSettings as given, nulls included, in the order
            // inapp, then push.
            users.updateSettings(
                token(it), inapp, inappMessages, inappRequests, inappLikes, inappVisitors,
                push, pushMessages, pushRequests, pushLikes, pushVisitors
            )
        }

        // The session is not cleared here, even on success.
        override fun deleteAccount(password: String): ApiCall<Unit?, ApiError> =
            done { users.deleteUser(token(it), password) }

        override fun createAlbum(title: String, description: String, visibility: String): ApiCall<*, ApiError> =
            notOffered<Unit?>("createAlbum")

        // Delegates to sessionQueries.uploadAvatar, so the request and its User result are the
        // same; only the declared type is widened.
        override fun uploadAvatar(data: File, onProgress: (Long, Long) -> Unit): ApiCall<*, ApiError> =
            sessionQueries.uploadAvatar(data, onProgress)

        override fun renameAlbum(albumId: String, name: String): ApiCall<*, ApiError> = notOffered<Unit?>("renameAlbum")
    }

    private val sessionQueries: BillingApi.SessionQueries = object : BillingApi.SessionQueries {
        // The token goes as a text part next to the file, because the upload endpoint is
        // multipart.
        override fun uploadAvatar(data: File, onProgress: (Long, Long) -> Unit): ApiCall<User, ApiError> =
            call { uploads.uploadAvatar(text(token(it)), filePart(data, onProgress)) }

        override fun albumAccesses(): ApiCall<List<AlbumAccess>, ApiError> = call { albums.listOwnAccess(token(it)) }
        override fun deleteAlbum(albumId: String): ApiCall<*, ApiError> = notOffered<Unit?>("deleteAlbum")
        // Lists the access entries of another user's albums, selected by that user's id.
        override fun albumAccessesOf(userId: String): ApiCall<List<AlbumAccess>, ApiError> =
            call { albums.listAccess(token(it), userId) }

        override fun setAlbumAccess(userId: String, access: Int): ApiCall<*, ApiError> = notOffered<Unit?>("setAlbumAccess")

        // Grant and deny use the same endpoints as albumFilter and albumPage of albumQueries.
        override fun grantAlbumAccess(albumId: String, userId: Int): ApiCall<Unit?, ApiError> =
            done { albums.grantAccess(token(it), albumId, userId) }

        override fun denyAlbumAccess(albumId: String, userId: Int): ApiCall<Unit?, ApiError> =
            done { albums.denyAccess(token(it), albumId, userId) }

        // Takes an access id, not an album or user id.
        override fun resetAlbumAccess(accessId: String): ApiCall<Unit?, ApiError> =
            done { albums.resetAccess(token(it), accessId) }
        override fun addAlbumUsers(albumId: String, users: List<String>): ApiCall<User, ApiError> = notOffered("addAlbumUsers")

        override fun uploadAlbumPhoto(albumId: String, data: File, onProgress: (Long, Long) -> Unit): ApiCall<User, ApiError> =
            call { uploads.uploadAlbumImage(text(token(it)), text(albumId), filePart(data, onProgress)) }

        override fun uploadChatPhoto(chatId: String, data: File, onProgress: (Long, Long) -> Unit): ApiCall<User, ApiError> =
            notOffered("uploadChatPhoto")

        // A chatId that is not a number becomes null through toIntOrNull and is sent that way
        // instead of failing.
        override fun deleteChat(chatId: String): ApiCall<*, ApiError> = done { chats.deleteHistory(token(it), chatId.toIntOrNull()) }
        override fun setChatNotification(chatId: String, notification: Int): ApiCall<*, ApiError> =
            notOffered<Unit?>("setChatNotification")

        override fun renameChat(chatId: String, name: String): ApiCall<User, ApiError> = notOffered("renameChat")

        // chatId must be numeric: toInt() runs while the request is built and throws
        // NumberFormatException for, say, "abc".
        override fun fetchChat(chatId: String): ApiCall<User, ApiError> = call { users.getUser(token(it), chatId.toInt()) }
    }

    private val productDetailQueries: BillingApi.ProductDetailQueries = object : BillingApi.ProductDetailQueries {
        // since is passed straight to getHistory's third argument, the same argument loadPage
        // fills with before.
        override fun messagesSince(partnerId: Int, since: Long): ApiCall<List<Event.ChatMessageEvent>, ApiError> =
            call { chats.getHistory(token(it), partnerId, since) }

        override fun sendMessage(partnerId: Int, message: String, quotedId: String, quotedType: String): ApiCall<Event.ChatMessageEvent, ApiError> =
            call { chats.sendText(token(it), partnerId, message, quotedId, quotedType) }

        override fun sendPhoto(partnerId: Int, data: File, quotedId: String, onProgress: (Long, Long) -> Unit): ApiCall<Event.ChatMessageEvent, ApiError> =
            call {
                // An empty quotedId becomes a null part, so no quote field is sent. The partner id
                // is sent as its decimal text, e.g. 42 as "42".
                uploads.uploadChatImage(text(token(it)), text(partnerId.toString()), quotedId.takeIf(String::isNotEmpty)?.let(::text), filePart(data, onProgress))
            }

        override fun markRead(partnerId: String): ApiCall<*, ApiError> = done { social.reportRead(token(it), partnerId) }
        override fun setNew(userId: Int, isNew: Boolean): ApiCall<*, ApiError> = notOffered<Unit?>("setNew")

        // Uses the same listMessages endpoint as loadPageByIndex; the second argument carries
        // forceRefresh here and a page number there.
        override fun chatSummaries(forceRefresh: Int): ApiCall<List<ChatSummary>, ApiError> =
            call { chats.listMessages(token(it), forceRefresh) }

        // The numeric id is sent as text, matching chatQueries.deleteMessage, which takes a string
        // id.
        override fun deleteMessage(messageId: Int): ApiCall<*, ApiError> = done { chats.removeMessage(token(it), messageId.toString()) }
    }

    private val receiptQueries: BillingApi.ReceiptQueries = object : BillingApi.ReceiptQueries {
        // The fixed "all" asks countEvents for every kind of event in one answer.
        override fun newEvents(): ApiCall<NewEvents, ApiError> = call { social.countEvents(token(it), "all") }
        override fun readChats(forceRefresh: Int): ApiCall<*, ApiError> = notOffered<Unit?>("readChats")
        override fun readVisits(forceRefresh: Int): ApiCall<*, ApiError> = notOffered<Unit?>("readVisits")
        override fun readAlbums(forceRefresh: Int): ApiCall<*, ApiError> = notOffered<Unit?>("readAlbums")
        override fun readLikes(forceRefresh: Int): ApiCall<*, ApiError> = notOffered<Unit?>("readLikes")
        override fun readNotifications(forceRefresh: Int): ApiCall<*, ApiError> = notOffered<Unit?>("readNotifications")

        // Delegates to users(page) on this same object, so both return the same online-user list.
        override fun onlineFriends(page: Int): ApiCall<List<SimpleUser>, ApiError> = users(page)
        override fun deleteNotification(id: Int): ApiCall<*, ApiError> = notOffered<Unit?>("deleteNotification")
        override fun events(page: Int): ApiCall<List<Event>, ApiError> = call { social.getNotifications(token(it), page) }
        override fun deleteEvent(eventId: Int): ApiCall<*, ApiError> = notOffered<Unit?>("deleteEvent")
        override fun likesSent(page: Int): ApiCall<List<Like>, ApiError> = call { social.getSentLikeList(token(it), page) }
        override fun likes(page: Int): ApiCall<List<Like>, ApiError> = call { social.getMatchLikeList(token(it), page) }
        // The like id goes to unlikeUser, the same endpoint getItemG calls with a user id.
        override fun deleteLike(like: Int): ApiCall<*, ApiError> = done { social.unlikeUser(token(it), like) }
        override fun visits(page: Int): ApiCall<List<ProfileVisit>, ApiError> = call { social.getVisitedList(token(it), page) }
        override fun visitors(page: Int): ApiCall<List<ProfileVisit>, ApiError> = call { social.getVisitorList(token(it), page) }
        override fun likesReceived(page: Int): ApiCall<List<Like>, ApiError> = call { social.getReceivedLikeList(token(it), page) }
        override fun favourites(page: Int): ApiCall<List<Favourite>, ApiError> = call { social.getFavoriteList(token(it), page) }
        override fun markRead(eventId: String): ApiCall<*, ApiError> = done { social.reportRead(token(it), eventId) }
        override fun hideEvent(eventId: String): ApiCall<*, ApiError> = notOffered<Unit?>("hideEvent")
        override fun users(page: Int): ApiCall<List<SimpleUser>, ApiError> = call { users.getOnlineUsers(token(it), page) }
    }

    private val purchaseHistoryQueries: BillingApi.PurchaseHistoryQueries = object : BillingApi.PurchaseHistoryQueries {
        // The search radius is set by the coordinates; the locale language is appended for the
        // server's answer.
        override fun searchCities(name: String, latitude: Double, longitude: Double, accuracy: String): ApiCall<List<City>, ApiError> =
            call { locations.citySearch(token(it), name, latitude, longitude, language) }

        override fun locationsFor(cityId: String): ApiCall<List<Location>, ApiError> = notOffered("locationsFor")

        override fun nearestCity(latitude: Double, longitude: Double, accuracy: String): ApiCall<City, ApiError> =
            call { locations.nearestCity(token(it), latitude, longitude, language) }

        // Goes through addRecentLocation rather than a lookup endpoint, and answers with the
        // resulting Location.
        override fun nearestLocation(latitude: Double, longitude: Double, accuracy: String): ApiCall<Location, ApiError> =
            call { locations.addRecentLocation(token(it), latitude, longitude, language) }

        // Select and remove hit the same endpoints as RecentLocationQueries.refresh and fetch, but
        // declare a wildcard result.
        override fun selectLocation(locationId: String): ApiCall<*, ApiError> =
            done { locations.selectRecentLocation(token(it), locationId) }

        override fun removeLocation(locationId: String): ApiCall<*, ApiError> =
            done { locations.deleteRecentLocation(token(it), locationId) }
    }

    private val productQueries: BillingApi.ProductQueries = object : BillingApi.ProductQueries {
        /**
         * A numeric value is read as the user id, anything else as the username.
         */
        override fun userByField(name: String, value: Any): ApiCall<User, ApiError> = when (value) {
            is Int -> productSessionQueries.get(value)
            else -> userByName(value.toString())
        }

        override fun userByName(username: String): ApiCall<User, ApiError> = call { users.getUserByName(token(it), username) }
        // Sends no token, only the locale language, so choices can load before sign-in.
        override fun choices(): ApiCall<List<Choice>, ApiError> = call { config.choices(language) }
    }

    private val productSessionQueries: BillingApi.ProductSessionQueries = object : BillingApi.ProductSessionQueries {
        override fun get(userId: Int): ApiCall<User, ApiError> = call { users.getUser(token(it), userId) }
        // Filters are flattened by formFields. A null page is passed on to searchUsers as null.
        override fun searchUsers(filters: Map<String, Any?>, page: Int?): ApiCall<List<User>, ApiError> =
            call { users.searchUsers(token(it), formFields(filters), page) }

        // userId must be numeric; toInt() throws while the request is built otherwise.
        override fun profile(userId: String): ApiCall<User, ApiError> = call { users.getUser(token(it), userId.toInt()) }

        /**
         * Without filters every user is searched.
         */
        override fun search(map: Map<String, Any?>?, page: Int): ApiCall<List<User>, ApiError> =
            call { users.searchUsers(token(it), formFields(map.orEmpty()), page) }

        // Same request as productQueries.userByName.
        override fun getByName(username: String): ApiCall<User, ApiError> = productQueries.userByName(username)
    }

    private val callQueries: BillingApi.CallQueries = object : BillingApi.CallQueries {
        // The call kind is sent as the text "video" or "audio".
        override fun start(partnerId: Int, isVideo: Boolean): ApiCall<CallSession, ApiError> =
            call { chatCalls.startCall(token(it), partnerId, if (isVideo) "video" else "audio") }

        override fun join(callId: String): ApiCall<CallSession, ApiError> = call { chatCalls.joinCall(token(it), callId) }
        override fun acknowledge(callId: String): ApiCall<Unit?, ApiError> = done { chatCalls.reportRinging(token(it), callId) }
        // A null reason is sent as an empty string.
        override fun leave(callId: String, reason: String?): ApiCall<Unit?, ApiError> =
            done { chatCalls.leaveCall(token(it), callId, reason.orEmpty()) }

        override fun fetchCall(callId: String): ApiCall<CallSession, ApiError> = call { chatCalls.getCallInfo(token(it), callId) }
    }

    private val subscriptionQueries: BillingApi.SubscriptionQueries = object : BillingApi.SubscriptionQueries {
        // Every method delegates to callQueries. Cancelling and answering are both leave requests,
        // with "canceled" or the caller's answer as the reason.
        override fun startCall(partnerId: Int, isVideo: Boolean): ApiCall<CallSession, ApiError> = callQueries.start(partnerId, isVideo)
        override fun cancelCall(callId: String): ApiCall<*, ApiError> = callQueries.leave(callId, "canceled")
        override fun answerCall(callId: String, answer: String): ApiCall<*, ApiError> = callQueries.leave(callId, answer)
        // The leave request with reason "ended" runs inside before: ready is called only once it
        // succeeds, and its error goes to fail. The result is the call information from fetchCall.
        override fun endCall(callId: String): ApiCall<CallSession, ApiError> =
            callQueries.fetchCall(callId).before { ready, fail ->
                callQueries.leave(callId, "ended").onSuccess { ready() }.onError(fail).execute()
            }

        override fun fetchCall(callId: String): ApiCall<CallSession, ApiError> = callQueries.fetchCall(callId)
    }

    private val pushQueries: BillingApi.PushQueries = object : BillingApi.PushQueries {
        // pushId is sent through setPushId with the session token; success yields no data.
        override fun c(pushId: String): ApiCall<*, ApiError> = done { users.setPushId(token(it), pushId) }
    }

    private val chatQueries: BillingApi.ChatQueries = object : BillingApi.ChatQueries {
        // page fills listMessages' second argument, the one chatSummaries fills with forceRefresh.
        override fun loadPageByIndex(page: Int): ApiCall<List<ChatSummary>, ApiError> = call { chats.listMessages(token(it), page) }
        override fun loadPage(chatId: Int, before: Long): ApiCall<List<Event.ChatMessageEvent>, ApiError> =
            call { chats.getHistory(token(it), chatId, before) }

        // Null reply or edit ids are sent as empty strings, the form sendMessage callers pass
        // directly.
        override fun sendText(chatId: Int, text: String, replyId: String?, editId: String?): ApiCall<Event.ChatMessageEvent, ApiError> =
            call { chats.sendText(token(it), chatId, text, replyId ?: "", editId ?: "") }

        // Delegates to sendPhoto. A null replyId becomes "" and so sends no quote part, and a null
        // progress becomes a no-op listener.
        override fun sendFile(chatId: Int, file: File, replyId: String?, progress: ((Long, Long) -> Unit)?): ApiCall<Event.ChatMessageEvent, ApiError> =
            productDetailQueries.sendPhoto(chatId, file, replyId ?: "", progress ?: { _, _ -> })

        // Takes the message id as text, unlike productDetailQueries.deleteMessage, which takes an
        // Int.
        override fun deleteMessage(messageId: String): ApiCall<*, ApiError> = done { chats.removeMessage(token(it), messageId) }

        override fun setTyping(chatId: Int, typing: Boolean): ApiCall<*, ApiError> = done { chats.reportTyping(token(it), chatId, typing) }

        override fun loadChat(chatId: Int): ApiCall<*, ApiError> = done { chats.deleteHistory(token(it), chatId) }
    }

    /**
     * The account's email: confirming it, changing it and mailing a new code.
     */
    interface EmailQueries {
        /**
         * Confirms [email] with the hash and code of the mailed link, without a session.
         */
        fun requestWithHeaders(email: String, hash: String?, code: String?): ApiCall<Any?, ApiError>

        /**
         * Confirms the signed-in user's pending email with the hash and code of the mail.
         */
        fun requestWithParams(hash: String?, code: String?): ApiCall<Any?, ApiError>

        /**
         * Asks for [newEmail] to become the account's email; the password confirms it.
         */
        fun requestWithBody(newEmail: String, password: String?): ApiCall<Any?, ApiError>

        /**
         * Mails a new confirmation code to the pending email.
         */
        fun cancelRequests(): ApiCall<Any?, ApiError>

        /**
         * Mails a password reset code to the account of [email].
         */
        fun removeCache(email: String): ApiCall<Any?, ApiError>
    }

    /**
     * Setting a new password with the mailed code; success signs in.
     */
    interface ResetQueries {
        fun storeCache(email: String, code: String, newPassword: String?): ApiCall<LoginResponse, ApiError>
    }

    /**
     * Email queries that use only the channel, requestWithHeaders and removeCache, need no
     * session. The others use the session token.
     */
    val preferences: EmailQueries = object : EmailQueries {
        override fun requestWithHeaders(email: String, hash: String?, code: String?): ApiCall<Any?, ApiError> =
            call { users.confirmEmail(it.channel.orEmpty(), email, code.orEmpty(), hash.orEmpty()) }

        override fun requestWithParams(hash: String?, code: String?): ApiCall<Any?, ApiError> =
            call { users.confirmEmailWithHash(token(it), code.orEmpty(), hash.orEmpty()) }

        // A null password is sent as an empty string.
        override fun requestWithBody(newEmail: String, password: String?): ApiCall<Any?, ApiError> =
            call { users.updateEmail(token(it), newEmail, password.orEmpty()) }

        override fun cancelRequests(): ApiCall<Any?, ApiError> = call { users.sendEmailCode(token(it)) }

        // Needs only the channel and the email, so it works while signed out.
        override fun removeCache(email: String): ApiCall<Any?, ApiError> =
            call { users.initPasswordReset(it.channel.orEmpty(), email) }
    }

    val deviceInfo: ResetQueries = object : ResetQueries {
        // On success the new password is stored with the session. If it was null, the stored
        // password is null, and a later renewSession reports false instead of signing in.
        override fun storeCache(email: String, code: String, newPassword: String?): ApiCall<LoginResponse, ApiError> =
            call<LoginResponse, _> { auth.resetPassword(it.channel, email, code, newPassword.orEmpty()) }
                .onSuccess { session.setValue(Session("email", email, newPassword, it.userId, it.sessionToken)) }
    }

    /**
     * Changes to the signed-in user's own profile; each answers with the updated user.
     */
    interface ProfileQueries {
        /**
         * A null value clears the field.
         */
        fun update(name: String, value: Any?): ApiCall<User, ApiError>
        /**
         * Both onlineMode and setting answer with the updated User from the server.
         */
        fun onlineMode(mode: String): ApiCall<User, ApiError>
        fun setting(name: String, value: Any?): ApiCall<User, ApiError>
        fun uploadVerification(data: File, onProgress: (Long, Long) -> Unit): ApiCall<Unit?, ApiError>
    }

    val profileQueries: ProfileQueries = object : ProfileQueries {
        // A null value is sent as an empty string; any other value as its toString(), e.g. 25 as
        // "25".
        override fun update(name: String, value: Any?): ApiCall<User, ApiError> =
            call { users.updateProfile(token(it), name, value?.toString().orEmpty()) }

        override fun onlineMode(mode: String): ApiCall<User, ApiError> = call { users.setOnlineMode(token(it), mode) }

        // Unlike update, a null value here is sent as the text "null", which is what
        // Any?.toString() yields for null.
        override fun setting(name: String, value: Any?): ApiCall<User, ApiError> =
            call { users.updateSetting(token(it), name, value.toString()) }

        // done(): the verification upload yields no data, only success or the error.
        override fun uploadVerification(data: File, onProgress: (Long, Long) -> Unit): ApiCall<Unit?, ApiError> =
            done { uploads.uploadVerification(text(token(it)), filePart(data, onProgress)) }
    }

    /**
     * The photos of the user's own albums; each answers with the updated user.
     */
    interface AlbumQueries {
        /**
         * Puts the album's images in the order of [imageIds].
         */
        fun loadAlbum(albumId: String, imageIds: List<String>): ApiCall<User, ApiError>
        /**
         * A null onProgress is accepted for these uploads; the implementation swaps in a no-op
         * listener.
         */
        fun addPhoto(albumId: String, data: File, onProgress: ((Long, Long) -> Unit)?): ApiCall<User, ApiError>
        fun replacePhoto(imageId: String, data: File, onProgress: ((Long, Long) -> Unit)?): ApiCall<User, ApiError>
        fun removePhoto(imageId: String): ApiCall<User, ApiError>
        fun movePhoto(imageId: String, albumId: String?): ApiCall<User, ApiError>
        /**
         * Refuses [userId] the album.
         */
        fun albumPage(albumId: String, userId: Int): ApiCall<Unit?, ApiError>
        /**
         * Lets [userId] see the album.
         */
        fun albumFilter(albumId: String, userId: Int): ApiCall<Unit?, ApiError>
        /**
         * Asks the album's owner for access to it.
         */
        fun albumById(albumId: String): ApiCall<Unit?, ApiError>
        /**
         * Takes back an answer given to an access request.
         */
        fun albumAccess(accessId: String): ApiCall<Unit?, ApiError>
    }

    private val albumQueries: AlbumQueries = object : AlbumQueries {
        // Ids are joined with commas, so ["a", "b", "c"] is sent as "a,b,c" and an empty list as
        // "".
        override fun loadAlbum(albumId: String, imageIds: List<String>): ApiCall<User, ApiError> =
            call { albums.reorderImages(token(it), albumId, imageIds.joinToString(",")) }

        // Same upload endpoint as sessionQueries.uploadAlbumPhoto, but with an optional progress
        // listener.
        override fun addPhoto(albumId: String, data: File, onProgress: ((Long, Long) -> Unit)?): ApiCall<User, ApiError> =
            call { uploads.uploadAlbumImage(text(token(it)), text(albumId), filePart(data, onProgress ?: { _, _ -> })) }

        override fun replacePhoto(imageId: String, data: File, onProgress: ((Long, Long) -> Unit)?): ApiCall<User, ApiError> =
            call { uploads.replaceImage(text(token(it)), text(imageId), filePart(data, onProgress ?: { _, _ -> })) }

        override fun removePhoto(imageId: String): ApiCall<User, ApiError> = call { albums.deleteImage(token(it), imageId) }

        // A null albumId is sent as an empty string.
        override fun movePhoto(imageId: String, albumId: String?): ApiCall<User, ApiError> =
            call { albums.moveImage(token(it), imageId, albumId.orEmpty()) }

        // Deny and grant use the same endpoints as sessionQueries.denyAlbumAccess and
        // grantAlbumAccess.
        override fun albumPage(albumId: String, userId: Int): ApiCall<Unit?, ApiError> =
            done { albums.denyAccess(token(it), albumId, userId) }

        override fun albumFilter(albumId: String, userId: Int): ApiCall<Unit?, ApiError> =
            done { albums.grantAccess(token(it), albumId, userId) }

        override fun albumById(albumId: String): ApiCall<Unit?, ApiError> = done { albums.requestAccess(token(it), albumId) }

        override fun albumAccess(accessId: String): ApiCall<Unit?, ApiError> = done { albums.resetAccess(token(it), accessId) }
    }

    /**
     * Always returns the same instance, built once with the ServerApi.
     */
    fun albums(): AlbumQueries = albumQueries

    /**
     * Tells the server the user has read a notification.
     */
    interface ReadReports {
        fun search(eventId: String?): ApiCall<Unit, ApiError>
    }

    private val readReports: ReadReports = object : ReadReports {
        // A null eventId is sent as an empty string. ConvertedCall maps the Unit? result of done()
        // to Unit with the empty lambda.
        override fun search(eventId: String?): ApiCall<Unit, ApiError> =
            ConvertedCall(done { social.reportRead(token(it), eventId.orEmpty()) }) { }
    }

    fun analytics(): ReadReports = readReports

    /**
     * What the user does to another user, by the other user's id.
     */
    interface SocialQueries {
        /** Like. */
        fun getItemA(userId: Int): ApiCall<Unit?, ApiError>
        /** Report. */
        fun getItemB(userId: Int): ApiCall<Unit?, ApiError>
        /** Unblock. */
        fun getItemC(userId: Int): ApiCall<Unit?, ApiError>
        /** Block. */
        fun getItemD(userId: Int): ApiCall<Unit?, ApiError>
        /** Add to favourites. */
        fun getItemE(userId: Int): ApiCall<Unit?, ApiError>
        /** Take the like back. */
        fun getItemG(userId: Int): ApiCall<Unit?, ApiError>
        /** Remove from favourites. */
        fun getItemI(userId: Int): ApiCall<Unit?, ApiError>
        /** Record a visit of the profile. */
        fun getItemM(userId: Int): ApiCall<Unit?, ApiError>
    }

    /**
     * Each action sends the other user's id with the session token through done(), so success
     * carries no data.
     */
    private val socialQueries: SocialQueries = object : SocialQueries {
        override fun getItemA(userId: Int): ApiCall<Unit?, ApiError> = done { social.likeUser(token(it), userId) }
        override fun getItemB(userId: Int): ApiCall<Unit?, ApiError> = done { social.reportUser(token(it), userId) }
        override fun getItemC(userId: Int): ApiCall<Unit?, ApiError> = done { social.unblockUser(token(it), userId) }
        override fun getItemD(userId: Int): ApiCall<Unit?, ApiError> = done { social.blockUser(token(it), userId) }
        override fun getItemE(userId: Int): ApiCall<Unit?, ApiError> = done { social.favoriteUser(token(it), userId) }
        override fun getItemG(userId: Int): ApiCall<Unit?, ApiError> = done { social.unlikeUser(token(it), userId) }
        override fun getItemI(userId: Int): ApiCall<Unit?, ApiError> = done { social.unfavoriteUser(token(it), userId) }
        override fun getItemM(userId: Int): ApiCall<Unit?, ApiError> = done { social.makeVisited(token(it), userId) }
    }

    fun items(): SocialQueries = socialQueries

    /**
     * The user's recent locations, by id.
     */
    interface RecentLocationQueries {
        /**
         * Removes the location from the user's history.
         */
        fun fetch(locationId: String): ApiCall<Unit?, ApiError>
        /**
         * Makes the location the one in use.
         */
        fun refresh(locationId: String): ApiCall<Unit?, ApiError>
    }

    /**
     * Same endpoints as purchaseHistoryQueries.removeLocation and selectLocation, typed here with
     * a Unit? result.
     */
    private val recentLocationQueries: RecentLocationQueries = object : RecentLocationQueries {
        override fun fetch(locationId: String): ApiCall<Unit?, ApiError> =
            done { locations.deleteRecentLocation(token(it), locationId) }

        override fun refresh(locationId: String): ApiCall<Unit?, ApiError> =
            done { locations.selectRecentLocation(token(it), locationId) }
    }

    /**
     * Always hands back the same recentLocationQueries instance.
     */
    fun downloads(): RecentLocationQueries = recentLocationQueries

    /**
     * Listeners stay for the object's lifetime; nothing here removes them. Each renewal that
     * reaches the sign-in calls every listener twice, first with true, then with false.
     */
    private val loadingCallbacks = ArrayList<(Boolean) -> Unit>()

    /**
     * All three accessors return the same handle, typed as ValueHolder, so callers share one
     * session.
     */
    override fun sessionHolder(): ValueHolder<Session> = session
    override fun session(): ValueHolder<Session> = session
    override fun sessionValue(): ValueHolder<Session> = session
    /**
     * The stored session itself, for changes made outside the sign-in calls.
     */
    fun sessionStore(): ValueHandle<Session> = session
    override fun purchaseQueries(): BillingApi.PurchaseQueries = purchaseQueries
    override fun accountQueries(): BillingApi.AccountQueries = accountQueries

    private val passwordQueries: BillingApi.PasswordQueries = object : BillingApi.PasswordQueries {
        override fun changePassword(password: String, newPassword: String): ApiCall<*, ApiError> =
            done { users.updatePassword(token(it), password, newPassword) }
    }

    override fun accounts(): BillingApi.PasswordQueries = passwordQueries
    /**
     * Returns accountQueries, the same object as accountQueries().
     */
    override fun configApi(): BillingApi.AccountQueries = accountQueries

    /**
     * The callback is told true while a session is being renewed, false once it is done.
     */
    override fun observeLoading(callback: (Boolean) -> Unit) {
        // Listeners are appended in order and are called in that order during renewSession.
        loadingCallbacks += callback
    }

    /**
     * Several accessor pairs here return one shared object, e.g. receiptQueries() and eventsApi().
     */
    override fun receiptQueries(): BillingApi.ReceiptQueries = receiptQueries
    override fun eventsApi(): BillingApi.ReceiptQueries = receiptQueries
    override fun subscriptionQueries(): BillingApi.SubscriptionQueries = subscriptionQueries
    override fun productSessionQueries(): BillingApi.ProductSessionQueries = productSessionQueries
    override fun users(): BillingApi.ProductSessionQueries = productSessionQueries
    override fun purchaseHistoryQueries(): BillingApi.PurchaseHistoryQueries = purchaseHistoryQueries
    override fun productQueries(): BillingApi.ProductQueries = productQueries
    override fun choicesApi(): BillingApi.ProductQueries = productQueries
    override fun sessionQueries(): BillingApi.SessionQueries = sessionQueries
    override fun productDetailQueries(): BillingApi.ProductDetailQueries = productDetailQueries
    override fun pushApi(): BillingApi.PushQueries = pushQueries
    override fun calls(): BillingApi.CallQueries = callQueries
    override fun chatApi(): BillingApi.ChatQueries = chatQueries

    /**
     * Unlike the other accessors, this builds a new object on each call. Its request sends the
     * token and the locale language.
     */
    override fun endpoint(): BillingApi.LocationListQueries = object : BillingApi.LocationListQueries {
        override fun request(filter: String?): ApiCall<List<Location>, ApiError> =
            call { locations.getRecentLocations(token(it), language) }
    }

    /**
     * A page of blocked users, with the same token handling as the other paged lists.
     */
    override fun blockedUsers(page: Int): ApiCall<List<SimpleUser>, ApiError> =
        call { social.getBlockedList(token(it), page) }

    /**
     * Signs out with the current params' token rather than a passed one; the session is cleared
     * only on success.
     */
    override fun logout(): ApiCall<*, ApiError> =
        done { auth.logout(token(it)) }.onSuccess { session.clear() }

    /**
     * Search filters as form fields: lists are joined with commas, null values are left out.
     */
    private fun formFields(filters: Map<String, Any?>): Map<String, String> =
        filters.mapNotNull { (key, value) ->
            when (value) {
                // mapNotNull drops entries whose value is null. For example, {"age": [18, 30],
                // "city": null, "online": true} becomes {"age": "18,30", "online": "true"}.
                null -> null
                is Collection<*> -> key to value.joinToString(",")
                else -> key to value.toString()
            }
        }.toMap()

    /**
     * An answer that carries no data: only whether it failed, and why.
     */
    private class DoneOutcome(outcome: Outcome<Any?, ApiError>) : Outcome<Unit?, ApiError> {
        // Success is copied from the wrapped outcome, so retries and error handling behave as for
        // call().
        override val isSuccess: Boolean = outcome.isSuccess
        // Always null: a done() call never hands data to its success listeners.
        override val data: Unit? = null
        // Error is readable only on a failed answer.
        override val error: ApiError? = if (outcome.isSuccess) null else outcome.error
    }

    companion object {
        /**
         * Sent as the platform field of sign-in, registration and the purchase checks that take no
         * platform argument.
         */
        private const val PLATFORM = "android"
    }
}
