/*
 * Maps a ProfileViewOverlayFragment to its own blockDialog builder, so the builder is looked up on
 * the instance passed in.
 */
package app.features

import app.dialog.DialogBuilder

object BlockDialogAccessor : (ProfileViewOverlayFragment) -> DialogBuilder<ProfileViewOverlayFragment> {
    override fun invoke(p1: ProfileViewOverlayFragment) = p1.blockDialog
}
