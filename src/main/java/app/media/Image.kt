package app.media

import app.events2.AccessStatus
import java.io.Serializable

/**
 * Only id, original and thumbnail must be given; the rest default to an unmoderated, uncropped,
 * remote image.
 */
data class Image(
	val id: String,
	val original: String?,
	val thumbnail: String?,
	val preview: String? = null,
	val moderation: AccessStatus? = null,
	val cropped: Boolean = false,
	val blurred: Boolean = false,
	val placeholder: Boolean = false,
	val local: Boolean = false
): Serializable {
	/**
	 * Where the full image is: the original, or the thumbnail when there is none (a local copy).
	 */
	val url: String? get() = original ?: thumbnail

	/**
	 * Same as [thumbnail].
	 */
	val thumbnailUrl: String? get() = thumbnail
}
