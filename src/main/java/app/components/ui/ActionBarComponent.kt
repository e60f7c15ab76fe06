/*
 * Lifecycle observer that installs the activity's toolbar as its support action bar and keeps the
 * bar's title in step with titleState. The first title comes from titleResId, else title, else an
 * empty string. The subscription made in onCreate is disposed in onDestroy.
 */
package app.components.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.binding.MutableValue
import love.magicmirror.R
import app.state2.StateHolder

class ActionBarComponent(
    private val activity: AppCompatActivity, titleResId: Int? = null, title: String? = null, private val showUpButton: Boolean = true
) : LifecycleObserver {

    /**
     * Exposed as read-only StateHolder but backed by MutableValue, which init casts back to set
     * the first value.
     */
    val titleState: StateHolder<String?> = MutableValue(null)
    private var titleSubscription: (() -> Unit)? = null

    init {
        (titleState as MutableValue<String?>).value = titleResId?.let { activity.getString(it) } ?: title ?: ""
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        // Disposes any earlier subscription before observing again, so a repeated ON_CREATE leaves
        // only one observer.
        titleSubscription?.invoke()
        // A null title is shown as an empty string.
        titleSubscription = titleState.observe { activity.supportActionBar?.title = it ?: "" }
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(showUpButton)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        activity.supportActionBar?.setShowHideAnimationEnabled(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        titleSubscription?.invoke()
        titleSubscription = null
    }

}
