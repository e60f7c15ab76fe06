/*
 * Builds the launch intent for a cropping activity and turns its result back into a pair of the
 * caller's image ID and the cropped Uri. createIntent records the image ID under the contract key
 * in a map shared by every instance, and parseResult removes it again, so each launch must go
 * through createIntent before its result is parsed. Display settings given at construction are
 * resolved to pixels from dimension resources and copied into the crop options only when they are
 * set.
 */
package app.photopick

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultCaller
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import app.contract.BaseContract
import app.logging.Logger
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.theartofdev.edmodo.cropper.CropImageOptions
import com.theartofdev.edmodo.cropper.d_2
import java.util.Locale

internal class CropImageContract(
    private val context: Context,
    caller: ActivityResultCaller,
    private val logger: Logger,
    key: String = CropImageContract::class.java.name.lowercase(locale = Locale.ROOT),
    private val activityTitle: String? = null,
    @ColorInt
    private val menuIconColor: Int? = null,
    @DimenRes
    private val borderThickness: Int? = null,
    @DimenRes
    private val cornerLength: Int? = null,
    callback: () -> Unit
): BaseContract<String, CropImageContract.CropInput, Pair<String /* Image ID */, Uri?>>(
    context,
    caller,
    logger,
    key,
    callback,
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE) else
        // Nothing to request from API 29 on.
        listOf()
) {
    /**
     * Held in the companion, so pending IDs are shared by all instances and outlive any one of
     * them.
     */
    companion object {
        // Maps from contract key to the image ID that was passed.
        private val pendingImageIds = HashMap<String, String>()
    }

    class CropInput(
        val imageId: String,
        val inputUri: Uri,
        val aspectRatio: Pair<Int, Int>?
    )

    override fun createIntent(context: Context, key: String, input: CropInput): Intent {
        logger.verbose("Launching activity to crop image id: ${input.imageId}, photo: ${input.inputUri}")
        // Save ID as pending.
        pendingImageIds[key] = input.imageId
        val options = CropImageOptions()
        // Fixed 1:1 crop window.
        options.x = 1
        options.y = 1
        options.w = true
        input.aspectRatio?.let {
            options.K = it.first
            options.L = it.second
        }
        activityTitle?.let { options.O = it }
        menuIconColor?.let { options.g0 = it }
        borderThickness?.let {
            options.P = dpToPx(it)
        }
        cornerLength?.let {
            val value = dpToPx(it)
            options.E = value
            options.A = value
            options.G = dpToPx(it)
        }
        options.s = true
        options.a()
        /**
         * The source Uri and the options are nested in a bundle under CROP_IMAGE_EXTRA_BUNDLE
         * rather than set as top-level extras.
         */
        return Intent().apply {
            setClass(context, CropImageActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", input.inputUri)
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options)
            putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
        }
    }

    override fun parseResult(
        key: String,
        resultCode: Int,
        intent: Intent?
    ): Pair<String, Uri?> {
        // Lookup ID.
        val imageId = pendingImageIds.remove(key) ?: ""
        // The pending ID is removed before the result code is checked, so a cancel also clears it;
        // an unknown key yields an empty ID, and a missing intent or extra gives a null Uri.
        return if (resultCode == Activity.RESULT_OK) {
            val result = intent?.getParcelableExtra<d_2.a_2>("CROP_IMAGE_EXTRA_RESULT")
            logger.verbose("Photo crop result: ${result?.m}")
            Pair(imageId, result?.m)
        } else {
            logger.verbose("Photo crop canceled.")
            Pair(imageId, null)
        }
    }

    /**
     * Despite its name, this takes a dimension resource ID and returns getDimensionPixelSize,
     * which rounds to whole pixels.
     */
    private fun dpToPx(
        @DimenRes
        dp: Int
    ): Int {
        val px = context.resources.getDimensionPixelSize(dp)
        return px
    }
}
