/*
 * Builds the profile screen. In onViewCreated it wires clickable views to navigation routes, then
 * builds a ProfilePresenter and a VerificationStatusView from view bindings, hint popups and
 * dialog builders, and registers both with addDestroyable. The nested TextViewBinding renders a
 * label line and a styled value line, and can also place an icon that follows the text direction.
 * The dialog builders and onlineModeSelector are property initializers, so they run when the
 * fragment is constructed and exist before onViewCreated uses them. A badge on the photo requests
 * row is handed to an EventFlagsController.
 */
package app.profile

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.badge.BadgeLayoutListener
import app.badge.BadgeValueHolder
import app.image.ImageViewBinding
import app.textfield.TextViewBinding as TextValueBinding
import app.binding.ValueHolder
import app.hint.HintManager
import app.dialog.DialogBuilder
import app.dialog2.SelectorDialogFragment as SelectionDialog
import app.eventflags.EventFlagsController
import app.navigation2.InteractionsRoute
import app.navigation2.InteractionsSecondaryRoute
import app.navigation2.ProfileEditRoute
import app.navigation2.SettingsDestinationOne
import app.state2.Subscription
import app.ui.base.BaseFragment
import toolbar.ToolbarHelper as ToolbarConfigurator
import com.google.android.material.badge.BadgeDrawable
import app.model.VisibilityMode
import app.model.OnlineStatus
import java.util.Locale
import love.magicmirror.R
import ui.binding.ClickSource

