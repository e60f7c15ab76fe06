/*
 * Holds one chat message: the sending user, its text and a time value.
 */
package app.notification2

data class Message(
    val user: User,
    val text: CharSequence,
    val time: Long,
)
