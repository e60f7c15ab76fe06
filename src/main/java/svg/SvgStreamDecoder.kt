/*
 * Parses an SVG from a stream for Glide and sizes the document to the size requested. A parse
 * error is rethrown as an IOException, and handles accepts every stream.
 */
package svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgStreamDecoder : ResourceDecoder<InputStream, SVG> {
    @Throws(IOException::class)
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        return try {
            val svg: SVG = SVG.getFromInputStream(source)
            // Int.MIN_VALUE is Glide's original-size marker, so that dimension keeps the file's
            // own size. For example, width 300 with height MIN_VALUE sets only the document width,
            // to 300.
            if (width != Int.MIN_VALUE) {
                svg.setDocumentWidth(width.toFloat())
            }
            if (height != Int.MIN_VALUE) {
                svg.setDocumentHeight(height.toFloat())
            }
            SimpleResource(svg)
        } catch (e: SVGParseException) {
            throw IOException("Cannot load SVG from stream", e)
        }
    }

    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
