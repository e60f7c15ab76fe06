package base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

/**
 * Activity that shows the given layout and carries the components installed on it, such as its
 * action bar.
 */
abstract class HostActivity(layoutId: Int) : AppCompatActivity(layoutId) {

    /**
     * Components follow the activity's lifecycle from the moment they are installed; one installed
     * during onCreate sees ON_CREATE after the layout has been set.
     */
    inner class Components {
        fun add(component: LifecycleObserver) {
            // The lifecycle brings a new observer up to the current state. An observer added later
            // still receives ON_CREATE and any following events it missed.
            lifecycle.addObserver(component)
        }

        /**
         * Same as add.
         */
        fun install(component: LifecycleObserver) = add(component)

        /**
         * Same as add.
         */
        fun attach(component: LifecycleObserver) = add(component)
    }

    val components = Components()
}
