package app.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicInteger

/**
 * One runtime permission, asked for on behalf of an activity or fragment. A permission already
 * held is answered at once; otherwise the system asks the user.
 */
class RuntimePermission(
    private val context: Context,
    private val caller: ActivityResultCaller,
    val name: String
) {

    /**
     * Same value as name.
     */
    fun permissionName(): String = name

    /**
     * The callback gets true when the permission is granted. The request is registered only for
     * its own answer, so it may be made at any point of the caller's life.
     */
    fun request(callback: (Boolean) -> Unit) {
        // A permission already held never reaches the system dialog or a registry.
        if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
            callback(true)
            return
        }
        val registry = registry()
        // Without a registry there is nothing to ask through, so the answer is no.
        if (registry == null) {
            callback(false)
            return
        }
        // The launcher is declared first so that its own callback can unregister it.
        var launcher: ActivityResultLauncher<String>? = null
        // The counter makes each key unique, so two requests for the same permission at once get
        // separate registrations and separate answers.
        launcher = registry.register(
            "permission.$name.${requests.incrementAndGet()}",
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            launcher?.unregister()
            callback(granted)
        }
        launcher.launch(name)
    }

    /**
     * Same as request.
     */
    fun ask(callback: (Boolean) -> Unit) = request(callback)

    /**
     * A fragment not attached to an activity has no registry; any other caller falls back to the
     * context.
     */
    private fun registry(): ActivityResultRegistry? = when (caller) {
        is ComponentActivity -> caller.activityResultRegistry
        is Fragment -> caller.activity?.activityResultRegistry
        else -> (context as? ComponentActivity)?.activityResultRegistry
    }

    override fun toString(): String = name

    companion object {
        private val requests = AtomicInteger()
    }
}
