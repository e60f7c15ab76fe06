/*
 * Keeps the sound-effects flag in local settings in step with its controls, either a pair of menu
 * items or an in-view toggle. Clicks and toggle changes write the new value through
 * SettingsCopier, and the settings subscription pushes each value back into the SoundPlayer and
 * the controls. Every listener and the subscription are registered for removal on destroy.
 */
package selection

import app.audio.SoundPlayer
import app.bindable.IconView
import app.control.ToggleView as Toggle
import app.ui.fragment.DestroyableActions
import app.host.Bridge
import settings.LocalSettings

class AudioSettingsPresenter(private val interactor: Bridge,
                             private val soundEffect: SoundPlayer,
                             private val enableItem: IconView?,
                             private val disableItem: IconView?,
                             private val audioSwitch: Toggle<Boolean>) : DestroyableActions(){

    init {
        // Menu items come as a pair; passing only one throws IllegalStateException.
        check((enableItem == null) == (disableItem == null))
        // The toggle is visible only when there are no menu items.
        audioSwitch.setVisible(enableItem == null)

        enableItem?.setOnClickListener { updateSettings(true) }?.let(this::addOnDestroyAction)
        disableItem?.setOnClickListener { updateSettings(false) }?.let(this::addOnDestroyAction)
        audioSwitch.setOnChangeListener(::updateSettings).let(this::addOnDestroyAction)
        interactor.fileStore.getLocalSettings().subscribe(::settingsChanged).let(this::addOnDestroyAction)
    }

    private fun updateSettings(enabled: Boolean) = interactor.fileStore.getLocalSettings().update(SettingsCopier(enabled))

    private fun settingsChanged(settings: LocalSettings) {
        interactor.tracker.log("Sound effects: ${settings.soundEffects}")
        // Decides whether the fragment's selection callback plays the sound.
        soundEffect.ready = settings.soundEffects

        audioSwitch.setValue(settings.soundEffects)
        enableItem?.visible = !settings.soundEffects
        disableItem?.visible = settings.soundEffects
    }
}
