/*
 * Opens the login screen with 1; finishCaller = true is passed on to both activity launcher paths.
 */
package app.navigation2

import app.screen.authentication.LoginActivity

object LoginDestinationOne : Destination.ConfigurableDestination(
    { LoginActivity.createIntent(it, 1) },
    finishCaller = true)
