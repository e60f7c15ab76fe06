package app.session

import android.content.Context
import app.di2.AppComponent
import app.navigation2.LoginDestinationOne

/**
 * Restarts the application by clearing the framework registry and
 * launching the login destination again.
 */
class RestartAppAction( private val context: Context) : Function0<Unit> {

    override fun invoke() {
        // Clears the registry before launching login, so the new screen starts without the old
        // components.
        AppComponent.framework.registry.clear()
        LoginDestinationOne.launch(context)
    }
}
