/*
 * Opens the login screen through a destination whose single intent comes from
 * LoginActivity.createIntent with 2.
 */
package app.navigation2

import app.screen.authentication.LoginActivity

object LoginDestinationTwo : Destination.ConfigurableDestination({ LoginActivity.createIntent(it, 2) })
