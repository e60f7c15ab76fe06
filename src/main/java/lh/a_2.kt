/*
 * Functional interface with one method taking no arguments and returning R.
 */
package lh

fun interface a_2<out R> {

    fun a(): R
}
