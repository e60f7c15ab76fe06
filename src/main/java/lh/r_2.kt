/*
 * Declares no methods; four contravariant inputs and a covariant result type.
 */
package lh

interface r_2<in P1, in P2, in P3, in P4, out R>
