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
): Serializable {
	/**
	 * Same as [private].
	 */
	val isPrivate: Boolean get() = private

	/**
	 * Same as [images].
	 */
	val photos: List<Image> get() = images

	/**
	 * Same as [access]: the signed-in user's access to the album, null for an own album.
	 */
	val accessStatus: AccessStatus? get() = access
}
