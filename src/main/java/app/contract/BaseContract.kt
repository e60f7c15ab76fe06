package app.contract

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.binding.ValueSink
import app.logging.Logger

/**
 * Starts another activity for a result: accept(input) asks for the permissions first, then starts
 * the intent from createIntent; the result read by parseResult goes to every observer. The key
 * tells results of several contracts of one kind apart. Must be made while the caller is being
 * created, since results are registered with it.
 */
abstract class BaseContract<P, I, O>(
    private val context: Context,
    caller: ActivityResultCaller,
    private val logger: Logger,
    private val key: P,
    private val callback: () -> Unit = {},
    private val permissions: List<String> = emptyList()
) : ValueSink<I, O> {

    // Both are called with this contract's key, so one subclass can serve several keys.
    abstract fun createIntent(context: Context, key: P, input: I): Intent

    abstract fun parseResult(key: P, resultCode: Int, intent: Intent?): O

    private val observers = mutableListOf<(O) -> Unit>()

    /**
     * The input waiting for the permission answer.
     */
    private var pendingInput: (() -> Unit)? = null

    // The launchers are registered during construction, which the AndroidX result API allows only
    // before the caller is started.
    private val launcher: ActivityResultLauncher<I> = caller.registerForActivityResult(
        object : ActivityResultContract<I, O>() {
            override fun createIntent(context: Context, input: I): Intent =
                this@BaseContract.createIntent(context, key, input)

            override fun parseResult(resultCode: Int, intent: Intent?): O =
                this@BaseContract.parseResult(key, resultCode, intent)
        }
    ) { result ->
        observers.toList().forEach { it(result) }
    }

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = caller.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { answers ->
        val start = pendingInput
        // Cleared before the start runs, so a start that asks again does not reuse this input.
        pendingInput = null
        // Every asked permission must be granted; one denial is enough to drop the input.
        if (answers.values.all { it }) {
            start?.invoke()
        } else {
            logger.warn("Permissions denied: ${answers.filterValues { !it }.keys}")
            // Denial goes to callback, as a missing app does; observers get no result.
            callback()
        }
    }

    fun launch(input: I) {
        // Only the permissions not yet granted are asked for; none missing starts at once.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            start(input)
        } else {
            // A second launch before the answer replaces the waiting input, so only the last one
            // starts.
            pendingInput = { start(input) }
            permissionLauncher.launch(missing.toTypedArray())
        }
    }

    /**
     * No app to handle the intent counts as a failure.
     */
    private fun start(input: I) {
        try {
            launcher.launch(input)
        } catch (e: ActivityNotFoundException) {
            // Observers get no result for this launch.
            logger.logException(e)
            callback()
        }
    }

    override fun accept(o: I) = launch(o)

    override fun observe(update: (O) -> Unit): () -> Unit {
        observers.add(update)
        // Removes only this listener; the result handler walks a copy, so an observer may remove
        // itself there.
        return { observers.remove(update) }
    }
}
