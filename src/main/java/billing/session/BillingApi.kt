/*
 * Describes the server API as one root interface that hands out query groups, each a set of
 * operations that return ApiCalls failing with ApiError. Callers first fetch a group and then call
 * an operation on it. Three default root methods simply forward to another group getter, and
 * messages() and contacts() build thin views that forward to receiptQueries() and
 * sessionQueries(). The stored session is reached as a ValueHolder<Session> through
 * sessionHolder(), session() or sessionValue().
 */
package billing.session

import core.model.error.ApiError
import app.call2.ApiCall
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
import app.store.ValueHolder
import call.model.CallSession
import datamodels.LandingData
import datamodels.LoginResponse
import datamodels.Session
import java.io.File
import subscription.Subscription

/** Central API surface for interacting with the server. */
interface BillingApi {
    /**
     * Call-session operations. Starting a call takes a partner id and a video flag and yields a
     * CallSession; the others take a call id. cancel and answer return untyped results, so callers
     * learn only whether they succeeded.
     */
    interface SubscriptionQueries {
        fun startCall(partnerId: Int, isVideo: Boolean): ApiCall<CallSession, ApiError>
        fun cancelCall(callId: String): ApiCall<*, ApiError>
        fun answerCall(callId: String, answer: String): ApiCall<*, ApiError>
        fun endCall(callId: String): ApiCall<CallSession, ApiError>
        /**
         * Same signature as CallQueries.fetchCall; both yield a CallSession for a call id.
         */
        fun fetchCall(callId: String): ApiCall<CallSession, ApiError>
    }

    /**
     * Account and app-level operations. login and register both yield a LoginResponse, and this
     * logout takes the session token as an argument, unlike the root logout(), which takes none.
     */
    interface AccountQueries {
        /**
         * Five Strings and an Int in a fixed order; swapping name and displayName still compiles,
         * because both are String.
         */
        fun register(
            referrer: String,
            name: String,
            displayName: String,
            email: String,
            gender: Int,
            password: String
        ): ApiCall<LoginResponse, ApiError>

        fun login(name: String, password: String): ApiCall<LoginResponse, ApiError>
        fun logout(sessionToken: String): ApiCall<*, ApiError>
        fun landing(): ApiCall<LandingData, ApiError>
        fun clientConfig(): ApiCall<ClientConfig, ApiError>
        fun resetPassword(displayName: String, email: String, code: String): ApiCall<*, ApiError>
        fun refreshSession(): ApiCall<*, ApiError>
        fun rateProfile(userId: Int, rating: Int): ApiCall<*, ApiError>
        /**
         * sessionConfig and clientConfig are separate calls, each with its own config type.
         */
        fun sessionConfig(): ApiCall<SessionConfig, ApiError>
        /**
         * Both values are whole seconds: when the app came to the foreground, and how long it
         * stayed there.
         */
        fun logSession(start: Int, duration: Int): ApiCall<*, ApiError>
    }

    /**
     * Purchase and subscription operations, together with username change, settings, account
     * deletion and album edits. subscribe and acknowledgePurchase yield the resulting
     * Subscription, while restore, consume and cancel return untyped results.
     */
    interface PurchaseQueries {
        /**
         * platform and data are Strings passed as given; acknowledgePurchase pairs its data with a
         * token.
         */
        fun subscribe(platform: String, data: String): ApiCall<Subscription, ApiError>
        fun restore(data: String): ApiCall<*, ApiError>
        fun cancelSubscription(id: String): ApiCall<*, ApiError>
        fun consumePurchase(data: String): ApiCall<*, ApiError>
        fun acknowledgePurchase(data: String, token: String): ApiCall<Subscription, ApiError>
        fun unsubscribe(): ApiCall<*, ApiError>
        fun changeUsername(oldName: String, newName: String): ApiCall<*, ApiError>
        /**
         * Every flag defaults to null, so a caller may pass only the flags it names:
         * updateSettings(push = false) leaves the other nine null. The call yields a User.
         */
        fun updateSettings(
            inapp: Boolean? = null,
            inappMessages: Boolean? = null,
            inappRequests: Boolean? = null,
            inappLikes: Boolean? = null,
            inappVisitors: Boolean? = null,
            push: Boolean? = null,
            pushMessages: Boolean? = null,
            pushRequests: Boolean? = null,
            pushLikes: Boolean? = null,
            pushVisitors: Boolean? = null
        ): ApiCall<User, ApiError>
        /**
         * Deletes the signed-in user's account; the password confirms it.
         */
        fun deleteAccount(password: String): ApiCall<Unit?, ApiError>
        fun createAlbum(title: String, description: String, visibility: String): ApiCall<*, ApiError>
        /**
         * Differs from SessionQueries.uploadAvatar only in its result type: this one is untyped,
         * and that one yields a User. onProgress receives two Long values.
         */
        fun uploadAvatar(data: File, onProgress: (Long, Long) -> Unit): ApiCall<*, ApiError>
        fun renameAlbum(albumId: String, name: String): ApiCall<*, ApiError>
    }

