package app.media

import app.events2.AccessStatus
import java.io.Serializable

/**
 * Serializable so it can be passed whole between screens or saved state; every image must be too.
 */
data class Album(
	val id: String,
	val name: String?,
	val private: Boolean,
	val images: List<Image>,
	val access: AccessStatus?
): Serializable
