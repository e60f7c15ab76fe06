/*
 * Builds the settings screen once the view exists. It sets the toolbar title, wires the
 * delete-account button, and binds the layout's widgets into three view models: account settings,
 * top-up and the about section. The bindings go through click, checked, text and visibility
 * sources. Each model is registered with addDestroyable, so its bindings are released along with
 * the fragment. The messages event source is handed to the account model, and
 * FragmentMessageSetter emits into it, so strings from callbacks reach that model.
 */
package app.settings

import android.os.Bundle
import android.view.View
import app.listeners.DeleteAccountClick
import app.state2.EventSource
import app.ui.base.BaseFragment
import love.magicmirror.R
import ui.binding.CheckedBinding as CheckedSource
import ui.binding.ClickSource
import ui.text.TextSource
import toolbar.ToolbarHelper as ToolbarController
import app.ui2.ViewVisibility as VisibilitySource

open class SettingsFragment : BaseFragment<Any>(R.layout.settings_fragment) {

    /**
     * This is public so that FragmentMessageSetter can emit into it; the same instance is passed
     * to AccountSettingsViewModel.
     */
    val messages = EventSource<String>()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        ToolbarController(activity, 1).setTitle(getString(R.string.settings_title))
        view.findViewById<View>(R.id.account_delete).setOnClickListener(DeleteAccountClick(this))

        // This local viewModel shadows the fragment's property. Below, this.viewModel means the
        // inherited property, which SettingsViewModel receives as its interactor.
        val viewModel = AccountSettingsViewModel(
            createErrorSink(view),
            this.viewModel,

            ClickSource(view.findViewById(R.id.upgrade), 0, false, null, 14).also {
                // The upgrade title and text views are linked to this same click source, alongside
                // the upgrade view itself.
                it.linkViews(listOf(view.findViewById<View>(R.id.upgrade_title), view.findViewById<View>(R.id.upgrade_text)))
            },

            CheckedSource(view.findViewById(R.id.inapp), 0, 2),
            CheckedSource(view.findViewById(R.id.inapp_messages), 0, 2),
            CheckedSource(view.findViewById(R.id.inapp_requests), 0, 2),
            CheckedSource(view.findViewById(R.id.inapp_likes), 0, 2),
            CheckedSource(view.findViewById(R.id.inapp_visitors), 0, 2),
            CheckedSource(view.findViewById(R.id.push), 0, 2),
            CheckedSource(view.findViewById(R.id.push_messages), 0, 2),
            CheckedSource(view.findViewById(R.id.push_requests), 0, 2),
            CheckedSource(view.findViewById(R.id.push_likes), 0, 2),
            CheckedSource(view.findViewById(R.id.push_visitors), 0, 2),
            CheckedSource(view.findViewById(R.id.privacy_hide_vip), 0, 2).also {
                it.linkViews(listOf(view.findViewById<View>(R.id.privacy)))
            },

            ClickSource(view.findViewById(R.id.account_email), 0, false, null, 14),
            TextSource(view.findViewById(R.id.account_email_value), 0, false, null, 14, 0),
            ClickSource(view.findViewById(R.id.account_password), 0, false, null, 14),
            messages
        )

        // Registering the model here ties its lifetime to the fragment; the two models below are
        // registered the same way.
        addDestroyable(viewModel)

        addDestroyable(
            TopUpViewModel(
                this.viewModel,

                VisibilitySource(view.findViewById(R.id.calls), 8).also {
                    it.linkViews(listOf(view.findViewById<View>(R.id.calls_enabled), view.findViewById<View>(R.id.calls_credits)))
                },
                CheckedSource(view.findViewById(R.id.calls_enabled), 0, 2),
                TextSource(view.findViewById(R.id.calls_credits_content), 0, false, null, 14, 0),
                ClickSource(view.findViewById(R.id.calls_credits), 0, false, null, 14)
            )
        )

        // The DeviceReport is read from mirror only once, at creation, so later changes to it do
        // not reach this model.
        addDestroyable(
            SettingsViewModel(
                this.viewModel,
                this.viewModel.mirror.current(),
                TextSource(view.findViewById(R.id.about_version), 0, false, null, 14, 1),
                ClickSource(view.findViewById(R.id.about_version), 0, false, null, 14),
                ClickSource(view.findViewById(R.id.about_terms), 0, false, null, 14),
                ClickSource(view.findViewById(R.id.about_privacy), 0, false, null, 14),
                ClickSource(view.findViewById(R.id.about_store_link), 0, false, null, 14),
                ClickSource(view.findViewById(R.id.about_contact_us), 0, false, null, 14)
            )
        )
    }

    companion object {
        internal const val DEFAULT_ARG = 0
    }
}
