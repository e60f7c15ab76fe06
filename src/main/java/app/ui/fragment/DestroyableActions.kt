package app.ui.fragment

abstract class DestroyableActions() {
    var destroyed: Boolean = false
        private set
    private val destroyActions = mutableListOf<() -> Unit>()

    open fun onDestroyed() {}

    /**
     * Runs registered actions in order, then onDestroyed; a second call throws.
     */
    fun destroy() {
        if (destroyed) {
            throw IllegalStateException("${this::class.java.simpleName} is already destroyed.")
        }
        destroyed = true
        destroyActions.forEach {
            it.invoke()
        }
        onDestroyed()
    }

    /**
     * Registering after destroy runs the action at once instead of storing it.
     */
    fun (() -> Unit).addOnDestroyAction() {
        if (destroyed) {
            invoke()
        } else {
            destroyActions.add(this)
        }
    }

    /**
     * The same, for an action passed as an argument, such as the unsubscribe an observe returns.
     */
    @JvmName("addOnDestroyActionFor")
    fun addOnDestroyAction(action: () -> Unit) = action.addOnDestroyAction()

    /**
     * Same as [addOnDestroyAction].
     */
    fun add(action: () -> Unit) = action.addOnDestroyAction()

    /**
     * Same as [addOnDestroyAction].
     */
    fun addDestroyable(action: () -> Unit) = action.addOnDestroyAction()

    /**
     * Same as [addOnDestroyAction].
     */
    fun register(action: () -> Unit) = action.addOnDestroyAction()

    /**
     * Same as [addOnDestroyAction].
     */
    fun addDestroyAction(action: () -> Unit) = action.addOnDestroyAction()

    /**
     * Same as [addOnDestroyAction], called on the action.
     */
    fun (() -> Unit).onDestroy() = addOnDestroyAction()
}
