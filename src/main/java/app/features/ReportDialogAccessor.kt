/*
 * Maps a ProfileViewOverlayFragment to its own reportDialog builder, read from the instance passed
 * in.
 */
package app.features

import app.dialog.DialogBuilder

object ReportDialogAccessor : (ProfileViewOverlayFragment) -> DialogBuilder<ProfileViewOverlayFragment> {
    override fun invoke(p1: ProfileViewOverlayFragment) = p1.reportDialog
}
