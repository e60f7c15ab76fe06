/*
 * Once the view exists, this fragment looks up the avatar, username, display name, QR code and
 * link text views in public_link_fragment. It wraps each view in its binding and passes all five,
 * with viewModel as the bridge, to a PublicLinkBinder. The binder is registered with
 * addDestroyable, and it fills the bindings from profile data.
 */
package app.publiclink

import android.os.Bundle
import android.view.View
import app.image.ImageViewBinding
import app.image.QrCodeBinding
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment

internal open class PublicLinkFragment
    : BaseFragment<Any>(love.magicmirror.R.layout.public_link_fragment) {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        with(view) {
            // viewModel is passed as the bridge, and PublicLinkBinder casts it to BaseBridge. The
            // avatar corner radius is read from a dimension as whole pixels. The QR code gets its
            // light, dark and background colours as resource IDs, together with the view model's
            // logger.
            addDestroyable(PublicLinkBinder(
                interactor = viewModel,
                avatar = ImageViewBinding(
                    imageView = findViewById(love.magicmirror.R.id.avatar),
                    imageLoader = framework.imageLoader,
                    cornerRadius = resources.getDimensionPixelSize(love.magicmirror.R.dimen.public_link_photo_corners),
                ),
                username = TextViewBinding(
                    findViewById(love.magicmirror.R.id.username),
                ),
                displayName = TextViewBinding(
                    findViewById(love.magicmirror.R.id.display_name),
                ),
                qrCode = QrCodeBinding(
                    view = findViewById(love.magicmirror.R.id.qr_code),
                    lightColorResId = love.magicmirror.R.color.public_link_qr_light,
                    darkColorResId = love.magicmirror.R.color.public_link_qr_dark,
                    backgroundResId = love.magicmirror.R.color.public_link_background,
                    logger = viewModel.logger,
                ),
                linkText = TextViewBinding(
                    findViewById(love.magicmirror.R.id.link_text),
                ),
            ))
        }
    }
}
