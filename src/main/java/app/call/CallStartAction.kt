/*
 * Sets up the call controls once local settings are read. Mic and video each start from the stored
 * preference, true when unset, and are then shown. Mic toggles go to the video controller and are
 * saved only if it accepts them. Controller state is fed back to the toggles, and the camera
 * button switches camera. Every subscription is registered on the presenter.
 */
package app.call

internal class CallStartAction(
    private val presenter: CallPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.interactor.fileStore.getLocalSettings().observe { prefs ->
            val localAudioInCalls = prefs.localAudioInCalls ?: true
            presenter.videoController.setAudio(localAudioInCalls)
            presenter.micMute.setVisible(true)
            presenter.addOnDestroyAction(presenter.micMute.addOnToggle { enabled ->
                if (presenter.videoController.setAudio(enabled)) {
                    presenter.interactor.fileStore.getLocalSettings().update {
                        it.copy(localAudioInCalls = enabled)
                    }
                } else {
                    // When the controller refuses, the switch is flipped back; turning the mic on
                    // and being refused shows it off again.
                    presenter.micMute.setChecked(!enabled)
                }
            })
            presenter.addOnDestroyAction(presenter.videoController.audioStateHolder()
                .subscribe(presenter.micMute::setChecked))
            val localVideoInCalls = prefs.localVideoInCalls ?: true
            presenter.videoController.setVideo(localVideoInCalls)
            presenter.videoEnabled.setVisible(true)
            presenter.addOnDestroyAction(
                presenter.videoEnabled.addOnToggle(ToggleRequestHandler(presenter))
            )
            presenter.addOnDestroyAction(presenter.videoController
                .videoStateHolder().subscribe(ValueSetter(presenter)))
            presenter.cameraSwitch.visible = true
            presenter.addOnDestroyAction(presenter.cameraSwitch.addUpdate {
                presenter.videoController.switchCamera()
            })
        }
    }
}
