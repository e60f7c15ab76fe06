/*
 * Turns app events into Android notifications through two NotificationPoster2 instances:
 * chatChannel, which has sound, vibration and light, carries messages and notices, and
 * callChannel, which has none of these, carries the incoming call. Every post has a tag built from
 * a fixed prefix plus an id, and channelHelper.cancelNotification removes posts by that tag. Call
 * display depends on shared state: setActiveCall stores the call in pendingCall, startCallWait
 * hides the call while any waiter is registered, and releasing the last waiter shows the call
 * again. clearCall forgets the call and removes its notification.
 */
package app.notification

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import app.events2.AccessStatus
import app.events2.Event.ReportEventOne
import app.events2.Event.ChatMessageEvent
import app.logging.Logger
import app.notification2.Message as ChatMessage
import app.notification2.User as ChatUser
import app.notification2.KeyedValue
import app.notification2.NotificationEvent.Event as BasicEvent
import app.notification2.NotificationEvent.Chat as ChatEvent
import app.notification2.NotificationPoster
import app.notification2.NotificationPoster2
import app.profile3.SimpleUser
import imageloading.ImageLoader
import love.magicmirror.R

/**
 * Implements Notifier on top of the two posters; intentFactory supplies every tap and action
 * target, so this class never builds intents itself.
 */
