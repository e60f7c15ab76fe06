package app.ui.base

import android.view.View
import app.di.AppComponents
import app.di2.AppComponent
import app.host.FragmentBridge
import app.ui.SnackbarHelper
import love.magicmirror.R

/**
 * Every fragment is placed in R.id.fragment_container.
 */
internal abstract class BaseFragment<Args>(layoutId: Int = 0) : app.ui.fragment.BaseFragment<Args>(layoutId, R.id.fragment_container) {
    open val framework: AppComponents = AppComponent.framework
    /**
     * Built on first use, so a subclass overriding framework is seen by then.
     */
    open val viewModel: FragmentBridge by lazy {
        FragmentBridge(this, framework)
    }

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
