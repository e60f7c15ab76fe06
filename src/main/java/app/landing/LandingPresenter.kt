/*
 * Runs the landing screen: it shows a splash, loads the background media and client config, then
 * reveals the content and enables sign-in. Construction starts everything: it observes the splash
 * visibility, shows the splash, and launches the landing-data and config fetches. When the splash
 * reports visible, SplashVisibilityHandler schedules showSplash. Later, hideSplash waits for the
 * splash to disappear before SplashHideCallback offers an update and enables sign-in. Every failed
 * fetch goes to ApiErrorHandler, which posts the matching retry after retryDelay.
 */
package app.landing

import app.binding.BindableText
import app.bindable.IconView
import app.visibility.ProfileSection
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.binding.ValueSource
import app.host.BaseBridge
import app.host.Bridge
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.ui2.ViewVisibility
import app.config.ClientConfig
import datamodels.LandingData
import kotlin.jvm.internal.Ref
import app.landing.LandingMediaWaiter as ShowSplashDataHandler
import app.landing.WaitForContentRef as ShowSplashRetry

class LandingPresenter(
    val session: ErrorSink,
    val interactor: Bridge,
    val splashView: ProfileSection,
    val splashVisibility: ValueSource<Boolean>,
    val contentVisibility: ViewVisibility,
    val loading: ValueHolder<Boolean?>,
    val imageText: BindableText<String?>,
    val imageDisplay: ValueSource<String?>,
    val videoSource: ValueHolder<String?>,
    val videoPlaying: ValueSource<Boolean>,
    val iconView: IconView,
    val transition: () -> Unit,
    val termsClick: UpdateWrapper,
    val privacyClick: UpdateWrapper,
    val showUpdate: () -> Unit
) : DestroyableActions() {

    /**
     * Analytics for this screen. The open event is sent in init; the terms and privacy events are
     * sent by the click actions.
     */
    val landingScreen = (interactor as BaseBridge).services.analytics().LandingScreen()
    /**
     * Shared by every fetch retry. ApiErrorHandler posts each retry after this delay, then adds
     * Random.nextInt(retryDelay / 2), so 1000 becomes 1000 to 1499. Because the value only grows
     * from 1000, the bound passed to nextInt stays positive.
     */
    var retryDelay = 1000
    /**
     * Set by ConfigDataHandler before it wraps the click actions that read it.
     */
    lateinit var config: ClientConfig

    init {
        (interactor as BaseBridge).logger.debug("Showing splash...")
        landingScreen.openEvent.send()
        contentVisibility.visible = false
        loading.value = true
        // Holds the unsubscribe function returned by observe, so SplashVisibilityHandler can end
        // its own subscription. The element stays null until observe returns, and the handler's
        // ?.invoke tolerates that.
        val subscription = Ref.ObjectRef<(() -> Unit)?>()
        subscription.element = splashVisibility.observe(SplashVisibilityHandler(this, subscription))
        // The splash is shown only after the observer is attached, so the handler can see the
        // change to visible.
        splashView.visible = true
        initContent()
        initUrlClicks()
    }

    /**
     * The video's playing state and the displayed image's URL, which the splash waits for.
     */
    val videoPlayer: ValueSource<Boolean>
        get() = videoPlaying
    val imageLoader: ValueSource<String?>
        get() = imageDisplay

    /**
     * Set once the splash is being hidden, so it is hidden only once.
     */
    var splashShown: Boolean = false
        private set

    /**
     * Marks the splash as hidden before the companion function starts the hide.
     */
    fun hideSplash() {
        splashShown = true
        hideSplash(this)
    }

    /**
     * Fetches the landing data again and hides the splash once its media is ready; a failure
     * retries it after the shared delay.
     */
    fun waitForContent() {
        interactor.fileStore.landingData().createStream()
            .onSuccess(ShowSplashDataHandler(this))
            .onError(ApiErrorHandler(this, ShowSplashRetry(this)))
            .execute()
    }

    /**
     * Clears the background video's URL when the presenter is destroyed.
     */
    override fun onDestroyed() {
        videoSource.value = null
    }

    fun initContent() {
        interactor.fileStore
            .landingData()
            .createStream()
            .onSuccess(LandingDataHandler(this))
            .onError(ApiErrorHandler(this, InitContentAction(this)))
            .execute()
    }

    fun initUrlClicks() {
        interactor.fileStore
            .clientConfig()
            .createStream()
            .onSuccess(ConfigDataHandler(this))
            .onError(ApiErrorHandler(this, InitUrlClicksAction(this)))
            .execute()
    }

    /**
     * A video URL takes precedence over a background image. If both are null, neither binding is
     * touched.
     */
    class LandingDataHandler(
        private val presenter: LandingPresenter
    ) : (LandingData) -> Unit {

        override fun invoke(landingData: LandingData) {
            presenter.interactor.tracker.debug("Landing data fetched.")
            if (landingData.videoUrl != null) {
                presenter.videoSource.value = landingData.videoUrl
            } else if (landingData.backgroundUrl != null) {
                presenter.imageText.value = landingData.backgroundUrl
            }
        }

    }

    class InitContentAction(
        private val presenter: LandingPresenter
    ) : () -> Unit {

        override fun invoke() {
            presenter.initContent()
        }

    }

    /**
     * Retries happen only on error, so the link actions are wrapped once per successful config
     * fetch. Each wrap result goes to addOnDestroyAction.
     */
    class ConfigDataHandler(
        private val presenter: LandingPresenter
    ) : (ClientConfig) -> Unit {

        override fun invoke(clientConfig: ClientConfig) {
            presenter.config = clientConfig
            presenter.addOnDestroyAction(presenter.termsClick.wrap(TermsClickAction(presenter)))
            presenter.addOnDestroyAction(presenter.privacyClick.wrap(PrivacyClickAction(presenter)))
        }

    }

    class InitUrlClicksAction(
        private val presenter: LandingPresenter
    ) : () -> Unit {

        override fun invoke() {
            presenter.initUrlClicks()
        }

    }

    companion object {

        /**
         * Attaches SplashHideCallback before hiding the splash, keeping its unsubscribe function
         * in a fresh reference as init does.
         */
        fun hideSplash(presenter: LandingPresenter) {
            presenter.interactor.tracker.debug("Hiding splash...")
            val subscription = Ref.ObjectRef<(() -> Unit)?>()
            subscription.element = presenter.splashVisibility.observe(SplashHideCallback(presenter, subscription))
            presenter.splashView.visible = false
        }

        /**
         * Run by ShowSplashAction once the splash is visible. It shows the content, sets loading
         * to false and fetches landing data again for LandingMediaWaiter, retrying on error like
         * the other fetches.
         */
        fun showSplash(presenter: LandingPresenter) {
            presenter.contentVisibility.visible = true
            presenter.loading.value = false
            presenter.interactor.fileStore.landingData().createStream()
                .onSuccess(ShowSplashDataHandler(presenter))
                .onError(ApiErrorHandler(
                    presenter,
                    ShowSplashRetry(presenter)
                ))
                .execute()
        }

    }

}
