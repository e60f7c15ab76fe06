package svg

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    /**
     * Turns the parsed SVG into a PictureDrawable by drawing it into a Picture.
     */
    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> {
        val image: SVG = toTranscode.get()
        // Uses the document size, else keeps the view box aspect ratio, else falls back to 512x512
        val picture = image.renderToPicture()
        return SimpleResource(
            PictureDrawable(picture)
        )
    }
}
