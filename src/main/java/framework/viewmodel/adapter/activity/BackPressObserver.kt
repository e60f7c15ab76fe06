/*
 * Adds the view model's back-press callback to the host activity's dispatcher on each fragment
 * start, with the fragment as owner so the callback follows the fragment's lifecycle.
 */
package framework.viewmodel.adapter.activity

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import backpress.BackPressViewModel

class BackPressObserver(private val fragment: Fragment, private val viewModel: BackPressViewModel) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() = fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment, viewModel.callback)
}
