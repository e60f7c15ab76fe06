/*
 * Wraps a Boolean lambda as a named function object, forwarding each value unchanged.
 */
package call.actions

class BooleanCallback(val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        callback(it)
    }
}
