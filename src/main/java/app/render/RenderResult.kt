/*
 * Pairs a nullable rendered bitmap with the kind of render that produced it.
 */
package app.render

import android.graphics.Bitmap
import java.io.File

class RenderResult constructor(
    @JvmField val bitmap: Bitmap?,
    file: File?,
    @JvmField val type: RenderType
) {
    enum class RenderType {
        Still, GIF, Blend
    }
}