    /**
     * Album access, album and chat operations keyed mostly by String ids. The uploads report
     * progress through a callback that takes two Long values, and several results come back as a
     * User.
     */
    interface SessionQueries {
        fun uploadAvatar(data: File, onProgress: (Long, Long) -> Unit): ApiCall<User, ApiError>
        fun albumAccesses(): ApiCall<List<AlbumAccess>, ApiError>
        fun deleteAlbum(albumId: String): ApiCall<*, ApiError>
        fun albumAccessesOf(userId: String): ApiCall<List<AlbumAccess>, ApiError>
        /**
         * userId is a String here, while grant and deny take an Int userId, so callers must
         * convert between the two.
         */
        fun setAlbumAccess(userId: String, access: Int): ApiCall<*, ApiError>
        /**
         * Answers a request of [userId] for the album: grants or denies access.
         */
        fun grantAlbumAccess(albumId: String, userId: Int): ApiCall<Unit?, ApiError>
        fun denyAlbumAccess(albumId: String, userId: Int): ApiCall<Unit?, ApiError>
        /**
         * Withdraws the access entry: a request sent, or access given.
         */
        fun resetAlbumAccess(accessId: String): ApiCall<Unit?, ApiError>
        /**
         * users is a list of String ids; the call yields a User.
         */
        fun addAlbumUsers(albumId: String, users: List<String>): ApiCall<User, ApiError>
        /**
         * albumId and chatId select the target of each upload; both uploads yield a User.
         */
        fun uploadAlbumPhoto(albumId: String, data: File, onProgress: (Long, Long) -> Unit): ApiCall<User, ApiError>
        fun uploadChatPhoto(chatId: String, data: File, onProgress: (Long, Long) -> Unit): ApiCall<User, ApiError>
        fun deleteChat(chatId: String): ApiCall<*, ApiError>
        fun setChatNotification(chatId: String, notification: Int): ApiCall<*, ApiError>
        fun renameChat(chatId: String, name: String): ApiCall<User, ApiError>
        fun fetchChat(chatId: String): ApiCall<User, ApiError>
    }

    /**
     * Chat message operations. Partner ids are Int everywhere except markRead, which takes a
     * String. messagesSince takes a Long since value and returns ChatMessageEvent items.
     */
    interface ProductDetailQueries {
        fun messagesSince(partnerId: Int, since: Long): ApiCall<List<Event.ChatMessageEvent>, ApiError>
        /**
         * quotedId and quotedType are non-null Strings, whereas ChatQueries.sendText takes
         * nullable reply and edit ids.
         */
        fun sendMessage(partnerId: Int, message: String, quotedId: String, quotedType: String): ApiCall<Event.ChatMessageEvent, ApiError>
        fun sendPhoto(partnerId: Int, data: File, quotedId: String, onProgress: (Long, Long) -> Unit): ApiCall<Event.ChatMessageEvent, ApiError>
        fun markRead(partnerId: String): ApiCall<*, ApiError>
        fun setNew(userId: Int, isNew: Boolean): ApiCall<*, ApiError>
        /**
         * forceRefresh is an Int, not a Boolean; the read calls in ReceiptQueries take the same
         * Int parameter.
         */
        fun chatSummaries(forceRefresh: Int): ApiCall<List<ChatSummary>, ApiError>
        fun deleteMessage(messageId: Int): ApiCall<*, ApiError>
    }