class ProfileFragment : BaseFragment<Any>(R.layout.profile_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ToolbarConfigurator(activity).setTitle(getString(R.string.profile_title))
        // This cast throws ClassCastException if the view's context does not implement
        // HintManagerHost.
        val hintManager = (view.context as HintManager.HintManagerHost).manager
        // The avatar, edit button and profile row all open the same ProfileEditRoute.
        ClickSource(view.findViewById(R.id.avatar)) { viewModel.router.navigate(ProfileEditRoute) }
        ClickSource(view.findViewById(R.id.edit_profile)) { viewModel.router.navigate(ProfileEditRoute) }
        ClickSource(view.findViewById(R.id.profile)) { viewModel.router.navigate(ProfileEditRoute) }
        ClickSource(view.findViewById(R.id.settings)) { viewModel.router.navigate(SettingsDestinationOne) }
        ClickSource(view.findViewById(R.id.photo_requests)) { viewModel.router.navigate(InteractionsSecondaryRoute) }
        ClickSource(view.findViewById(R.id.blocks)) { viewModel.router.navigate(InteractionsRoute) }
        // The arguments are positional, so their order must match ProfilePresenter's parameter
        // list exactly.
        val presenter = ProfilePresenter(
            createErrorSink(view),
            viewModel,
            ImageViewBinding(view.findViewById(R.id.avatar), framework.imageLoader, true),
            TextValueBinding(view.findViewById(R.id.name)),
            ClickSource(view.findViewById(R.id.subscribed)),
            ClickSource(view.findViewById(R.id.not_subscribed)),
            ClickSource(view.findViewById(R.id.upload_avatar)),
            ClickSource(view.findViewById(R.id.verify_email)),
            hintManager.showOnView(HintManager.HintType.EmailVerification, view.findViewById(R.id.verify_email)),
            TextViewBinding(view.findViewById(R.id.online_mode),
                R.string.profile_online_mode,
                ::onlineModeIcon,
                {
                    // The value is cast to Enum<*> so one branch list can cover both
                    // VisibilityMode and OnlineStatus. For example, VisibilityMode.Date resolves
                    // to profile_online_mode_date. Any other value throws IllegalStateException
                    // through error.
                    view.context.getString(
                        when (it as Enum<*>) {
                            VisibilityMode.Online -> R.string.profile_online_mode_online
                            VisibilityMode.Date -> R.string.profile_online_mode_date
                            VisibilityMode.Now -> R.string.profile_online_mode_now
                            VisibilityMode.Invisible -> R.string.profile_online_mode_invisible
                            OnlineStatus.Online -> R.string.profile_online_state_online
                            OnlineStatus.Away -> R.string.profile_online_state_away
                            OnlineStatus.Offline -> R.string.profile_online_state_offline
                            else -> error("No string resource set for $it")
                        }
                    )
                }
            ),
            ClickSource(view.findViewById(R.id.online_mode)),
            onlineModeSelector,
            hintManager.showOnView(HintManager.HintType.OnlineMode, view.findViewById(R.id.online_mode)),
            TextViewBinding<String>(
                view.findViewById(R.id.location),
                R.string.profile_location,
                write = { it }
            ),
            ClickSource(view.findViewById(R.id.location)),
            hintManager.showOnView(HintManager.HintType.MyLocation, view.findViewById(R.id.location)),
            ClickSource(view.findViewById(R.id.developer_mode)),
            ClickSource(view.findViewById(R.id.logout)),
            logoutDialog
        )
        addDestroyable(presenter)

        // The three verification dialogs are passed in the order pending, complete, denied.
        val verificationStatus = VerificationStatusView(
            viewModel,
            view.findViewById(R.id.verified),
            view.findViewById(R.id.not_verified),
            hintManager.showOnView(HintManager.HintType.ProfileVerification, view.findViewById(R.id.not_verified)),
            pendingDialog,
            completeDialog,
            deniedDialog
        )
        addDestroyable(verificationStatus)

        val photoRequests = view.findViewById<View>(R.id.photo_requests)
        // The offsets are converted from dp to pixels and truncated by toInt. At density 2.0, 48dp
        // becomes 96 px and 28dp becomes 56 px.
        val xOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            resources.displayMetrics
        ).toInt()
        val yOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            28f,
            resources.displayMetrics
        ).toInt()
        val badge = BadgeDrawable
            .create(photoRequests.context)
            .apply {
                // A null theme is passed, so the colors come straight from the resource values.
                backgroundColor = ResourcesCompat.getColor(photoRequests.resources, R.color.badge_counter_bg, null)
                badgeTextColor = ResourcesCompat.getColor(photoRequests.resources, R.color.badge_counter_text, null)
                // END is a relative gravity, so the badge moves to the left edge in right-to-left
                // layouts.
                badgeGravity = Gravity.TOP or Gravity.END
                horizontalOffset = xOffset
                verticalOffset = yOffset
            }
        // The listener is attached to the photo requests view's tree, so it runs on that tree's
        // layout passes.
        photoRequests.viewTreeObserver.addOnGlobalLayoutListener(BadgeLayoutListener(badge, photoRequests))
        // The badge reaches the controller only through BadgeValueHolder, and apply registers the
        // controller with addDestroyable.
        EventFlagsController(
            framework,
            profileBadge = BadgeValueHolder(badge, true)
        ).apply { addDestroyable(this) }
    }

    /**
     * Each assignment to value redraws the TextView. nameId is the label's string resource,
     * iconProvider is optional, and write turns a non-null value into the second line.
     */
    private class TextViewBinding<T>(
        private val view: TextView,
        private val nameId: Int,
        private val iconProvider: ((T) -> Int)? = null,
        private val write: (T) -> String
    ) : ValueHolder<T?> {
        /**
         * Truncated pixel size of the icon; for example, at density 2.625, 24dp gives 63 px.
         */
        private val iconSizePx = (view.resources.displayMetrics.density * ICON_SIZE_DP).toInt()
        override var value: T? = null
            set(value) {
                field = value
                // The icon changes only when the value is non-null and an iconProvider exists.
                // Assigning null keeps whatever icon was set before.
                value?.also { valueUnwrapped ->
                    iconProvider?.invoke(valueUnwrapped)?.also { iconId ->
                        val compoundDrawables = view.compoundDrawables
                        // Explicit bounds are required because setCompoundDrawables draws each
                        // drawable with its bounds exactly as set.
                        val icon = view.resources.getDrawable(iconId, null)?.also { icon ->
                            icon.setBounds(0, 0, iconSizePx, iconSizePx)
                        }
                        val iconLeft: Drawable?
                        val iconRight: Drawable?
                        when (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
                            View.LAYOUT_DIRECTION_RTL -> {
                                iconLeft = compoundDrawables[0]
                                iconRight = icon
                            }
                            else -> {
                                iconLeft = icon
                                iconRight = compoundDrawables[2]
                            }
                        }
                        // The top and bottom drawables, at indices 1 and 3, are carried over
                        // unchanged.
                        view.setCompoundDrawables(iconLeft, compoundDrawables[1], iconRight, compoundDrawables[3])
                    }
                }
                // The text is always the label plus a newline. A null value, or an empty result
                // from write, leaves only that.
                SpannableStringBuilder().append(view.context.getString(nameId)).append("\n").apply {
                    val valueString = value?.let(write) ?: ""
                    val spans = arrayOf<Any>(
                        RelativeSizeSpan(0.9f),
                        ForegroundColorSpan(ResourcesCompat.getColor(view.resources, R.color.colorPrimary, null))
                    )
                    // The spans cover only the value text. A label "Location" plus the newline
                    // puts start at 9, so the value "Paris" is styled from 9 to 14.
                    if (valueString.isNotEmpty()) {
                        val start = length
                        append(valueString)
                        spans.forEach { span ->
                            setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }.apply(view::setText)
            }
    }

    private companion object {
        /**
         * Icon edge length in dp, turned into pixels by iconSizePx.
         */
        const val ICON_SIZE_DP = 24.0f
    }

    /**
     * This when has no else branch, so adding a VisibilityMode constant will not compile until it
     * gets an icon here.
     */
    private fun onlineModeIcon(value: VisibilityMode) = when (value) {
        VisibilityMode.Online -> R.drawable.online_mode_online
        VisibilityMode.Date -> R.drawable.online_mode_date
        VisibilityMode.Now -> R.drawable.online_mode_now
        VisibilityMode.Invisible -> R.drawable.ic_invisible
    }

    /**
     * The pending and complete builders pass null where the denied and logout builders pass an
     * accessor.
     */
    private val pendingDialog = DialogBuilder(this, R.style.Dialog, null).apply {
        titleFormat(R.string.profile_verification_pending_title)
        messageFormat(R.string.profile_verification_pending_message)
        positiveFormat(R.string.dialog_ok)
    }

    private val completeDialog = DialogBuilder(this, R.style.Dialog, null).apply {
        titleFormat(R.string.profile_verification_complete_title)
        messageFormat(R.string.profile_verification_complete_message)
        positiveFormat(R.string.dialog_ok)
    }

    /**
     * It is internal so that DeniedDialogAccessor can read it from a fragment instance.
     */
    internal val deniedDialog = DialogBuilder(this, R.style.Dialog, DeniedDialogAccessor).apply {
        titleFormat(R.string.profile_verification_denied_title)
        messageFormat(R.string.profile_verification_denied_message)
        positiveFormat(R.string.dialog_ok)
        negativeFormat(R.string.dialog_cancel)
    }

    // Opens the online mode picker; the chosen mode is dispatched through this subscription
    internal val onlineModeSelector = Subscription<VisibilityMode> {
        // The title is a hard-coded string, unlike the resource strings used elsewhere.
        SelectionDialog.show(
            this,
            "Select online mode",
            VisibilityMode.values().map {
                // The keys come from VisibilityMode.values(), so only the VisibilityMode branches
                // can match here. The OnlineStatus branches are shared with the label mapping in
                // onViewCreated.
                it to when (it as Enum<*>) {
                    VisibilityMode.Online -> R.string.profile_online_mode_online
                    VisibilityMode.Date -> R.string.profile_online_mode_date
                    VisibilityMode.Now -> R.string.profile_online_mode_now
                    VisibilityMode.Invisible -> R.string.profile_online_mode_invisible
                    OnlineStatus.Online -> R.string.profile_online_state_online
                    OnlineStatus.Away -> R.string.profile_online_state_away
                    OnlineStatus.Offline -> R.string.profile_online_state_offline
                    else -> error("No string resource set for $it")
                }
            }.toMap(),
            VisibilityMode.values().map {
                // Each icon map key is the same as a label map key, and both maps get their icons
                // from onlineModeIcon.
                it to onlineModeIcon(it)
            }.toMap(),
            requireContext().getString(R.string.dialog_cancel),
            OnlineModeSelectedAction
        )
    }

    /**
     * It is internal so that LogoutDialogAccessor can read it, and it is also the presenter's last
     * constructor argument.
     */
    internal val logoutDialog = DialogBuilder(this, R.style.Dialog, LogoutDialogAccessor).apply {
        titleFormat(R.string.logout_title)
        messageFormat(R.string.logout_message)
        positiveFormat(R.string.logout_confirm)
        negativeFormat(R.string.dialog_cancel)
    }
}
