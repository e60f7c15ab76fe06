/*
 * Maps a ProfileViewOverlayFragment to its own unblockDialog builder, read from the instance
 * passed in.
 */
package app.features

import app.dialog.DialogBuilder

object UnblockDialogAccessor : (ProfileViewOverlayFragment) -> DialogBuilder<ProfileViewOverlayFragment> {
    override fun invoke(p1: ProfileViewOverlayFragment) = p1.unblockDialog
}
