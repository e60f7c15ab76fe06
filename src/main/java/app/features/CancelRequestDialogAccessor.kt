/*
 * Maps a ProfileViewHeaderFragment to its own cancelRequestDialog builder, the input dialog whose
 * value is a Triple of three strings.
 */
package app.features

import app.dialog.InputBuilder

object CancelRequestDialogAccessor : (ProfileViewHeaderFragment) -> InputBuilder<ProfileViewHeaderFragment, Triple<String, String, String>> {
    override fun invoke(p1: ProfileViewHeaderFragment) = p1.cancelRequestDialog
}
