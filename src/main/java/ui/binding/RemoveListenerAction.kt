package ui.binding

/**
 * Runs the owner's onClick, if set, then each of its listeners in order.
 */
class RemoveListenerAction(val owner: ClickSource) : () -> Unit {
  override fun invoke() {
    owner.onClick?.invoke()
    for (listener in owner.listeners) {
      listener.invoke()
    }
  }
}
