package app.activity

import androidx.fragment.app.Fragment

/**
 * Activity that decides what follows when a call shown in one of its fragments ends.
 */
interface InteractionHost {
    /**
     * Called with the fragment whose call ended; the host picks the next screen.
     */
    fun onCallFinished(fragment: Fragment)
}
