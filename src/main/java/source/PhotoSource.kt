package source

import app.binding.ValueHolder

/**
 * The photos a pager shows, told apart by keyOf; the screen's model fills [photos].
 */
class PhotoSource<Photo : Any>(
	keyOf: (Photo) -> Any?,
	sameContent: (Photo, Photo) -> Boolean,
) : ItemSource<Photo>(keyOf, sameContent) {
	/**
	 * The photos shown, in order.
	 */
	val photos: ValueHolder<List<Photo>> get() = this

	/**
	 * The photos shown, as the profile header's model writes them.
	 */
	val mutableValue: ValueHolder<List<Photo>> get() = this
}
