package app.features

import app.call.CallVideoLayout

/**
 * The permissions a video call started from a profile needs, in the order they are asked for.
 */
object ProfileActionTypes {
    val types: List<String>
        get() = CallVideoLayout.labels
}
