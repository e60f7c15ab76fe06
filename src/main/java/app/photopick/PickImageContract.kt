/*
 * Builds an intent to choose one JPEG image by the pick method chosen at construction, then reads
 * the chosen Uri back from the result. The contract takes no key and no input, and the permission
 * list passed to the base contract depends on the SDK level. For the document method, parseResult
 * also tries to keep read access to the Uri across restarts and drops the selection if the
 * provider refuses. A failure, a cancel or an empty result all come back as null.
 */
package app.photopick

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultCaller
import androidx.appcompat.app.AppCompatActivity
import app.contract.BaseContract
import app.logging.Logger

internal class PickImageContract(
    private val context: Context,
    caller: ActivityResultCaller,
    private val logger: Logger,
    private val method: PickMethod = PickMethod.GetContentMethod,
    callback: () -> Unit
) : BaseContract<Nothing?, Nothing?, Uri?>(
    context,
    caller,
    logger,
    null,
    callback,
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE) else
        // Nothing to request from API 29 on.
        listOf()
) {
    // How the photo is picked.
    sealed interface PickMethod {
        object GetContentMethod: PickMethod
        object OpenDocumentMethod: PickMethod
        object PickMediaMethod: PickMethod
    }

    override fun createIntent(context: Context, key: Nothing?, input: Nothing?): Intent {
        logger.verbose("Launching gallery to select a photo (method ${method::class.java.simpleName}).")
        // The when is exhaustive over the sealed interface, so adding a method object fails to
        // compile until it gets a branch here.
        return when (method) {
            PickMethod.GetContentMethod -> {
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/jpeg"
                }
            }
            PickMethod.OpenDocumentMethod -> {
                Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "image/jpeg"
                }
            }
            PickMethod.PickMediaMethod -> {
                // The collection Uri set as data limits the picker to images in external storage.
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .apply {
                        // Setting the type alone would clear the collection set as the data.
                        setDataAndType(data, "image/jpeg")
                    }
            }
        }
    }

    override fun parseResult(key: Nothing?, resultCode: Int, intent: Intent?): Uri? {
        return if (resultCode == AppCompatActivity.RESULT_OK) {
            // also returns the Uri itself, so the elvis below runs only when the intent or its
            // data is null.
            intent?.data?.also {
                logger.verbose("Photo selected: $it (method: ${method::class.java.simpleName})")
                if (method == PickMethod.OpenDocumentMethod) {
                    // Keep access to the picked document.
                    try {
                        // Only read is requested, as at launch. If the provider refuses, the
                        // SecurityException path discards the selection.
                        context.contentResolver.takePersistableUriPermission(
                            it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    } catch (e: SecurityException) {
                        logger.warn("Error while getting selected photo. ${e.javaClass.simpleName}: ${e.message}")
                        // The labeled return leaves parseResult itself, not just the also block,
                        // so the Uri is not returned.
                        return@parseResult null
                    }
                }
            } ?: run {
                logger.verbose("No photo was selected (method: ${method::class.java.simpleName})")
                null
            }
        } else {
            logger.verbose("Photo selection canceled.")
            null
        }
    }
}
