/*
 * Functional interface taking three arguments and returning a result R.
 */
package lh

fun interface q_2<in P1, in P2, in P3, out R> {

    fun b(
        arg1: P1,
        arg2: P2,
        arg3: P3
    ): R
}
