/*
 * Registers SVG support with Glide: a decoder turns an InputStream into a parsed SVG document, and
 * a transcoder turns that document into a PictureDrawable.
 */
package framework.image.svg

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.LibraryGlideModule as RegistryModule
import java.io.InputStream
import svg.SvgDrawableTranscoder
import svg.SvgStreamDecoder
import com.caverock.androidsvg.SVG as SvgDocument

class SvgModule : RegistryModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(SvgDocument::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
        // append places this decoder after any InputStream decoders already registered in the
        // legacy_append bucket, so those are tried first.
        registry.append("legacy_append", InputStream::class.java, SvgDocument::class.java, SvgStreamDecoder())
    }
}
