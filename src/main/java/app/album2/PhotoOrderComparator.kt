package app.album2

import app.media.Image

/**
 * Orders images by their id's index in order; unlisted ids get -1 and come first.
 */
class PhotoOrderComparator(
    private val order: List<String>
) : Comparator<Image> {

    override fun compare(
        a: Image,
        b: Image
    ) = compareValues(order.indexOf(element = a.id), order.indexOf(element = b.id))
}
