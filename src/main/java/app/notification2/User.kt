package app.notification2

/**
 * Sender of a chat message.
 */
data class User(
    val name: CharSequence,
    /**
     * Used as the sender avatar. A [Bitmap], a drawable [Int] resource id or a [String] passed to the image loader
     */
    val icon: Any?,
)
