// Stand-in for Android-Image-Cropper's `CropImageActivity` (not served): crops the source image to the requested aspect at once, without a crop screen.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import java.io.File
import java.io.IOException

/**
 * Takes CROP_IMAGE_EXTRA_SOURCE from CROP_IMAGE_EXTRA_BUNDLE, cuts the largest centred part of it
 * with the options' aspect, saves that as a JPEG in the cache folder and returns its Uri as
 * CROP_IMAGE_EXTRA_RESULT. An image that cannot be read gives result code 204, as the library's
 * error does.
 */
class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE")
        val source = bundle?.getParcelable<Uri>("CROP_IMAGE_EXTRA_SOURCE")
        val options = bundle?.getParcelable<CropImageOptions>("CROP_IMAGE_EXTRA_OPTIONS") ?: CropImageOptions()
        options.O?.let { title = it }
        val result = try {
            source?.let { crop(it, options.aspect) }
        } catch (e: IOException) {
            Log.w("CropImageActivity", "Cannot crop $source", e)
            null
        }
        if (result != null) {
            setResult(RESULT_OK, Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", d_2.a_2(result)))
        } else {
            setResult(RESULT_ERROR)
        }
        finish()
    }

    private fun crop(source: Uri, aspect: Pair<Int, Int>?): Uri? {
        val image = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) } ?: return null
        var width = image.width
        var height = image.height
        if (aspect != null) {
            // The widest window of that aspect that fits.
            if (width.toLong() * aspect.second > height.toLong() * aspect.first) {
                width = (height.toLong() * aspect.first / aspect.second).toInt()
            } else {
                height = (width.toLong() * aspect.second / aspect.first).toInt()
            }
        }
        // The window is always the centred one; the library lets the user move and resize it
        // first.
        val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
        val file = File(cacheDir, "cropped-${System.currentTimeMillis()}.jpg")
        file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    companion object {
        const val RESULT_ERROR = 204
    }
}
