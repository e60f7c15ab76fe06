/*
 * Maps a ProfileViewHeaderFragment to its own requestAccessDialog builder, the input dialog that
 * carries a Triple of strings.
 */
package app.features

import app.dialog.InputBuilder

object RequestAccessDialogAccessor : (ProfileViewHeaderFragment) -> InputBuilder<ProfileViewHeaderFragment, Triple<String, String, String>> {
    override fun invoke(p1: ProfileViewHeaderFragment) = p1.requestAccessDialog
}
