/*
 * Serializable holder for a list of pending integer entries.
 */
package app.hint

import java.io.Serializable

data class HintState(
    val pending: List<Int>
) : Serializable
