/*
 * Marks a type that can hand back its Java Class object.
 */
package runtime.base

import contracts.Marker

interface ClassProvider : Marker {
    val javaClass: Class<*>
}
