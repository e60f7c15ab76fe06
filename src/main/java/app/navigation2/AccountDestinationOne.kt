/*
 * Opens the account screen through a launchable destination whose single intent comes from
 * AccountActivity.createIntent with 1.
 */
package app.navigation2

import app.screen.myprofile.settings.account.AccountActivity

object AccountDestinationOne : Destination.ConfigurableDestination({ AccountActivity.createIntent(it, 1) })
