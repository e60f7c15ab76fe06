/*
 * Chooses which call screen to show from the call player's current state and swaps fragments in
 * the shared container. Every entry point (onCreate, onStart and fragment attachment) ends in
 * showCurrentCall, except that onCreate first accepts a call when the intent carries one. The
 * screens are ranked by priority: active queue, then selection (incoming), then results
 * (outgoing). The notification allowance taken in onStart is released by its stored callback in
 * onStop.
 */
package app.components.call

import accept.AcceptCallAction
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import base.CallHost
import call.incoming.IncomingCallFragment
import love.magicmirror.R
import app.call.CallFragment
import app.call.outgoing.OutgoingCallFragment

class CallActivity : CallHost(R.layout.activity_frame) {
    var initialized: Boolean = false
    /**
     * Holds the release callback returned by allowIncoming; onStop invokes it, so onStart must
     * have run first or the lateinit access throws.
     */
    private lateinit var allowIncomingNotifications: () -> Unit

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, CallActivity::class.java)
        }
    }

    /**
     * An attached CallFragment finishes this activity; attaching either of the other call screens
     * re-checks state in case the call has already moved on.
     */
    override fun onFragmentAttached(fragment: Fragment) {
        if (fragment is CallFragment) {
            finish()
        } else if (fragment is IncomingCallFragment || fragment is OutgoingCallFragment) {
            showCurrentCall()
        }
    }

    /**
     * Checks observed values in a fixed order, e.g. with both queue and selection set the active
     * CallFragment wins. Each branch skips showFragment when the container already holds that
     * fragment type, so repeated calls never replace the visible screen. With nothing set, a
     * FinishCallAction is registered as a player listener instead of finishing at once.
     */
    fun showCurrentCall() = services.calls.withManager { player ->
        if (player == null) {
            logger.debug("Video call feature is disabled, finishing.")
            finish()
        } else if (player.observeQueue().value != null) {
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is CallFragment) {
                logger.debug("Navigating to active call.")
                this.showFragment(CallFragment())
            }
        } else if (player.observeSelection().value != null) {
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is IncomingCallFragment) {
                logger.debug("Navigating to incoming call.")
                this.showFragment(IncomingCallFragment())
            }
        } else if (player.observeResults().value != null) {
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is OutgoingCallFragment) {
                logger.debug("Navigating to outgoing call.")
                this.showFragment(OutgoingCallFragment())
            }
        } else {
            logger.debug("No current calls, finishing.")
            player.addListener(FinishCallAction(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null "accept" extra routes into AcceptCallAction instead of showing the current
        // state.
        val action = intent.getStringExtra("accept")
        if (action != null) {
            logger.info("Accepting call with intent action: " + action)
            services.calls.run(AcceptCallAction(action, this))
        } else {
            showCurrentCall()
        }
    }

    override fun onStart() {
        super.onStart()
        allowIncomingNotifications = services.notifications.allowIncoming(this)
        // While initialized is false, every start re-runs showCurrentCall, on top of the call made
        // in onCreate.
        if (! initialized) {
            showCurrentCall()
        }
    }

    /**
     * Shows the screen of the call that is current now.
     */
    fun updateState() = showCurrentCall()

    override fun onStop() {
        super.onStop()
        // Releases the allowance obtained in the matching onStart.
        allowIncomingNotifications()
    }
}
