/*
 * Handles the back and next clicks of one property editor and moves through profile setup by
 * writing a new ProfileInitState to the stored value. The setup steps follow the declaration order
 * of ProfileProperty, so reordering that enum reorders the setup. Every click ends with onDone.
 */
package app.profile.edit

import app.account.ProfileInitState
import app.host.Bridge
import app.store.ValueHandle
import app.ui.base.ErrorSink
import app.ui.base.FrameworkErrorSink
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import app.visibility.ProfileSection

/**
 * errorSink must be a FrameworkErrorSink, because state casts it to reach the store; any other
 * ErrorSink throws ClassCastException during construction.
 */
class PropertyEditorPresenter(
    errorSink: ErrorSink,
    val interactor: Bridge,
    val property: ProfileInitState.ProfileProperty,
    showNext: Boolean,
    title: ProfileSection,
    back: IconView,
    next: IconView,
    val onDone: () -> Unit,
) : DestroyableActions() {

    // Progress of the step-by-step profile setup, bound to the view lifecycle
    val state: ValueHandle<ProfileInitState> =
        (errorSink as FrameworkErrorSink).framework.store.loadValue(
            ProfileInitState::class.java,
            ProfileInitState(),
            true,
        )

    init {
        // Outside setup, title and back are hidden but back keeps its listener, and next submits
        // instead of advancing.
        title.visible = showNext
        back.visible = showNext
        add(back.listen(::previousClicked))
        add(
            next.listen(
                if (showNext) {
                    ::nextClicked
                } else {
                    ::submitClicked
                }
            )
        )
    }

    private fun previousClicked() {
        ProfileInitState.Stage.InProgress.let { stage ->
            when (stage) {
                ProfileInitState.Stage.Finished -> {
                    ProfileInitState(stage, ProfileInitState.ProfileProperty.values().last())
                }
                ProfileInitState.Stage.Init -> {
                    ProfileInitState(ProfileInitState.Stage.Init)
                }
                ProfileInitState.Stage.InProgress -> {
                    // On the first property, back returns to the Init stage; otherwise it steps
                    // one ordinal down, for example from ordinal 3 to ordinal 2.
                    if (property == ProfileInitState.ProfileProperty.values().first()) {
                        ProfileInitState(ProfileInitState.Stage.Init)
                    } else {
                        ProfileInitState(
                            stage,
                            ProfileInitState.ProfileProperty.values()[
                                property.ordinal - 1
                            ]
                        )
                    }
                }
            }
        }.let { nextState ->
            interactor.tracker.log("Navigating to previous page: $nextState")
            state.setValue(nextState)
            onDone.invoke()
        }
    }

    private fun nextClicked() {
        ProfileInitState.Stage.InProgress.let { stage ->
            when (stage) {
                ProfileInitState.Stage.Finished -> {
                    ProfileInitState(ProfileInitState.Stage.Finished)
                }
                ProfileInitState.Stage.Init -> {
                    ProfileInitState(stage, ProfileInitState.ProfileProperty.values().first())
                }
                ProfileInitState.Stage.InProgress -> {
                    // On the last property, next ends setup with Finished; otherwise it steps one
                    // ordinal up, for example from ordinal 2 to ordinal 3.
                    if (property == ProfileInitState.ProfileProperty.values().last()) {
                        ProfileInitState(ProfileInitState.Stage.Finished)
                    } else {
                        ProfileInitState(
                            stage,
                            ProfileInitState.ProfileProperty.values()[
                                property.ordinal + 1
                            ]
                        )
                    }
                }
            }
        }.let { nextState ->
            interactor.tracker.log("Navigating to next page: $nextState")
            // The state is stored before onDone, so it is already updated when the host closes
            // this editor.
            state.setValue(nextState)
            onDone.invoke()
        }
    }

    private fun submitClicked() {
        // Saving leaves the setup state untouched and only closes the editor.
        interactor.tracker.log("Submit clicked, finishing.")
        onDone.invoke()
    }
}
