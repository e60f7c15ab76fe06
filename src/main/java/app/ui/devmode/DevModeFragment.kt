/*
 * Hosts the developer-mode screen. It sets the toolbar title, wraps seven buttons as click sources
 * and hands them to a DevModeViewModel registered with addDestroyable. The view model also
 * receives the Bridge from getViewModel and a snackbar logger on the root view.
 */
package app.ui.devmode

import android.os.Bundle
import android.view.View
import app.ui.SnackbarHelper
import app.ui.base.BaseFragment
import love.magicmirror.R
import toolbar.ToolbarHelper
import ui.binding.ClickSource

class DevModeFragment : BaseFragment<Any>(R.layout.devmode_fragment) {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        ToolbarHelper(activity, 1).setTitle(getString(R.string.profile_developer_mode))

        addDestroyable(
            DevModeViewModel(
                interactor = getViewModel(),
                publicLink = ClickSource(view.findViewById<View>(R.id.public_link)),
                updateAvatar = ClickSource(view.findViewById<View>(R.id.update_avatar)),
                deleteSessionToken = ClickSource(view.findViewById<View>(R.id.delete_session_token)),
                resetHints = ClickSource(view.findViewById<View>(R.id.reset_hints)),
                testNotification = ClickSource(view.findViewById<View>(R.id.test_notification)),
                clearDataCache = ClickSource(view.findViewById<View>(R.id.clear_data_cache)),
                clearImageCache = ClickSource(view.findViewById<View>(R.id.clear_image_cache)),
                logger = SnackbarHelper(
                    anchorView = view,
                    messageColor = R.color.text_primary
                )
            )
        )
    }
}
