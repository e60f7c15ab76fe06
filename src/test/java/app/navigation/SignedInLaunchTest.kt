/*
 * Both tests sign in a fresh account with a confirmed email and check which activity the app lands
 * on. The first test writes a ProfileInitState at stage Init into the framework's state holder
 * after sign-in, then launches again. The second registers lifecycle callbacks before sign-in that
 * recreate MainActivity once, and keeps the recreated instance for its checks. The callbacks are
 * removed in finally so that later tests run without them.
 */
package app.navigation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.account.ProfileInitState
import app.di2.AppComponent
import app.screen.main.MainActivity
import app.screen.myprofile.init.ProfileInitActivity
import app.userlist2.UserListFragment2
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A launch with a stored session: [BootstrapActivity] routes first to the profile setup the stored
 * state still asks for.
 */
@RunWith(RobolectricTestRunner::class)
class SignedInLaunchTest : WithBackend() {

    private fun signIn(name: String) = AppRun.signIn(Account(backend, name).apply { confirmEmail() })

    @Test
    fun unfinishedProfileSetupOpensWizard() {
        signIn("Wiz")
        // provide returns the held state for ProfileInitState, with a fresh ProfileInitState as
        // its default. setValue then replaces the stored stage with Init.
        AppComponent.framework.stateHolder.provide(ProfileInitState::class.java, ProfileInitState(), true)
            .setValue(ProfileInitState(ProfileInitState.Stage.Init))
        assertEquals(ProfileInitActivity::class.java, AppRun.launch()?.javaClass)
    }

    @Test
    fun mainScreenTurnedBeforeSessionCheckOpensBrowse() {
        // The phone is turned as soon as the main screen is created, before its session check runs:
        // the recreation is queued ahead of the check, so the screen saves its state with no tab shown.
        var recreated: MainActivity? = null
        val turn = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity !is MainActivity) return
                // savedInstanceState is null only on the first creation. So recreate is called
                // once, and the instance rebuilt from the saved bundle is the one kept.
                if (savedInstanceState == null) activity.recreate() else recreated = activity
            }
            // These remaining callbacks are required by the interface and do nothing.
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(turn)
        try {
            signIn("Turn")
        } finally {
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(turn)
        }
        // The !! fails the test if MainActivity was never recreated.
        val main = recreated!!
        // Even though its state was saved with no tab shown, the recreated screen must select
        // browse and show UserListFragment2.
        assertEquals(R.id.action_browse, main.bottomMenu.selectedItemId)
        assertTrue(AppRun.fragments(main).contains(UserListFragment2::class.java.name))
    }
}
