package app.image

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import app.binding.ValueHolder
import app.logging.Logger
import app.qr.settings.QrConfig
import com.google.zxing.WriterException
import com.google.zxing.qrcode.encoder.Encoder

/**
 * Shows the text held in value as a QR code, dark modules on light ones, within a margin of the
 * background colour; a null value, or a text too long for a code, clears the view.
 */
class QrCodeBinding(
    val view: ImageView,
    private val lightColorResId: Int,
    private val darkColorResId: Int,
    private val backgroundResId: Int,
    private val logger: Logger,
    private val config: QrConfig = QrConfig(),
) : ValueHolder<String?> {

    override var value: String? = null
        set(value) {
            field = value
            view.setImageBitmap(value?.let(::render))
        }

    private fun render(text: String): Bitmap? {
        // A text beyond what the code can hold throws WriterException; it is logged and the view
        // is cleared.
        val modules = try {
            Encoder.encode(text, config.errorLevel).matrix
        } catch (e: WriterException) {
            logger.warn("No QR code for the text: ${e.message}")
            return null
        }
        val resources = view.resources
        var dark = ResourcesCompat.getColor(resources, darkColorResId, null)
        var light = ResourcesCompat.getColor(resources, lightColorResId, null)
        if (config.inverted) {
            // This swaps the two colours, so inverted codes draw light modules on dark ones.
            dark = light.also { light = dark }
        }
        val background = ResourcesCompat.getColor(resources, backgroundResId, null)

        // Each module is a square of whole pixels, so the code fills at most size minus both
        // margins and is centred.
        val moduleSize = maxOf(1, (config.size - 2 * config.margin) / modules.width)
        // With size 200, margin 10 and width 25, moduleSize is 180 / 25 = 7 and offset is (200 -
        // 175) / 2 = 12.
        val offset = (config.size - moduleSize * modules.width) / 2
        // Pixels the code does not cover keep the background colour and form the margin.
        val pixels = IntArray(config.size * config.size) { background }
        for (y in 0 until modules.height) {
            for (x in 0 until modules.width) {
                // A module of 1 is dark and one of 0 is light.
                val color = if (modules[x, y].toInt() == 1) dark else light
                for (py in 0 until moduleSize) {
                    // The array is row-major: y picks the row and x the column within it.
                    val row = (offset + y * moduleSize + py) * config.size
                    for (px in 0 until moduleSize) {
                        pixels[row + offset + x * moduleSize + px] = color
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, config.size, config.size, Bitmap.Config.ARGB_8888)
    }
}
