/*
 * Shows a single photo: the fragment's string argument is handed to an image binding on the
 * layout's photo view.
 */
package app.album

import android.os.Bundle
import android.view.View
import app.ui.base.BaseFragment
import app.image.ImageViewBinding
import love.magicmirror.R

class PhotoViewerFragment: BaseFragment<String>(R.layout.photo_viewer_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ImageViewBinding(view.findViewById(R.id.photo), framework.imageLoader).value = args
    }
}
