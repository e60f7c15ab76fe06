package app.update

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.Account
import start.AppRun
import start.WithBackend

/**
 * With a newer release in the client config, the main screen asks once whether to update; "Update"
 * opens the app's store page.
 */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest : WithBackend() {

    @Test
    fun newerReleaseAsksToUpdateAndOpensTheStore() {
        val app = RuntimeEnvironment.getApplication()
        val store = ComponentName("store", "store.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataScheme("market") })
        // Written under the backend lock. With 3 here, the main screen is expected to offer an
        // update.
        synchronized(backend.state.lock) { backend.state.androidVersion = 3 }
        // A fresh start of the app: no update check has run yet.
        UpdateCheckPresenter.lastCheckTime = 0
        val main = AppRun.signIn(Account(backend, "Gina", avatar = false).apply { confirmEmail() })
        assertTrue(main is MainActivity)

        // The dialog is awaited rather than checked right after sign-in, because it can show after
        // the screen itself.
        AppRun.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Update available", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertEquals("A new version of MagicMirror is available.", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        AppRun.settle()
        assertEquals("https://play.google.com/store/apps/details?id=love.magicmirror", shadowOf(app).nextStartedActivity.dataString)
    }
}
