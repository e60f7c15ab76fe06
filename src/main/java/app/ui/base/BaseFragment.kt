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

    /**
     * Errors raised while the view is shown stop there: see createErrorSink.
     */
    fun stopErrorsBy(view: View): ErrorSink = createErrorSink(view)

    /**
     * The view model lives as long as the fragment's view.
     */
    fun bindViewModel(viewModel: DestroyableActions) = addDestroyable(viewModel)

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
