/*
 * Bridges a fragment, whose context is read anew on each call.
 */
package app.host

import androidx.fragment.app.Fragment
import app.di.AppComponents
import app.ui.fragment.BaseFragment

open class FragmentBridge(fragment: Fragment, framework: AppComponents) : BaseBridge(fragment, framework, {
    /**
     * A BaseFragment supplies its own context; other fragments use requireContext.
     */
    when (fragment) {
        is BaseFragment<*> -> fragment.provideContext()
        else -> fragment.requireContext()
    }})
