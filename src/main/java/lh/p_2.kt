/*
 * Functional interface combining a left and right input into R.
 */
package lh

fun interface p_2<in P1, in P2, out R> {

    fun c(
        left: P1,
        right: P2
    ): R
}