    /**
     * Event, interaction and notification lists fetched by Int page, plus read and delete
     * operations; messages() forwards six of these under other names.
     */
    interface ReceiptQueries {
        fun newEvents(): ApiCall<NewEvents, ApiError>
        /**
         * All five read calls share one shape: an Int forceRefresh goes in and an untyped result
         * comes out.
         */
        fun readChats(forceRefresh: Int): ApiCall<*, ApiError>
        fun readVisits(forceRefresh: Int): ApiCall<*, ApiError>
        fun readAlbums(forceRefresh: Int): ApiCall<*, ApiError>
        fun readLikes(forceRefresh: Int): ApiCall<*, ApiError>
        fun readNotifications(forceRefresh: Int): ApiCall<*, ApiError>
        fun onlineFriends(page: Int): ApiCall<List<SimpleUser>, ApiError>
        fun deleteNotification(id: Int): ApiCall<*, ApiError>
        fun events(page: Int): ApiCall<List<Event>, ApiError>
        fun deleteEvent(eventId: Int): ApiCall<*, ApiError>
        /**
         * likesSent, likes and likesReceived are three separate lists, which messages() exposes as
         * sent, both and received.
         */
        fun likesSent(page: Int): ApiCall<List<Like>, ApiError>
        fun likes(page: Int): ApiCall<List<Like>, ApiError>
        fun deleteLike(like: Int): ApiCall<*, ApiError>
        /**
         * visits and visitors become sentVisits and receivedVisits in messages().
         */
        fun visits(page: Int): ApiCall<List<ProfileVisit>, ApiError>
        fun visitors(page: Int): ApiCall<List<ProfileVisit>, ApiError>
        fun likesReceived(page: Int): ApiCall<List<Like>, ApiError>
        fun favourites(page: Int): ApiCall<List<Favourite>, ApiError>
        /**
         * Takes a String id, while deleteEvent takes an Int one.
         */
        fun markRead(eventId: String): ApiCall<*, ApiError>
        fun hideEvent(eventId: String): ApiCall<*, ApiError>
        /**
         * The users online now, paged from 1.
         */
        fun users(page: Int): ApiCall<List<SimpleUser>, ApiError>
    }

    /**
     * Place lookups: cities by name or position, and the locations inside a city; locations()
     * returns this same group. A position is a Double latitude and longitude plus a String
     * accuracy.
     */
    interface PurchaseHistoryQueries {
        fun searchCities(name: String, latitude: Double, longitude: Double, accuracy: String): ApiCall<List<City>, ApiError>
        fun locationsFor(cityId: String): ApiCall<List<Location>, ApiError>
        fun nearestCity(latitude: Double, longitude: Double, accuracy: String): ApiCall<City, ApiError>
        fun nearestLocation(latitude: Double, longitude: Double, accuracy: String): ApiCall<Location, ApiError>
        fun selectLocation(locationId: String): ApiCall<*, ApiError>
        fun removeLocation(locationId: String): ApiCall<*, ApiError>
        /**
         * The same lookups with the accuracy left out when null.
         */
        fun search(q: String, lat: Double, lon: Double, accuracy: String?) = searchCities(q, lat, lon, accuracy.orEmpty())
        /**
         * For example, lookupCity(1.0, 2.0, null) calls nearestCity(1.0, 2.0, "") through orEmpty.
         */
        fun lookupCity(lat: Double, lon: Double, accuracy: String?) = nearestCity(lat, lon, accuracy.orEmpty())
        fun lookupLocation(lat: Double, lon: Double, accuracy: String?) = nearestLocation(lat, lon, accuracy.orEmpty())
    }

