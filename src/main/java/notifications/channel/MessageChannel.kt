/*
 * Maps channel name strings to the two MessageChannel values. toString returns the lowercase name,
 * which fromString accepts back.
 */
package notifications.channel

enum class MessageChannel private constructor(private val nameValue: String) {
    IAM("iam"),
    NOTIFICATION("notification");

    override fun toString(): String {
        return nameValue
    }

    fun equalsName(otherName: String): Boolean {
        return nameValue == otherName
    }

    companion object {

        @JvmStatic
        fun fromString(name: String?): MessageChannel {
            if (name != null) {
                for (messageType in MessageChannel.values().reversed()) {
                    if (messageType.equalsName(name)) {
                        return messageType
                    }
                }
            }
            return MessageChannel.NOTIFICATION
        }
    }
}
