package app.settings

/**
 * Emits the message through the fragment's message event source.
 */
object FragmentMessageSetter : (SettingsFragment, String) -> Unit {
    override fun invoke(fragmentState: SettingsFragment, message: String) {
        with(fragmentState) { messages.emit(message) }
    }
}
