package app.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.screen.main.MainActivity
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Settings "about": with a newer release advertised the version row says so and opens the store;
 * terms open the configured page, contact opens a mail to support naming the user.
 */
@RunWith(RobolectricTestRunner::class)
class AboutTest : WithBackend() {

    @Test
    fun versionTermsAndContactOpenTheirApps() {
        val app = RuntimeEnvironment.getApplication()
        // A browser and a mail app on the phone.
        fun installApp(name: String, filter: IntentFilter) {
            val component = ComponentName(name, "$name.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            // An implicit intent only resolves to activities whose filter carries the default
            // category, so it is added to both filters.
            shadowOf(app.packageManager).addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        installApp("web", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addDataScheme("https") })
        installApp("mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        // Backend state is shared with its request handling and is written under its lock. With 2
        // here, the version row is expected to report an update, as the await below checks.
        synchronized(backend.state.lock) { backend.state.androidVersion = 2 }
        val user = Account(backend, "Fred", avatar = false).apply { confirmEmail() }
        val settings = AppRun.openSettings(AppRun.signIn(user) as MainActivity)!!
        AppRun.await { AppRun.texts(settings).contains("Version 1.0\nAn update is available.") }

        fun opened(id: Int): Intent {
            AppRun.click(settings.findViewById<View>(id))
            // nextStartedActivity removes and returns the oldest recorded start, so each call
            // yields the intent of the tap just made.
            return shadowOf(app).nextStartedActivity
        }
        assertEquals("https://play.google.com/store/apps/details?id=love.magicmirror", opened(R.id.about_version).dataString)
        assertEquals("${backend.baseUrl}pages/terms", opened(R.id.about_terms).dataString)
        val mail = opened(R.id.about_contact_us)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("User: ${user.id}"))
    }
}