    /**
     * User lookups by a named field with an Any value or by username, plus the Choice list;
     * choicesApi() returns this same type.
     */
    interface ProductQueries {
        fun userByField(name: String, value: Any): ApiCall<User, ApiError>
        fun userByName(username: String): ApiCall<User, ApiError>
        fun choices(): ApiCall<List<Choice>, ApiError>
    }

    /**
     * More user lookups; users() returns this type. searchUsers takes a nullable page and a
     * non-null filter map, while search takes a nullable map and a non-null page, so the two are
     * not interchangeable.
     */
    interface ProductSessionQueries {
        /**
         * get takes an Int id, while profile takes a String one.
         */
        fun get(userId: Int): ApiCall<User, ApiError>
        fun searchUsers(filters: Map<String, Any?>, page: Int?): ApiCall<List<User>, ApiError>
        fun profile(userId: String): ApiCall<User, ApiError>
        fun search(map: Map<String, Any?>?, page: Int): ApiCall<List<User>, ApiError>
        fun getByName(username: String): ApiCall<User, ApiError>
    }

    /**
     * A call's life as the call manager drives it; reason is the end reason's key, or null.
     */
    interface CallQueries {
        /**
         * start matches SubscriptionQueries.startCall; acknowledge and leave yield Unit? rather
         * than an untyped result.
         */
        fun start(partnerId: Int, isVideo: Boolean): ApiCall<CallSession, ApiError>
        fun join(callId: String): ApiCall<CallSession, ApiError>
        fun acknowledge(callId: String): ApiCall<Unit?, ApiError>
        fun leave(callId: String, reason: String?): ApiCall<Unit?, ApiError>
        fun fetchCall(callId: String): ApiCall<CallSession, ApiError>
    }

    /**
     * The push id of this device, sent once for each signed-in user.
     */
    interface PushQueries {
        fun c(pushId: String): ApiCall<*, ApiError>
    }

    /**
     * Conversation pages: the chat list by page number, and one chat's messages before a time.
     */
    interface ChatQueries {
        /**
         * Fetches the chat list by Int page index, while loadPage goes back through one chat using
         * a Long before value.
         */
        fun loadPageByIndex(page: Int): ApiCall<List<ChatSummary>, ApiError>
        fun loadPage(chatId: Int, before: Long): ApiCall<List<Event.ChatMessageEvent>, ApiError>
        /**
         * Sends [text] to the user [chatId]; [replyId] quotes a message, [editId] replaces one.
         */
        fun sendText(chatId: Int, text: String, replyId: String?, editId: String?): ApiCall<Event.ChatMessageEvent, ApiError>
        /**
         * Sends the image [file] to the user [chatId]; progress, when given, gets done and total bytes.
         */
        fun sendFile(chatId: Int, file: File, replyId: String?, progress: ((Long, Long) -> Unit)?): ApiCall<Event.ChatMessageEvent, ApiError>
        /**
         * The message id is a String here but an Int in ProductDetailQueries.deleteMessage.
         */
        fun deleteMessage(messageId: String): ApiCall<*, ApiError>
        fun setTyping(chatId: Int, typing: Boolean): ApiCall<*, ApiError>
        /**
         * Deletes the whole history of the chat with the user [chatId].
         */
        fun loadChat(chatId: Int): ApiCall<*, ApiError>
    }

    /**
     * Reached through accounts(); changePassword is its only member.
     */
    interface PasswordQueries {
        /**
         * Sets [newPassword] on the signed-in account; [password] is its current one.
         */
        fun changePassword(password: String, newPassword: String): ApiCall<*, ApiError>
    }

