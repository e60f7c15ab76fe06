package base

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.activity.InteractionHost
import app.di.AppComponents
import app.di2.AppComponent
import app.logging.Logger
import app.ui.fragment.DestroyableActions
import love.magicmirror.R

/**
 * Base of the app's screens: shows the given layout, puts fragments into its containers and hears
 * from its fragments when they are done. The shared services are read once, when the activity is
 * made.
 */
abstract class CallHost(layoutId: Int) : HostActivity(layoutId), InteractionHost {

    /**
     * Read once, when the activity object is constructed. bridge and services return this same
     * object.
     */
    val appComponents: AppComponents = AppComponent.framework
    val bridge: AppComponents
        get() = appComponents
    val services: AppComponents
        get() = appComponents

    /**
     * javaClass is taken at runtime, so the logger is named after the concrete subclass, not
     * CallHost.
     */
    val logger: Logger = appComponents.loggerFactory.getLogger(javaClass)

    /**
     * Destroyed together with the activity.
     */
    val callbacks = mutableListOf<DestroyableActions>()

    /**
     * Back and Up both go through it; it never calls handleBack, so a host may pass back to it.
     */
    inner class Navigator {
        /**
         * Pops the newest back stack entry, or closes the screen when there is none.
         */
        fun goBack() {
            // Only the newest entry is popped. This does not go through handleBack, so a host's
            // handleBack may call it without looping back into itself.
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                // With an empty back stack, back closes the whole screen.
                finish()
            }
        }

        fun handle() = goBack()
    }

    val navigator = Navigator()
    val backNavigation: Navigator
        get() = navigator

    /**
     * Lets the action bar and its menus show vector icons from resources on every API level.
     */
    object ActionBarHelper {
        fun enable() {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * Non-null only while a runTransaction block runs. replaceFragment then adds to it instead of
     * committing on its own.
     */
    private var transaction: FragmentTransaction? = null

    override fun onDestroy() {
        super.onDestroy()
        // Each action is destroyed after the activity's own teardown. The list is cleared so no
        // action is kept past the activity.
        callbacks.forEach { it.destroy() }
        callbacks.clear()
    }

    /**
     * Returns true when the host has dealt with back itself.
     */
    open fun handleBack(): Boolean = false

    /**
     * onBackPressed is deprecated in the platform, but it is still what routes back presses to
     * handleBack here.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // When handleBack returns true, the default handling, popping or finishing, is skipped.
        if (!handleBack()) {
            super.onBackPressed()
        }
    }

    /**
     * True when the screen shows an action bar, whose Up button then goes back.
     */
    open fun usesActionBar(): Boolean = supportActionBar != null

    override fun onSupportNavigateUp(): Boolean {
        // Without an action bar, Up is left to the default handling and is not treated as back.
        if (usesActionBar()) {
            navigator.goBack()
            return true
        }
        return super.onSupportNavigateUp()
    }

    /**
     * Puts the fragment into the container: added on top of what is there, or in its place when
     * replace is set.
     */
    fun show(fragment: Fragment, replace: Boolean = false, containerId: Int = R.id.fragment_container) {
        // commit is asynchronous. The fragment is only in the container once the manager runs its
        // pending transactions.
        supportFragmentManager.beginTransaction().apply {
            if (replace) {
                replace(containerId, fragment)
            } else {
                add(containerId, fragment)
            }
        }.commit()
    }

    /**
     * Shows the fragment in place of the current one, without a back stack entry; with
     * clearBackStack every earlier entry is popped first. The change is made at once, so a host
     * that looks at the container next finds the new fragment there.
     */
    fun showFragment(fragment: Fragment, clearBackStack: Boolean = false, enterAnim: Int = 0, exitAnim: Int = 0) {
        if (clearBackStack) {
            // Each call pops one entry at once, so the count falls until no entries are left
            // before the new fragment goes in.
            while (supportFragmentManager.backStackEntryCount != 0) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        // commitNow runs synchronously and cannot be combined with a back stack entry, so none is
        // added. An animation id of 0 means no animation.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim)
            .replace(R.id.fragment_container, fragment)
            .commitNow()
    }

    /**
     * Fragment changes made by the block are committed together, once it returns.
     */
    fun runTransaction(block: () -> Unit) {
        // One transaction is opened and shared by every replaceFragment call the block makes.
        val current = supportFragmentManager.beginTransaction()
        transaction = current
        try {
            block()
        } finally {
            // Reset in finally, so a block that throws leaves no open transaction behind. The
            // commit below is then skipped and the block's changes are dropped.
            transaction = null
        }
        // Reached only when the block returned normally.
        current.commit()
    }

    /**
     * Replaces the fragment in the container. Inside runTransaction the change joins that
     * transaction; otherwise it is committed at once.
     */
    fun replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false,
        enterAnimationId: Int = 0,
        exitAnimationId: Int = 0,
        popEnterAnimationId: Int = 0,
        popExitAnimationId: Int = 0
    ) {
        val open = transaction
        // Inside runTransaction this joins the open transaction; otherwise a fresh one is started.
        val current = open ?: supportFragmentManager.beginTransaction()
        current.setCustomAnimations(enterAnimationId, exitAnimationId, popEnterAnimationId, popExitAnimationId)
        current.replace(R.id.fragment_container, fragment)
        if (addToBackStack) {
            // The back stack entry is named after the fragment's class.
            current.addToBackStack(fragment::class.java.name)
        }
        // An open transaction belongs to runTransaction, which commits it once its block returns.
        if (open == null) {
            current.commit()
        }
    }

    /**
     * Runs the action once the activity is started; at once when it already is.
     */
    fun launch(action: () -> Unit) {
        // Already started, or further along, so the action runs now and in the calling thread.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            action()
        } else {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_START) {
                        // Removed before the action runs, so the action runs once even if the
                        // activity is started again later.
                        source.lifecycle.removeObserver(this)
                        action()
                    }
                }
            })
        }
    }

    /**
     * Same as [launch]: fragment changes wait until the activity is started.
     */
    fun execute(action: () -> Unit) = launch(action)

    /**
     * Called by a fragment that has done its work. The host decides what follows in one of the
     * hooks below; the fragment itself is then removed.
     */
    fun finishFragment(fragment: Fragment) {
        onFragmentDone(fragment)
        // The hooks run first. Nothing is removed when the fragment is not added, when the
        // activity is finishing and takes its fragments down anyway, or when state is saved,
        // because a commit then would throw.
        if (fragment.isAdded && !isFinishing && !supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * Called by a fragment whose flow ends in a call or in leaving the screen.
     */
    fun startCall(fragment: Fragment) = onFragmentDone(fragment)

    override fun onCallFinished(fragment: Fragment) = onFragmentDone(fragment)

    /**
     * Hands the finished fragment to the hooks; each host overrides the one it needs.
     */
    open fun onFragmentDone(fragment: Fragment) {
        // All three hooks are called, always in this order, for every finished fragment.
        onFragmentShown(fragment)
        onPrimaryFragmentChanged(fragment)
        onFragmentAttached(fragment)
    }

    open fun onFragmentShown(fragment: Fragment) {}

    open fun onPrimaryFragmentChanged(fragment: Fragment) {}

    open fun onFragmentAttached(fragment: Fragment) {}
}
