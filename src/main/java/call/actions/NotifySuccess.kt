/*
 * Login success handler that ignores the response and reports true to the callback.
 */
package call.actions

import datamodels.LoginResponse

class NotifySuccess(val callback: (Boolean) -> Unit) : (LoginResponse) -> Unit {
    override fun invoke(it: LoginResponse) {
        callback(true)
    }
}
