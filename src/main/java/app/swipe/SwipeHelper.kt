/*
 * One class with three roles chosen by constructor: a context holder caching a system Vibrator, a
 * background that renders an inflated layout into a bitmap sized to the row, and a Retrofit
 * converter reading a response with a Gson TypeAdapter. source and cache are untyped, so each
 * method casts them and only works on an instance from the matching constructor; any other one
 * throws ClassCastException.
 */
package app.swipe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import retrofit2.Converter
import okhttp3.ResponseBody
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.Reader
import java.nio.charset.Charset

class SwipeHelper : Converter<ResponseBody, Any?> {
  // Context, inflated view or JSON config, depending on the constructor used.
  val source: Any

  // Vibrator, cached bitmap or JSON adapter, depending on the constructor used.
  var cache: Any? = null

  constructor(context: Context) {
    source = context
    cache = createVibrator()
  }

  constructor(context: Context, layoutId: Int) {
    val inflater = LayoutInflater.from(context)
    // Inflated without a parent, so its size comes only from the exact measure specs used when
    // drawing.
    source = inflater.inflate(layoutId, null)
  }

  constructor(context: Gson, adapter: TypeAdapter<*>) {
    source = context
    cache = adapter
  }

  fun drawCachedBitmap(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int, paint: Paint) {
    val width = right - left
    val height = bottom - top
    if (width > 0 && height > 0) {
      var bitmap = cache as Bitmap?
      if (bitmap != null && (bitmap.width != width || bitmap.height != height)) {
        bitmap.recycle()
        bitmap = null
      }
      if (bitmap == null) {
        check(width > 0 && height > 0)
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val view = source as View
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, width, height)
        // The view is drawn once; later frames reuse the bitmap until the size changes or the
        // owner recycles it.
        view.draw(Canvas(bitmap))
      }
      cache = bitmap
    }

    // With a non-positive size an existing bitmap is still drawn; with none, nothing is drawn.
    val bitmap = cache as Bitmap? ?: return
    val dstRect = Rect(left, top, right, bottom)
    canvas.drawBitmap(bitmap, null, dstRect, paint)
  }

  fun createVibrator(): Vibrator {
    // API 31 added VibratorManager; earlier versions fetch the vibrator service directly.
    if (Build.VERSION.SDK_INT >= 31) {
      val context = source as Context
      val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
      return (manager as VibratorManager).defaultVibrator
    }
    return (source as Context).getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
  }

  override fun convert(value: ResponseBody): Any? {
    val gson: Gson = source as Gson
    val charStream: Reader = value.charStream()
    val jsonReader: JsonReader = gson.newJsonReader(charStream)
    return try {
      val adapter: TypeAdapter<*> = cache as TypeAdapter<*>
      val result: Any? = adapter.read(jsonReader)
      // Content left after the first value makes the parse fail instead of returning a partial
      // result.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw JsonIOException("JSON document was not fully consumed.")
      }
      result
    } finally {
      // The body is closed whether parsing succeeds or throws.
      value.close()
    }
  }
}
