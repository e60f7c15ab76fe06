package source

/**
 * Two items show the same content when they are equal.
 */
object ItemComparison : (Any?, Any?) -> Boolean {
	/**
	 * Plain equality, so two nulls count as the same content.
	 */
	override fun invoke(item1: Any?, item2: Any?): Boolean = item1 == item2
}
