/*
 * Builds the active call screen when its view is created. It finds the views and wraps them in
 * toggle indicators, click sources and a CallVideoLayout. It also creates one ParticipantView per
 * entry of CallVideoLayout.labels. All of these go to a CallPresenter, whose lifetime is tied to
 * the fragment. When the presenter reports the end, a host implementing InteractionHost is told;
 * any other host activity is finished.
 */
package app.call

import android.os.Bundle
import android.view.View
import app.activity.InteractionHost
import app.control.ToggleIndicator
import app.dialog.InputBuilder
import app.permissions.RuntimePermission as ParticipantView
import app.state2.EventSource
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import love.magicmirror.R

internal class CallFragment : BaseFragment<Any>(R.layout.call_active_fragment) {

    /**
     * Kept as a property so the presenter can show it and hear its answer; the positive text is
     * the given input unchanged.
     */
    val errorDialog: InputBuilder<CallFragment, String> =
        InputBuilder(this, R.style.Dialog, CallFragment::errorDialog).apply {
            setTitle(R.string.video_call_init_error_title)
            setPositiveTextProvider { it }
            setNegativeText(R.string.dialog_ok)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val interactor = viewModel()
        val permissions = CallVideoLayout.labels.map { ID ->
            ParticipantView(view.context, this@CallFragment, ID)
        }
        val videoController = CallVideoLayout(
            localContainer = view.findViewById(R.id.local_video_container),
            remoteContainer = view.findViewById(R.id.remote_video_container),
            localEvents = EventSource(),
            remoteEvents = EventSource(),
            logger = interactor.logger
        )
        val micMute = ToggleIndicator(
            enabledView = view.findViewById(R.id.audio_enabled),
            disabledView = view.findViewById(R.id.audio_disabled)
        )
        val videoEnabled = ToggleIndicator(
            enabledView = view.findViewById(R.id.video_enabled),
            disabledView = view.findViewById(R.id.video_disabled)
        )
        val cameraSwitch = ClickSource(view.findViewById(R.id.switch_camera))
        val endClick = ClickSource(view.findViewById(R.id.end_click))
        val presenter = CallPresenter(
            interactor = interactor,
            permissions = permissions,
            videoController = videoController,
            micMute = micMute,
            videoEnabled = videoEnabled,
            cameraSwitch = cameraSwitch,
            clicks = endClick,
            errorDialog = errorDialog,
            onEnd = onEnd@{
                // If the fragment is already detached, activity is null and the end is dropped
                // silently.
                val host = activity ?: return@onEnd
                if (host is InteractionHost) {
                    host.onCallFinished(this)
                } else {
                    host.finish()
                }
            }
        )
        // Registering the presenter lets its subscriptions and video controller be torn down with
        // the fragment.
        addDestroyable(presenter)
    }
}
