/*
 * Opens the main screen through MainActivity.buildIntent, passing it the value 4.
 */
package app.navigation2

import app.screen.main.MainActivity

object MainFlagRoute : Destination.ConfigurableDestination({
    MainActivity.buildIntent(it, 4)
})
