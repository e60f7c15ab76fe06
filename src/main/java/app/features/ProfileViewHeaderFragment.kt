/*
 * Shows a profile's photos in a pager, with an access-status line beneath them. In onViewCreated,
 * PhotoSource feeds an ItemAdapter whose items are bound by PhotoItemBinder. The pager, the status
 * text, its colour binder, its click source and two input dialogs all go into one
 * AlbumSelectorViewModel, which is registered through addBinding. Each new username value sends
 * the pager back to page 0. onDestroyView then detaches the adapter.
 */
package app.features

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import adapter.ItemAdapter
import display.ItemDisplay
import app.binding.ValueHolder
import app.dialog.InputBuilder
import app.events2.AccessStatus
import source.ItemComparison as PhotoIdProvider
import source.PhotoSource
import app.screen.profile.ProfileViewActivity
import app.textfield.TextColorBinding
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import love.magicmirror.R

class ProfileViewHeaderFragment : BaseFragment<Int>(R.layout.profile_view_header_fragment) {
    /**
     * Assigned in onViewCreated. The page-change lambda and onDestroyView read it later, so
     * neither may run before the view is created.
     */
    lateinit var photoPager: ViewPager2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val errorSink = this.createErrorSink(view)
        // The hosting context must be a ProfileViewActivity; otherwise this cast throws.
        // usernameState is shared from that activity.
        val activity = view.context as ProfileViewActivity
        val usernameState = activity.usernameState
        val photoSource = PhotoSource(PhotoItemImageAccessor, PhotoIdProvider)
        // PhotoItemBinder receives this fragment's error sink, so photo loading uses the framework
        // that the sink exposes.
        val adapter = ItemAdapter(photoSource, ItemDisplay(0, R.layout.profile_photo_item, PhotoItemBinder(errorSink), 1), null)
        val photoPager = view.findViewById<ViewPager2>(R.id.photos)
        photoPager.adapter = adapter
        val resetViewStateAction = ScrollToFirstPage(photoPager)
        val usernameState2 = usernameState
        // Each value emitted by usernameState resets the pager to its first page without
        // animation. ScrollToFirstPage does this only when the pager has child views.
        usernameState2.observe(resetViewStateAction)
        this.photoPager = photoPager
        val statusView = view.findViewById<TextView>(R.id.access_status)
        val photoSource2 = photoSource
        val usernameState3 = usernameState
        val set = TextViewBinding(statusView)
        val resetViewStateAction2 = AccessStatusBinder(statusView)
        // The status TextView backs three bindings at once: its text, its colour by status, and
        // its clicks.
        val errorSink2 = ClickSource(statusView)
        val errorSink3 = requestAccessDialog
        val requestAccessDialog = cancelRequestDialog
        val navigationBridge = adapter.selectionHelper
        // Arguments are positional. The request-access builder is passed before the cancel-request
        // builder. The trailing lambda jumps the pager to the page the view model asks for,
        // without smooth scrolling, and casts that page through Number to Int. The fragment
        // argument is read the same way, so it must be a Number.
        val mutableValue2 = AlbumSelectorViewModel(errorSink, this.viewModel, (this.argument as Number).toInt(), photoSource2.mutableValue, usernameState3, navigationBridge, set, resetViewStateAction2, errorSink2, errorSink3, requestAccessDialog) { page ->
            this.photoPager.setCurrentItem((page as Number).toInt(), false)
        }
        this.addBinding(mutableValue2)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Setting the adapter to null drops the pager's reference to the ItemAdapter once the view
        // is gone.
        photoPager.setAdapter(null)
    }

    /**
     * The positive text is built by RequestAccessMessage from the dialog's Triple.
     * RequestAccessDialogAccessor finds this builder again from a fragment instance.
     */
    val requestAccessDialog = InputBuilder(this, R.style.Dialog, RequestAccessDialogAccessor).apply {
        setTitle(R.string.photo_viewer_request_access_title)
        setPositiveTextProvider(RequestAccessMessage)
        setNegativeText(R.string.photo_viewer_request_access_confirm)
        setNeutralText(R.string.dialog_cancel)
    }

    /**
     * Same layout as the request dialog, but with yes/no buttons and CancelRequestMessage building
     * its text.
     */
    val cancelRequestDialog = InputBuilder(this, R.style.Dialog, CancelRequestDialogAccessor).apply {
        setTitle(R.string.photo_viewer_cancel_request_title)
        setPositiveTextProvider(CancelRequestMessage)
        setNegativeText(R.string.dialog_yes)
        setNeutralText(R.string.dialog_no)
    }

    /**
     * Colours the status text by the current AccessStatus. The colour changes only when value is
     * assigned, so the Neutral starting state does not recolour the view by itself.
     */
    class AccessStatusBinder(view: TextView) : ValueHolder<AccessStatus?> {
        private val textColor = TextColorBinding(view, R.color.text_primary)
        private var state: AccessStatus? = AccessStatus.Neutral
        override var value: AccessStatus?
            get() = this.state
            set(value) {
                state = value
                // Accepted gives green, Denied red and Pending yellow. Any other value, null
                // included, gives the neutral colour. For example, assigning Denied calls
                // setColor(R.color.status_red).
                val resource = when (value) {
                    AccessStatus.Accepted -> R.color.status_green
                    AccessStatus.Denied -> R.color.status_red
                    AccessStatus.Pending -> R.color.status_yellow
                    else -> R.color.status_neutral
                }
                this.textColor.setColor(resource)
            }
    }
}
