package app.navigation

import android.content.Context

import app.di2.AppComponent
import app.navigation2.LoginDestinationOne as LoginDestination

/** Clears saved application data and returns to the login screen. */
class ClearCacheAction(val context: Context) : () -> Unit {
    override fun invoke() {
        AppComponent.framework.run {
            // Storage is cleared before the login screen launches, so login never sees stale data.
            storage.clear()
            LoginDestination.instance.launch(context)
        }
    }
}
