/*
 * Invoking it sets the selected message to the action menu's message.
 */
package app.chat

class LongClickAction(private val viewModel: MessageViewModel) {
  operator fun invoke() {
    viewModel.selectedMessage.value = viewModel.actionMenu?.message
  }
}
