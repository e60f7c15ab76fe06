/*
 * An empty marker type that records a function's result type R.
 */
package runtime.base

interface FunctionMarker<out R>
