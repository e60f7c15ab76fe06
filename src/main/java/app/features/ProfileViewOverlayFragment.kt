/*
 * Builds the overlay of profile actions and wires them into two bindings. The first,
 * ProfileVisitReporter, gets the hide-visit button, its timer progress and a hint. The second,
 * UserProfileViewModel, gets click sources for edit, like, favourite, chat, video call, block,
 * unblock and report. It also receives the permission items, the four confirmation dialogs, the
 * reported-marker visibility, a block hint and four feedback animations. Both bindings share the
 * fragment's view model and the user id taken from the fragment argument.
 */
package app.features

import android.os.Bundle
import android.view.View
import app.hint.HintManager
import app.components.ui.progress.CircularProgressBar
import app.components.ui.progress.ProgressVisibility as ProgressBinder
import app.dialog.DialogBuilder
import toolbar.ToolbarHelper as ActivityBridge
import app.ui.base.BaseFragment
import ui.binding.ClickSource
import app.ui2.ViewVisibility
import app.ui.widget2.LottieAnimationBinder
import com.airbnb.lottie.LottieAnimationView
import app.permissions.RuntimePermission as ProfileActionItem
import love.magicmirror.R

class ProfileViewOverlayFragment : BaseFragment<Int>(R.layout.profile_view_header_overlay_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val errorSink = this.createErrorSink(view)
        // The fragment argument must be a Number; it is cast and narrowed to the user id that both
        // bindings receive.
        val userId = (this.argument as Number).toInt()
        val visitViewModel = this.viewModel
        val hideVisitView = view.findViewById<View>(R.id.hide_visit)
        val hideVisitClicks = ClickSource(hideVisitView)
        // The timer view is linked to the hide-visit click source, so the timer and the button it
        // sits over are tied to the same clicks.
        hideVisitClicks.setLinkedViews(listOf(view.findViewById<View>(R.id.hide_visit_timer)))
        // The hosting context must implement HintManager.HintManagerHost; otherwise this cast
        // throws. The cast is repeated for the block hint further down.
        val hintManager = (view.context as HintManager.HintManagerHost).manager
        // The hint is anchored to the same hide_visit view that supplies the clicks.
        val hideVisitHint = hintManager.showOnView(HintManager.HintType.HideVisit, view.findViewById<View>(R.id.hide_visit))
        val hideVisitTimer = view.findViewById<CircularProgressBar>(R.id.hide_visit_timer)
        val hideVisitProgress = ProgressBinder(hideVisitTimer)

        addBinding(ProfileVisitReporter(errorSink, visitViewModel, userId, hideVisitClicks, hideVisitProgress, hideVisitHint))

        val profileViewModel = this.viewModel
        // Wraps the host activity; the view model receives it as a bridge to the activity.
        val activityBridge = ActivityBridge(this.requireActivity(), 1)
        val editClicks = ClickSource(view.findViewById<View>(R.id.edit))
        val likeClicks = ClickSource(view.findViewById<View>(R.id.like))
        val unlikeClicks = ClickSource(view.findViewById<View>(R.id.unlike))
        val favouriteClicks = ClickSource(view.findViewById<View>(R.id.favourite))
        val unfavouriteClicks = ClickSource(view.findViewById<View>(R.id.unfavourite))
        val chatClicks = ClickSource(view.findViewById<View>(R.id.chat))
        val videoCallClicks = ClickSource(view.findViewById<View>(R.id.video_call))
        // Creates one permission item per entry in ProfileActionTypes.types, in that order. Each
        // item holds the context and this fragment.
        val actionItems = ProfileActionTypes.types.map { type ->
            ProfileActionItem(view.context, this, type)
        }

        val blockClicks = ClickSource(view.findViewById<View>(R.id.block))
        val unblockClicks = ClickSource(view.findViewById<View>(R.id.unblock))
        val reportClicks = ClickSource(view.findViewById<View>(R.id.report))
        val reportedVisibility = ViewVisibility(view.findViewById<View>(R.id.reported), 8)
        val blockHintManager = (view.context as HintManager.HintManagerHost).manager
        val blockHint = blockHintManager.showOnView(HintManager.HintType.Block, view.findViewById<View>(R.id.block))
        // All four feedback binders share the single lottie_feedback view and differ only in their
        // raw animation, so a new feedback plays in the same place as the one before it.
        val likeFeedback = LottieAnimationBinder(view.findViewById<LottieAnimationView>(R.id.lottie_feedback), R.raw.like_feedback)
        val unlikeFeedback = LottieAnimationBinder(view.findViewById<LottieAnimationView>(R.id.lottie_feedback), R.raw.unlike_feedback)
        val favouriteFeedback = LottieAnimationBinder(view.findViewById<LottieAnimationView>(R.id.lottie_feedback), R.raw.favourite_feedback)
        val unfavouriteFeedback = LottieAnimationBinder(view.findViewById<LottieAnimationView>(R.id.lottie_feedback), R.raw.unfavourite_feedback)

        // The arguments are positional and must match the constructor order: click sources first,
        // then the dialogs, the reported visibility, the block hint and the four feedback binders.
        addBinding(UserProfileViewModel(
            profileViewModel,
            userId,
            activityBridge,
            editClicks,
            likeClicks,
            unlikeClicks,
            favouriteClicks,
            unfavouriteClicks,
            chatClicks,
            videoCallClicks,
            actionItems,
            this.videoCallDialog,
            blockClicks,
            unblockClicks,
            reportClicks,
            this.blockDialog,
            this.unblockDialog,
            this.reportDialog,
            reportedVisibility,
            blockHint,
            likeFeedback,
            unlikeFeedback,
            favouriteFeedback,
            unfavouriteFeedback,
        ))
    }

    /**
     * A confirmation with a title and yes/no buttons but no message. VideoCallDialogAccessor maps
     * a fragment back to this builder.
     */
    val videoCallDialog = DialogBuilder<ProfileViewOverlayFragment>(this, R.style.Dialog, VideoCallDialogAccessor).apply {
        titleFormat(R.string.video_call_dialog_title)
        positiveFormat(R.string.dialog_yes)
        negativeFormat(R.string.dialog_no)
    }

    /**
     * Block confirmation with a title, message, confirm button and cancel button;
     * BlockDialogAccessor locates it.
     */
    val blockDialog = DialogBuilder<ProfileViewOverlayFragment>(this, R.style.Dialog, BlockDialogAccessor).apply {
        titleFormat(R.string.block_confirm_title)
        messageFormat(R.string.block_confirm_message)
        positiveFormat(R.string.block_confirm_yes)
        negativeFormat(R.string.dialog_cancel)
    }

    /**
     * Mirrors the block dialog with unblock strings, and UnblockDialogAccessor locates it.
     */
    val unblockDialog = DialogBuilder<ProfileViewOverlayFragment>(this, R.style.Dialog, UnblockDialogAccessor).apply {
        titleFormat(R.string.unblock_confirm_title)
        messageFormat(R.string.unblock_confirm_message)
        positiveFormat(R.string.unblock_confirm_yes)
        negativeFormat(R.string.dialog_cancel)
    }

    /**
     * Report confirmation in the same format, located through ReportDialogAccessor.
     */
    val reportDialog = DialogBuilder<ProfileViewOverlayFragment>(this, R.style.Dialog, ReportDialogAccessor).apply {
        titleFormat(R.string.report_confirm_title)
        messageFormat(R.string.report_confirm_message)
        positiveFormat(R.string.report_confirm_yes)
        negativeFormat(R.string.dialog_cancel)
    }
}
