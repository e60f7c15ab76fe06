package util

/**
 * Callbacks held back while [active] is set, for their owner to run and clear once it is not.
 */
class ListenerList {

    var active: Boolean = false

    /**
     * Nothing here runs the callbacks; the owner runs them and clears the list.
     */
    val callbacks: MutableList<() -> Unit> = ArrayList()
}
