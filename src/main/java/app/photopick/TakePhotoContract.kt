/*
 * Launches the camera app to write a photo to a Uri the caller supplies, and reports that Uri back
 * on success. The output Uri is kept per key in a companion map between createIntent and
 * parseResult, because the result intent is never read.
 */
package app.photopick

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultCaller
import app.contract.BaseContract
import app.logging.Logger
import java.util.Locale

internal class TakePhotoContract(
    context: Context,
    caller: ActivityResultCaller,
    private val logger: Logger,
    key: String = TakePhotoContract::class.java.name.lowercase(locale = Locale.ROOT),
    callback: () -> Unit
) : BaseContract<String, Uri, Uri?>(
    context,
    caller,
    logger,
    key,
    callback,
    listOf(Manifest.permission.CAMERA)
) {
    companion object {
        private val pendingOutputUris = HashMap<String, Uri>()
    }

    override fun createIntent(context: Context, key: String, input: Uri): Intent {
        // A second launch under the same key replaces the earlier Uri.
        pendingOutputUris[key] = input
        // The camera app writes the photo to the given URI.
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).also {
            it.putExtra(MediaStore.EXTRA_OUTPUT, input)
        }
    }

    override fun parseResult(
        key: String,
        resultCode: Int,
        intent: Intent?
    ): Uri? {
        // Removed even on cancel; an unknown key yields null even when the result is OK.
        val outputUri = pendingOutputUris.remove(key)
        return if (resultCode == Activity.RESULT_OK) {
            logger.verbose("Photo taken as: $outputUri")
            outputUri
        } else {
            logger.verbose("Photo taking canceled.")
            null
        }
    }
}