class NotificationDispatcher(
    private val context: Context,
    private val intentFactory: Notifier.IntentFactory,
    imageLoader: ImageLoader,
    logger: Logger,
) : Notifier {

    /**
     * Shared by both posters and also used directly here to cancel notifications by tag.
     */
    private val channelHelper = NotificationPoster(context, logger)

    /**
     * The positional arguments follow the same order as callChannel's named ones: sound on,
     * vibration pattern {0, 250}, the LED colour and light timing (500, 5000). The channel id is
     * the package name plus ".notifications".
     */
    private val chatChannel = NotificationPoster2(
        context,
        "${context.packageName}.notifications",
        context.getString(R.string.notification_channel_name),
        context.getString(R.string.notification_channel_description),
        true,
        longArrayOf(0L, 250L),
        R.color.notification_led,
        Pair(500, 5000),
        channelHelper,
        imageLoader.callbackTarget(Bitmap::class.java, null, null, true),
        logger
    )

    /**
     * Uses its own ".calls" channel id with sound off and no vibration pattern, light colour or
     * light timing, so incoming-call posts are quiet at the channel level.
     */
    private val callChannel = NotificationPoster2(context,
        id = "${context.packageName}.calls",
        name = context.getString(R.string.notification_channel_calls_name),
        channelDescription = context.getString(R.string.notification_channel_calls_description),
        soundEnabled = false,
        vibrationPattern = null,
        lightColor = null,
        lightTiming = null,
        notifier = channelHelper,
        imageLoader = imageLoader.callbackTarget(Bitmap::class.java, null, null, true),
        logger = logger
    )

    /**
     * Every notice except chat messages and the incoming call is a copy() of this template, so
     * fields a caller does not override, such as intent in the general notices or largeIcon for
     * email, keep the template's values.
     */
    private val defaultStyle = BasicEvent(
        smallIcon = R.drawable.ic_notification,
        titleColorId = R.color.notification_title,
        ongoing = false
    )

    // While any waiter is registered, the incoming-call notification stays hidden.
    private val pendingCalls = ArrayList<Any>()
    /**
     * Holds the last call given to setActiveCall even while it is hidden, so that the closure from
     * startCallWait can show it again; only clearCall resets it.
     */
    private var pendingCall: ReportEventOne? = null

    /**
     * Posts chat messages under the tag "message-from-<userId>", so all messages from one sender
     * share a single tag. The title can be null when displayedName is null, while both ChatUser
     * values fall back to "".
     */
    override fun showMessage(message: ChatMessageEvent) {
        val tag = "message-from-${message.user.userId}"
        val title = message.user.displayedName
        val sender = ChatUser(
            message.user.displayedName ?: "",
            message.user.avatar
        )

        // This when is an expression, so it must cover every MessageContent subtype; if a new
        // subtype is added, this will not compile until it is handled. Text is passed through
        // unchanged, while an image becomes a localized placeholder.
        val content = when (val content = message.content) {
            is ChatMessageEvent.MessageContent.TextContent -> content.text
            is ChatMessageEvent.MessageContent.ImageContent -> {
                val formattedText = context.getString(R.string.chat_image_received)
                val fancyText = SpannableStringBuilder(formattedText)
                // The italic span covers the whole string, from 0 to its length, and is exclusive
                // at both ends.
                fancyText.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    0,
                    formattedText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Widens the builder so that both branches give the when a common CharSequence
                // type.
                fancyText as CharSequence
            }
        }

        // Builds the message's author with the same name and avatar as sender.
        val text = ChatMessage(
            text = content,
            user = ChatUser(
                message.user.displayedName ?: "",
                message.user.avatar
            ),
            time = message.time
        )

        val intent = intentFactory.userTarget(message.user)

        chatChannel.post(
            ChatEvent(
                tag = tag,
                smallIcon = R.drawable.ic_notification,
                title = title,
                message = text,
                user = sender,
                intent = intent
            )
        )
    }

    /**
     * Stores the call before the check, so a call that arrives while a waiter is registered is
     * kept rather than lost. For example, with waiter A registered the call is saved but not
     * shown; releasing A empties pendingCalls and posts it.
     */
    override fun setActiveCall(call: ReportEventOne) {
        pendingCall = call
        if (pendingCalls.isEmpty()) {
            showIncomingCall(call)
        }
    }

    /**
     * Posts an ongoing notification on callChannel under the fixed tag "incoming-call".
     * startCallWait and clearCall cancel this same tag.
     */
    private fun showIncomingCall(call: ReportEventOne) {
        val title = call.user.displayedName
        val text = context.getString(
            R.string.call_incoming_title,
            call.user.displayedName ?: ""
        )

        val intent = intentFactory.ringtoneIcon()

        // Accept comes first and reject second; each button is labelled from a string resource,
        // and its target is tied to call.reportId.
        val action = listOf(
            KeyedValue(
                key = context.getString(R.string.call_accept),
                value = intentFactory.acceptAction(call.reportId)
            ),
            KeyedValue(
                key = context.getString(R.string.call_reject),
                value = intentFactory.rejectAction(call.reportId)
            )
        )

        callChannel.post(
            BasicEvent(
                tag = "incoming-call",
                smallIcon = R.drawable.ic_call,
                title = title,
                text = text,
                largeIcon = R.drawable.ic_phone_ringing,
                intent = intent,
                actions = action,
                ongoing = true
            )
        )
    }

    /**
     * Keyed by album, so requests for the same album share the tag "album-request-<albumId>".
     */
    override fun showAlbumRequest(user: SimpleUser, albumId: String, albumName: String) {
        val tag = "album-request-${albumId}"
        val title = context.getString(R.string.notification_album_request_title)
        val text = context.getString(
            R.string.notification_album_request,
            user.displayedName ?: "",
            albumName
        )

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = user.avatar,
                intent = intentFactory.userAction(user)
            )
        )
    }

    /**
     * The when has no else, so it must cover every AccessStatus value. Accepted and Denied each
     * map to a title and message pair; Neutral and Pending map to null.
     */
    override fun showVerificationResult(image: String, state: AccessStatus) {
        val textIds = when (state) {
            AccessStatus.Accepted -> Pair(
                R.string.notification_profile_verification_accepted_title,
                R.string.notification_profile_verification_accepted_message
            )
            AccessStatus.Denied -> Pair(
                R.string.notification_profile_verification_denied_title,
                R.string.notification_profile_verification_denied_message
            )
            AccessStatus.Neutral -> {
                null
            }
            AccessStatus.Pending -> {
                null
            }
        }

        // A null pair posts nothing and instead cancels any earlier "profile-verification"
        // notification, so going back to Neutral or Pending removes a stale result.
        if (textIds != null) {
            chatChannel.post(
                defaultStyle.copy(
                    tag = "profile-verification",
                    title = context.getString(textIds.first),
                    text = context.getString(textIds.second),
                    largeIcon = image,
                    intent = intentFactory.iconResource()
                )
            )
        } else {
            channelHelper.cancelNotification("profile-verification")
        }
    }

    /**
     * The tag includes the current time in milliseconds instead of an id; no intent is given, so
     * the template's value is used.
     */
    override fun showGeneralNotice(title: String, text: String, image: String) {
        chatChannel.post(
            defaultStyle.copy(
                tag = "general-${System.currentTimeMillis()}",
                title = title,
                text = text,
                largeIcon = image
            )
        )
    }

    /**
     * Works like showGeneralNotice, except that the image may be null, and it is passed as
     * largeIcon as is.
     */
    override fun show(title: String, description: String, avatarUrl: String?) {
        chatChannel.post(
            defaultStyle.copy(
                tag = "general-${System.currentTimeMillis()}",
                title = title,
                text = description,
                largeIcon = avatarUrl
            )
        )
    }

    /**
     * Keyed per user as "like-<userId>".
     */
    override fun showLikeNotice(user: SimpleUser) {
        val tag = "like-${user.userId}"
        val title = context.getString(R.string.notification_like_title)
        val text = context.getString(R.string.notification_like, user.displayedName ?: "")

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = user.avatar,
                intent = intentFactory.userAction(user)
            )
        )
    }

    /**
     * Only Accepted and Denied give text; any other state throws IllegalStateException from
     * error(), with the state name as the message, before anything is posted. The tap target uses
     * imageAction(null), while the album variant passes its albumId.
     */
    override fun showImageModeration(imageId: String, image: String, state: AccessStatus) {
        val tag = "avatar-moderation-$imageId"
        val title = context.getString(R.string.notification_image_moderation_title)
        val text = when (state) {
            AccessStatus.Accepted -> context.getString(R.string.notification_image_moderation_accepted)
            AccessStatus.Denied -> context.getString(R.string.notification_image_moderation_denied)
            else -> {
                error("${state.name}")
            }
        }

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = image,
                intent = intentFactory.imageAction(null)
            )
        )
    }

    /**
     * Cancels the call notification only when the first waiter arrives. For example, adding A
     * cancels it, adding B does nothing, releasing A leaves [B] and shows nothing, and releasing B
     * empties the list and posts pendingCall if one is set.
     */
    override fun startCallWait(waiter: Any): () -> Unit {
        if (pendingCalls.isEmpty()) {
            channelHelper.cancelNotification("incoming-call")
        }
        pendingCalls.add(waiter)

        return {
            // remove() takes out one equal entry, so a waiter registered twice must be released
            // twice before the call can reappear.
            pendingCalls.remove(waiter)
            if (pendingCalls.isEmpty()) {
                pendingCall?.let { call ->
                    showIncomingCall(call)
                }
            }
        }
    }

    /**
     * Keyed per user as "visitor-<userId>".
     */
    override fun showVisitor(user: SimpleUser) {
        val tag = "visitor-${user.userId}"
        val title = context.getString(R.string.notification_visitor_title)
        val text = context.getString(R.string.notification_visitor, user.displayedName ?: "")

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = user.avatar,
                intent = intentFactory.userAction(user)
            )
        )
    }

    /**
     * Keyed per user as "missed-call-<userId>".
     */
    override fun showMissedCall(user: SimpleUser) {
        val tag = "missed-call-${user.userId}"
        val title = context.getString(R.string.notification_missed_call_title)
        val text = context.getString(
            R.string.notification_missed_call_text,
            user.displayedName ?: ""
        )

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = user.avatar,
                intent = intentFactory.userAction(user)
            )
        )
    }

    /**
     * Uses the prefix "image-moderation-", distinct from the "avatar-moderation-" prefix in
     * showImageModeration, so the same imageId cannot share a tag across the two. Non-final states
     * throw in the same way.
     */
    override fun showAlbumImageModeration(
        imageId: String,
        albumId: String,
        image: String,
        state: AccessStatus
    ) {
        val tag = "image-moderation-$imageId"
        val title = context.getString(R.string.notification_image_moderation_title)
        val text = when (state) {
            AccessStatus.Accepted -> context.getString(R.string.notification_image_moderation_accepted)
            AccessStatus.Denied -> context.getString(R.string.notification_image_moderation_denied)
            else -> {
                error(state.name)
            }
        }

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = image,
                intent = intentFactory.imageAction(albumId)
            )
        )
    }

    /**
     * The state chooses the string id, and both strings are formatted with the user's name and the
     * album name; states other than Accepted and Denied throw before anything is posted. The tag
     * is per album.
     */
    override fun showAlbumAccessRequest(
        user: SimpleUser,
        albumId: String,
        albumName: String,
        state: AccessStatus
    ) {
        val tag = "album-access-${albumId}"
        val title = context.getString(R.string.notification_album_access_title)
        val textId = when (state) {
            AccessStatus.Accepted -> R.string.notification_album_access_accepted
            AccessStatus.Denied -> R.string.notification_album_access_denied
            else -> {
                error(state.name)
            }
        }

        val text =
            context.getString(textId, user.displayedName ?: "", albumName)

        chatChannel.post(
            defaultStyle.copy(
                tag = tag,
                title = title,
                text = text,
                largeIcon = user.avatar,
                intent = intentFactory.userAction(user)
            )
        )
    }

    /**
     * Uses a single fixed tag and sets no largeIcon, so the template's value applies.
     */
    override fun showEmailVerified(email: String) {
        chatChannel.post(
            defaultStyle.copy(
                tag = "email-verified",
                title = context.getString(R.string.notification_email_verified_title),
                text = context.getString(R.string.notification_email_verified, email),
                intent = intentFactory.iconResource()
            )
        )
    }

    /**
     * Clears pendingCall before cancelling, so a later release of the last waiter finds no call to
     * show again. The cancel runs whether or not any waiters are registered.
     */
    override fun clearCall() {
        pendingCall = null
        channelHelper.cancelNotification("incoming-call")
    }

}
