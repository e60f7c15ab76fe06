/*
 * Carries a title, optionally paired with the album it names.
 */
package app.albums

import app.media.Album

sealed interface Titled {

	val title: String

	class TitledAlbum(override val title: String, val album: Album): Titled

	class PlainTitle(override val title: String): Titled

}
