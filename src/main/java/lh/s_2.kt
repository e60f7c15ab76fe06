/*
 * Functional interface taking five arguments and returning a result R.
 */
package lh

fun interface s_2<in P1, in P2, in P3, in P4, in P5, out R> {

    fun g(
        arg1: P1,
        arg2: P2,
        arg3: P3,
        arg4: P4,
        arg5: P5
    ): R
}
