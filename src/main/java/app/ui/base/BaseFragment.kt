package app.ui.base

import android.view.View
import app.di.AppComponents
import app.di2.AppComponent
import app.host.FragmentBridge
import app.ui.SnackbarHelper
import app.ui.fragment.DestroyableActions
import love.magicmirror.R

/**
 * Every fragment is placed in R.id.fragment_container.
 */
abstract class BaseFragment<Args>(layoutId: Int = 0) : app.ui.fragment.BaseFragment<Args>(layoutId, R.id.fragment_container) {
    open val framework: AppComponents = AppComponent.framework
    /**
     * Built on first use, so a subclass overriding framework is seen by then.
     */
    open val viewModel: FragmentBridge by lazy {
        FragmentBridge(this, framework)
    }

    /**
     * The services the fragment's media views load through.
     */
    val media: AppComponents
        get() = framework

    /**
     * The bridge, for fragments that ask for it by call.
     */
    @JvmName("provideViewModel")
    fun getViewModel(): FragmentBridge = viewModel

    fun viewModel(): FragmentBridge = viewModel

    /**
     * Same as [createErrorSink], for the view it is called on.
     */
    @JvmName("createViewErrorSink")
    fun View.createErrorSink(): ErrorSink = createErrorSink(this)

    /**
     * Same as [createErrorSink]: errors raised while the view is shown end in its snackbar.
     */
    fun stopErrorsBy(view: View): ErrorSink = createErrorSink(view)

    /**
     * Same as [createErrorSink].
     */
    fun errorNavigator(view: View): ErrorSink = createErrorSink(view)

    /**
     * The bridge the fragment's view model calls through.
     */
    fun viewModelNavigator(): FragmentBridge = viewModel

    /**
     * An action that puts the fragment the factory makes in place of this one, with the given
     * enter and exit animations.
     */
    fun transition(enter: Int = 0, exit: Int = 0, factory: () -> androidx.fragment.app.Fragment): () -> Unit =
        createTransition(enterAnimId = enter, exitAnimId = exit, fragmentProvider = factory)

    /**
     * The view model lives as long as the fragment's view.
     */
    fun bindViewModel(viewModel: DestroyableActions) = addDestroyable(viewModel)

    /**
     * Same as [bindViewModel].
     */
    fun attachViewModel(viewModel: DestroyableActions) = bindViewModel(viewModel)

    /**
     * Same as [framework]: the services that launchers, such as the photo request's, run on.
     */
    val activityLauncher: AppComponents get() = framework

    /**
     * Each error is logged under the fragment's class and shown in a snackbar on view.
     */
    fun createErrorSink(view: View): ErrorSink {
        val snackbar = SnackbarHelper(view, messageColor = R.color.text_primary)
        val logger = framework.loggerFactory.getLogger(javaClass)

        return FrameworkErrorSink(framework) {
            logger.warn("Error: $it")

            snackbar.show(it.userMessage())
        }
    }
}
