/*
 * Returns a ProfileFragment's logoutDialog builder, which is given to that builder's constructor.
 */
package app.profile

import app.dialog.DialogBuilder

internal object LogoutDialogAccessor : (ProfileFragment) -> DialogBuilder<*> {
    override operator fun invoke(target: ProfileFragment) = target.logoutDialog
}
