/*
 * Functional interface mapping one input of type P1 to R.
 */
package lh

fun interface l_2<in P1, out R> {

    fun e(
        data: P1
    ): R
}
