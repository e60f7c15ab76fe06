/*
 * Device-local preferences held as one immutable, serializable value; the call audio and video
 * flags default to null rather than to a choice.
 */
package settings

import java.io.Serializable

data class LocalSettings(
	val listStyle: ListStyle = ListStyle.Medium,
	val imperial: Boolean = false,
	val soundEffects: Boolean = true,
	val receiveCalls: Boolean = true,
	val localAudioInCalls: Boolean? = null,
	val localVideoInCalls: Boolean? = null
) : Serializable
