package app.profilesetup

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.ProfileInitState
import app.di2.AppComponent
import app.height.HeightFragment
import app.screen.main.MainActivity
import app.screen.myprofile.init.ProfileInitActivity
import headline.HeadlineFragment
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import selection.AudioSelectionFragment
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The profile setup that follows a sign-up: its steps go forward and back through the
 * properties, a chosen value and a changed height reach the server as each step closes, and the
 * last step leads to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileSetupWizardTest : WithBackend() {

    /** The step the wizard shows. */
    private fun step(wizard: FragmentActivity): Fragment = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * Taps a view inside the step shown now, not in the activity as a whole.
     */
    private fun tap(wizard: FragmentActivity, id: Int) = AppRun.click(step(wizard).requireView().findViewById(id))

    /** The step's title, as the property editors show it. */
    private fun title(wizard: FragmentActivity) = step(wizard).requireView().findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun stepsSaveValuesAndFinishOnMainScreen() {
        // The phone's media player knows the sound the choices make.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://love.magicmirror/${R.raw.neon_switch}"), ShadowMediaPlayer.MediaInfo(300, 0))
        val user = Account(backend, "Will")
        // A sign-up leaves the setup at its start.
        AppComponent.framework.stateHolder.provide(ProfileInitState::class.java, ProfileInitState(), true)
            .setValue(ProfileInitState(ProfileInitState.Stage.Init))
        val wizard = AppRun.signIn(user) as ProfileInitActivity
        assertTrue(step(wizard) is ProfileSetupInitFragment)

        tap(wizard, R.id.next)
        assertTrue(step(wizard) is AudioSelectionFragment)
        assertEquals(wizard.getString(R.string.profile_body_type), title(wizard))
        // The third choice the server offers: athletic.
        val choices = step(wizard).requireView().findViewById<RecyclerView>(R.id.items)
        // The choices come from the server and are bound later, so position 2 has no view holder
        // until the list has filled.
        AppRun.await { choices.findViewHolderForAdapterPosition(2) != null }
        AppRun.click(choices.findViewHolderForAdapterPosition(2)!!.itemView)
        tap(wizard, R.id.next)
        assertEquals(wizard.getString(R.string.profile_beard), title(wizard))
        // The choice reaches the server only as its step closes, so the wait comes after "next",
        // not after the click.
        AppRun.await { synchronized(backend.state.lock) { user.record.fields["body_type"] } == "athletic" }

        // Going back must return to the previous property's step.
        tap(wizard, R.id.back)
        assertEquals(wizard.getString(R.string.profile_body_type), title(wizard))
        // On to the height: body type, beard, body hair, hair and eye colour, ethnicity, tattoos, piercings.
        repeat(8) { tap(wizard, R.id.next) }
        assertTrue(step(wizard) is HeightFragment)
        val plus = step(wizard).requireView().findViewById<View>(R.id.increase)
        val now = SystemClock.uptimeMillis()
        // The plus button is driven by a raw touch down and up, 10 ms apart, as one short press.
        // The server then expects 1810.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Lets the new height apply before "next" closes the step and sends it.
        AppRun.settle()
        tap(wizard, R.id.next)
        // The server may hold the height as any Number type, so it is compared as an Int.
        AppRun.await { synchronized(backend.state.lock) { (user.record.fields["height"] as Number?)?.toInt() } == 1810 }

        // The rest, from the weight to the languages, left as they are.
        repeat(15) { tap(wizard, R.id.next) }
        // Fifteen taps after the height must end on the headline step. Adding or removing a step
        // changes this count and the eight above.
        assertTrue(step(wizard) is HeadlineFragment)
        tap(wizard, R.id.next)
        assertTrue(step(wizard) is ProfileSetupFinishFragment)
        tap(wizard, R.id.next)
        // The last step's "next" must lead to the main screen.
        assertEquals(MainActivity::class.java, AppRun.follow(wizard)?.javaClass)
    }
}
