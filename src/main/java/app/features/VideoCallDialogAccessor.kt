/*
 * Maps a ProfileViewOverlayFragment to its own videoCallDialog builder, read from the instance
 * passed in.
 */
package app.features

import app.dialog.DialogBuilder

object VideoCallDialogAccessor : (ProfileViewOverlayFragment) -> DialogBuilder<ProfileViewOverlayFragment> {
    override fun invoke(p1: ProfileViewOverlayFragment) = p1.videoCallDialog
}
