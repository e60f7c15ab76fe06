/*
 * Builds and posts notifications on one channel whose id, name, sound, vibration and lights are
 * set in the constructor. The init block registers that channel on API 26 and above, and on older
 * versions post copies the same settings onto each builder. post sets the small icon and click
 * intent, then resolves the event's image through loadImage and hands it to a per-type handler
 * together with the builder and an onDone lambda. onDone builds the notification and passes it,
 * with the event's tag, to notifier. toPendingIntent gets request codes from one shared atomic
 * counter.
 */
package app.notification2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.graphics.drawable.VectorDrawable
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import java.util.concurrent.atomic.AtomicInteger
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.IconCompat
import app.logging.Logger
import imageloading.ImageTarget

/**
 * lightColor is a color resource id and is resolved to ARGB before use. lightTiming is read only
 * below API 26, as the on and off durations in milliseconds.
 */
class NotificationPoster2(
    val context: Context,
    val id: String,
    val name: CharSequence,
    val channelDescription: String?,
    val soundEnabled: Boolean,
    val vibrationPattern: LongArray?,
    val lightColor: Int?, val lightTiming: Pair<Int, Int>?,
    val notifier: NotificationSink<Notification>,
    val imageLoader: ImageTarget<(Bitmap?) -> Unit>,
    logger: Logger,
) {

    val notificationManager: NotificationManager
    val compatManager: NotificationManagerCompat

    init {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        compatManager = NotificationManagerCompat.from(context)

        // Android keeps a channel's sound, vibration and lights once the channel exists, so
        // changing these constructor values has no effect on a channel already created under the
        // same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                id, name, NotificationManager.IMPORTANCE_HIGH
            )

            channel.description = channelDescription
            // VISIBILITY_SECRET keeps these notifications off the secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.setShowBadge(true)

            if (soundEnabled) {
                channel.setSound(
                    Settings.System.DEFAULT_NOTIFICATION_URI,
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }

            if (vibrationPattern != null) {
                channel.vibrationPattern = vibrationPattern
                channel.enableVibration(true)
            }

            // COLOR_DEFAULT or null leaves the lights off. Any other value is looked up as a color
            // resource.
            if (lightColor != null && lightColor != Notification.COLOR_DEFAULT) {
                channel.lightColor = ResourcesCompat.getColor(context.resources, lightColor, null)
                channel.enableLights(true)
            }

            compatManager.createNotificationChannel(channel)
        }

        logger.info("Notification channel created with id: $id, name: $name")
    }

    /**
     * Accepts the same image forms as Event.largeIcon and User.icon and delivers the result to
     * callback. A Bitmap, an Int or null calls back before returning. A String goes to
     * imageLoader, which decides when the callback runs. A drawable that is neither a
     * BitmapDrawable nor a VectorDrawable (including a null lookup) throws, and so does any other
     * argument type.
     */
    fun loadImage(bitmap: Any?, callback: (Bitmap?) -> Unit) {
        when (bitmap) {
            is Bitmap -> callback(bitmap)
            is Int -> {
                val drawable = ContextCompat.getDrawable(context, bitmap)
                // Bitmap drawables are used as they are, vector drawables are rendered at 256x256
                val converted = when (drawable) {
                    is BitmapDrawable -> drawable.bitmap
                    is VectorDrawable -> {
                        val rendered = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(rendered)
                        drawable.setBounds(0, 0, canvas.width, canvas.height)
                        drawable.draw(canvas)
                        rendered
                    }

                    else -> throw IllegalArgumentException("unsupported drawable type")
                }
                callback(converted)
            }

            is String -> imageLoader.load(bitmap, callback)
            null -> callback(null)

            else -> throw IllegalStateException("Unhandled bitmap type: ${bitmap::class.java.simpleName}")
        }
    }

    /**
     * The counter is seeded with the current time truncated to Int, and each Intent takes the next
     * value. It wraps on overflow, so a seed of Int.MAX_VALUE gives Int.MIN_VALUE next.
     */
    private val requestCodes = AtomicInteger(System.currentTimeMillis().toInt())

    /**
     * An Intent is wrapped with its parent stack so Back leads through the declared parents; each
     * gets its own request code, so a later intent doesn't replace the extras of an earlier one.
     */
    fun toPendingIntent(intent: Any?): PendingIntent? = when (intent) {
        is Intent -> TaskStackBuilder.create(context)
            .addNextIntentWithParentStack(intent)
            .getPendingIntent(requestCodes.incrementAndGet(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        is PendingIntent -> intent
        // A PendingIntent is returned unchanged, and null yields no content intent.
        null -> null

        else -> throw IllegalStateException("Unhandled intent type: ${intent::class.java.simpleName}")
    }

    /**
     * post itself never calls notifier. The notification is posted only when a handler invokes
     * onDone, which with a String image may happen after post has returned.
     */
    fun post(notification: NotificationEvent) {
        val builder = NotificationCompat.Builder(context, id)

        // Before API 26 there is no channel, so its sound, vibration, lights and high priority go
        // on each builder instead. From API 26 the builder leaves these to the channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (soundEnabled) {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            }

            vibrationPattern?.also {
                builder.setVibrate(it)
            }

            // With lightTiming null, both the on and off durations are 0.
            if (lightColor != null && lightColor != Notification.COLOR_DEFAULT) {
                builder.setLights(
                    ResourcesCompat.getColor(context.resources, lightColor, null),
                    lightTiming?.first ?: 0,
                    lightTiming?.second ?: 0
                )
            }

            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        builder.setSmallIcon(notification.smallIcon)

        // An intent of an unhandled type throws here, before any image is loaded or anything is
        // posted.
        notification.intent?.also {
            val pendingIntent = toPendingIntent(it)
            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent)
            }
        }

        // builder.build() runs only when onDone is invoked. Whatever the handlers set on the
        // builder before that call is therefore included.
        val onDone = {
            notifier.post(notification.tag, builder.build())
        }

        when (notification) {
            is NotificationEvent.Event -> notification.largeIcon.let {
                // A null largeIcon still reaches MessageBinder, with a null bitmap.
                loadImage(it, MessageBinder(notification, builder, onDone, this))
            }

            is NotificationEvent.Chat -> {
                // From API 23 the avatar comes from notification.user. The loaded bitmap is
                // wrapped as an IconCompat (null stays null) and passed to onIcon, which was built
                // with the user and a PersonHandler holding the builder and onDone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val user = notification.user
                    val onPerson = PersonHandler(this, notification, builder, onDone)
                    val onIcon = IconCallback(user, onPerson)
                    // Icon.createWithBitmap needs API 23
                    loadImage(user.icon) { bitmap ->
                        onIcon(bitmap?.let { IconCompat.createFromIcon(context, Icon.createWithBitmap(it)) })
                    }
                } else {
                    // Below API 23 the icon comes from the message's user, not notification.user;
                    // with a null icon it is posted without one.
                    notification.message.user.icon.let {
                        // BitmapHandler receives the raw bitmap, or null, along with the builder
                        // and onDone.
                        loadImage(it, BitmapHandler(builder, notification, onDone))
                    }
                }
            }
        }
    }
}
