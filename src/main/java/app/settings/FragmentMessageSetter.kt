/*
 * A serializable callback that emits a message string through the given settings fragment's
 * messages source.
 */
package app.settings

import java.io.Serializable

object FragmentMessageSetter : (SettingsFragment, String) -> Unit, Serializable {
    override fun invoke(fragmentState: SettingsFragment, message: String) {
        with(fragmentState) { messages.emit(message) }
    }
}
