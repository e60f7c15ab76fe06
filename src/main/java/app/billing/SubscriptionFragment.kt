/*
 * Builds the subscription screen. It formats the terms sentence with two link phrases and turns
 * each phrase into a styled, clickable span with its own event source. It then gathers the three
 * product cards, the two explanation views, the submit button, the loading overlay and an auth
 * host into a SubscriptionViewModel registered with addDestroyable. The error dialog builder is
 * created along with the fragment and handed to that view model, so billing errors appear as a
 * dialog.
 */
package app.billing

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import account.auth.AuthHost
import androidx.core.content.res.ResourcesCompat
import app.components.ui.subscription.SubscriptionCard
import app.dialog.InputBuilder
import app.state2.EventHandlers
import app.ui.base.BaseFragment
import app.ui.text.LinkSpan
import app.ui2.LoadingOverlay
import app.ui2.ViewVisibility
import love.magicmirror.R
import subscription.selection.SubscriptionSelector
import ui.binding.ClickSource
import app.visibility.AnimationControl

class SubscriptionFragment : BaseFragment<Any>(R.layout.subscription_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val termsText = view.findViewById<TextView>(R.id.terms)
        val terms = getString(R.string.subscription_terms)
        val linkTexts = listOf(
            getString(R.string.landing_terms_of_service),
            getString(R.string.landing_privacy_policy)
        )
        // Filled in the same order as linkTexts, so index 0 belongs to the terms-of-service link
        // and index 1 to the privacy-policy link; the view model construction below relies on that
        // order.
        val clickEvents = mutableListOf<EventHandlers>()
        // The terms string must carry two format placeholders: the first receives the
        // terms-of-service text and the second the privacy-policy text.
        val text = String.format(terms, *linkTexts.toTypedArray())
        val spannableStringBuilder = SpannableStringBuilder(text)
        val color = ResourcesCompat.getColor(
            termsText.resources,
            R.color.colorPrimary,
            null
        )
        val typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        // Each link text gets its own click event source
        for (linkText in linkTexts) {
            // Only the first occurrence of each phrase is linked, and the phrase must appear in
            // the formatted text; for a 16-character phrase found at index 30 the span covers 30
            // up to 46, end exclusive.
            val start = text.indexOf(linkText)
            val end = start + linkText.length
            val eventHandler = EventHandlers()
            clickEvents.add(eventHandler)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either
            // edge.
            spannableStringBuilder.setSpan(
                LinkSpan(color, typeface, eventHandler),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        termsText.text = spannableStringBuilder
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans, so
        // the links would draw but not respond.
        termsText.movementMethod = LinkMovementMethod.getInstance()

        val productsState = SubscriptionSelector(
            cards = listOf(
                view.findViewById<SubscriptionCard>(R.id.subscription_card_1),
                view.findViewById<SubscriptionCard>(R.id.subscription_card_2),
                view.findViewById<SubscriptionCard>(R.id.subscription_card_3)
            )
        )
        val pendingExplanation = ViewVisibility(
            view = view.findViewById<View>(R.id.pending_explanation),
            hiddenVisibility = View.GONE
        )
        val approvedExplanation = ViewVisibility(
            view = view.findViewById<View>(R.id.approved_explanation),
            hiddenVisibility = View.GONE
        )
        val submitControl = ClickSource(view.findViewById<View>(R.id.submit))
        val interactor = getViewModel()
        val authProviders = getViewModel().authProviders
        val authHost = AuthHost(
            activity = requireActivity(),
            framework = authProviders.framework
        )
        // The overlay is given the product selector as a view to hide and the submit control as
        // one to disable; the view model reports loading through it.
        val loadingState = LoadingOverlay(
            loadingView = view.findViewById<View>(R.id.loading) as AnimationControl,
            hiddenViews = listOf(productsState),
            disable = listOf(submitControl)
        )

        addDestroyable(
            SubscriptionViewModel(
                interactor = interactor,
                authHost = authHost,
                productsState = productsState,
                selectedIndex = { productsState.selectedIndex },
                loadingState = loadingState,
                primaryButton = approvedExplanation,
                secondaryButton = pendingExplanation,
                submitControl = submitControl,
                primaryClickEvent = clickEvents[0],
                secondaryClickEvent = clickEvents[1],
                errorDialog = errorDialog
            )
        )
    }

    /**
     * Built as a property initializer, so it already exists when onViewCreated passes it on;
     * ErrorDialogGetter lets the builder find this fragment's instance again.
     */
    private val errorDialog: InputBuilder<SubscriptionFragment, String> =
        InputBuilder<SubscriptionFragment, String>(this, R.style.Dialog, ErrorDialogGetter).apply {
            title(R.string.dialog_error_title)
            message(ErrorMessageSelector)
            positive(R.string.dialog_ok)
        }

    /**
     * Maps a fragment to its own errorDialog property.
     */
    private object ErrorDialogGetter : (SubscriptionFragment) -> InputBuilder<SubscriptionFragment, String> {
        override fun invoke(value: SubscriptionFragment): InputBuilder<SubscriptionFragment, String> {
            return value.errorDialog
        }
    }

    /**
     * Shows the incoming message exactly as given, with no lookup or formatting.
     */
    private object ErrorMessageSelector : (Context, String) -> String {
        override fun invoke(context: Context, message: String): String {
            return message
        }
    }
}
