package calling

/**
 * What the video layer needs to take part in a call: the other side [targetId], the name shown
 * for the call, and the Agora [channel] and [token] the server issued for it.
 */
data class CallRequest(
    val targetId: Int,
    val callerName: String?,
    val channel: String,
    val token: String,
    val isVideo: Boolean
)
