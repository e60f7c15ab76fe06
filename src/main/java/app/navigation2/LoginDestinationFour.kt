/*
 * Opens the login screen through a destination whose single intent comes from
 * LoginActivity.createIntent with 4.
 */
package app.navigation2

import app.screen.authentication.LoginActivity

object LoginDestinationFour : Destination.ConfigurableDestination({ LoginActivity.createIntent(it, 4) })
