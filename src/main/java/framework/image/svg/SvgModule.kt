package framework.image.svg

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import imagemodule.RegistryModule
import java.io.InputStream
import svg.SvgDrawableTranscoder
import svg.SvgStreamDecoder
import vector.SvgDocument

class SvgModule : RegistryModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Registers the transcoder that turns a parsed SvgDocument into a PictureDrawable for
        // display.
        registry.h(SvgDocument::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
        // Appends the decoder so raw InputStreams can be parsed into SvgDocument before
        // transcoding.
        registry.d("legacy_append", InputStream::class.java, SvgDocument::class.java, SvgStreamDecoder())
    }
}
