/*
 * Builds the landing screen's views and hands them to a LandingPresenter, which drives everything
 * after that. The splash, background image and video, terms text and email sign-in button are each
 * wrapped in a binding object. The terms statement is formatted and given two clickable link
 * spans, whose handlers become the presenter's terms and privacy clicks. The presenter is created
 * last, once every wrapper exists, and is kept in destroyableActions.
 */
package app.landing

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.res.ResourcesCompat
import app.update.UpdateDialogFragment
import app.ui.text.LinkSpan
import ui.binding.ClickSource
import app.image.ImageViewBinding
import app.loading.LoadingOverlay
import app.login.LoginFragment
import app.state2.EventHandlers
import app.ui.base.BaseFragment
import app.ui2.FadeVisibility
import app.ui2.ViewVisibility
import app.video.VideoPlayer
import love.magicmirror.R

open class LandingFragment : BaseFragment<Any>(R.layout.landing_fragment) {

    /**
     * Wraps the background VideoView. The local videoView in onViewCreated shadows this field, so
     * the field is reached as this.videoView.
     */
    lateinit var videoView: VideoPlayer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val splash = view.findViewById<View>(R.id.splash)
        val splashVisibility = FadeVisibility(splash, 1000, 500)
        val imageView = view.findViewById<ImageView>(R.id.background_image)
        // One binding feeds the presenter twice: as the text to load, and through displayedUrl as
        // the source that reports the image shown.
        val imageBinding = ImageViewBinding(imageView, media.imageLoader)
        val videoView = view.findViewById<VideoView>(R.id.background_video)
        this.videoView = VideoPlayer(videoView, media.videoCache)
        val termsView = view.findViewById<TextView>(R.id.terms)
        val rawTerms = getString(R.string.landing_terms_statement)
        val termsReplacements = listOf(getString(R.string.landing_terms_of_service), getString(R.string.landing_privacy_policy))
        val clickEvents = mutableListOf<EventHandlers>()
        val termsText = rawTerms.format(*termsReplacements.toTypedArray())
        val styledText = SpannableStringBuilder(termsText)
        val linkColor = ResourcesCompat.getColor(termsView.resources, R.color.colorPrimary, null)
        val typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // Each span covers the first occurrence of its replacement in the formatted text. Handlers
        // are appended in the same order, so clickEvents[0] is terms of service and clickEvents[1]
        // is the privacy policy.
        termsReplacements.forEach {
            val start = termsText.indexOf(it)
            val end = start + it.length
            val clickEvent = EventHandlers()
            clickEvents += clickEvent
            styledText.setSpan(LinkSpan(linkColor, typeface, clickEvent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        termsView.text = styledText
        // LinkMovementMethod lets the spans in the TextView receive taps.
        termsView.movementMethod = LinkMovementMethod.getInstance()
        val presenter = LandingPresenter(
            session = createErrorSink(view),
            interactor = viewModel,
            splashView = splashVisibility,
            splashVisibility = splashVisibility.visibilityFlow,
            contentVisibility = ViewVisibility(view.findViewById(R.id.content), View.GONE).also {
                // The background video and image views are handed to the content visibility along
                // with the content view.
                it.setViews(listOf(
                    view.findViewById(R.id.background_video),
                    view.findViewById(R.id.background_image)
                ))
            },
            loading = LoadingOverlay(view.context as Activity, cancelable = false),
            imageText = imageBinding,
            imageDisplay = imageBinding.displayedUrl,
            videoSource = this.videoView,
            videoPlaying = this.videoView.buffering,
            iconView = ClickSource(view.findViewById(R.id.sign_in_with_email)),
            termsClick = clickEvents[0],
            privacyClick = clickEvents[1],
            transition = createTransition {
                LandingBackgroundFactory()
            },
            showUpdate = {
                activity?.let {
                    UpdateDialogFragment.show(it)
                }
            }
        )
        destroyableActions += presenter
    }

    object LandingBackgroundFactory : () -> BaseFragment<Any> {
        override fun invoke(): BaseFragment<Any> {
            return LoginFragment()
        }
    }

}