    // Main interface methods
    fun sessionHolder(): ValueHolder<Session>
    /**
     * Each group getter is a plain abstract method, so messages() and contacts() call it again on
     * every forwarded request.
     */
    fun accounts(): PasswordQueries
    fun purchaseQueries(): PurchaseQueries
    fun accountQueries(): AccountQueries
    /**
     * Registers a Boolean callback and returns no value for stopping it.
     */
    fun observeLoading(callback: (Boolean) -> Unit)
    fun receiptQueries(): ReceiptQueries
    fun subscriptionQueries(): SubscriptionQueries
    fun productSessionQueries(): ProductSessionQueries
    fun purchaseHistoryQueries(): PurchaseHistoryQueries
    fun productQueries(): ProductQueries
    fun sessionQueries(): SessionQueries
    fun productDetailQueries(): ProductDetailQueries

    /**
     * The stored session, as [sessionHolder] gives it.
     */
    fun session(): ValueHolder<Session>
    /**
     * A third accessor with the same ValueHolder<Session> type as sessionHolder and session.
     */
    fun sessionValue(): ValueHolder<Session>
    /**
     * Returns AccountQueries, the same type that accountQueries() returns.
     */
    fun configApi(): AccountQueries
    fun choicesApi(): ProductQueries
    fun eventsApi(): ReceiptQueries
    /**
     * Default forwarder: receipts() is eventsApi(), and chat() and locations() below forward the
     * same way, so overriding the target changes every caller of the forwarder too.
     */
    fun receipts(): ReceiptQueries = eventsApi()
    fun users(): ProductSessionQueries
    fun pushApi(): PushQueries
    fun calls(): CallQueries
    fun chatApi(): ChatQueries
    fun chat(): ChatQueries = chatApi()
    fun locations(): PurchaseHistoryQueries = purchaseHistoryQueries()

    /**
     * The interaction lists by page: likes sent, received and mutual, visits made and received,
     * and the event inbox.
     */
    interface MessageQueries {
        fun sent(page: Int): ApiCall<List<Like>, ApiError>
        fun received(page: Int): ApiCall<List<Like>, ApiError>
        fun both(page: Int): ApiCall<List<Like>, ApiError>
        fun sentVisits(page: Int): ApiCall<List<ProfileVisit>, ApiError>
        fun receivedVisits(page: Int): ApiCall<List<ProfileVisit>, ApiError>
        fun inbox(page: Int): ApiCall<List<Event>, ApiError>
    }

    /**
     * Album access grants: those between the signed-in user and one other user, and all of the
     * signed-in user's own.
     */
    interface ContactQueries {
        fun conversation(userId: String): ApiCall<List<AlbumAccess>, ApiError>
        fun outbox(): ApiCall<List<AlbumAccess>, ApiError>
    }

    /**
     * The signed-in user's recent locations; the filter may be null for all of them.
     */
    interface LocationListQueries {
        fun request(filter: String?): ApiCall<List<Location>, ApiError>
    }

    /**
     * Builds a new view on every call, and each member calls receiptQueries() afresh:
     * messages().both(2) runs receiptQueries().likes(2).
     */
    fun messages(): MessageQueries = object : MessageQueries {
        override fun sent(page: Int) = receiptQueries().likesSent(page)
        override fun received(page: Int) = receiptQueries().likesReceived(page)
        override fun both(page: Int) = receiptQueries().likes(page)
        override fun sentVisits(page: Int) = receiptQueries().visits(page)
        override fun receivedVisits(page: Int) = receiptQueries().visitors(page)
        override fun inbox(page: Int) = receiptQueries().events(page)
    }

    /**
     * Follows the same pattern over sessionQueries(): contacts().conversation("7") runs
     * sessionQueries().albumAccessesOf("7"), and outbox runs albumAccesses().
     */
    fun contacts(): ContactQueries = object : ContactQueries {
        override fun conversation(userId: String) = sessionQueries().albumAccessesOf(userId)
        override fun outbox() = sessionQueries().albumAccesses()
    }

    /**
     * Hands out the recent-locations group; unlike messages(), it has no default body.
     */
    fun endpoint(): LocationListQueries

    /**
     * The users the signed-in user blocked, by page.
     */
    fun blockedUsers(page: Int): ApiCall<List<SimpleUser>, ApiError>

    /**
     * Ends the stored session on the server and forgets it here.
     */
    fun logout(): ApiCall<*, ApiError>
}
