/*
 * Builds a two-intent stack of MainActivity under the account screen created with 3, carrying the
 * email and a code that may be null. A pending intent restores both intents, while launch() starts
 * only the account intent.
 */
package app.navigation2

import app.screen.main.MainActivity
import app.screen.myprofile.settings.account.AccountActivity

class EmailCodeAccountDestination(email: String, code: String?) : Destination.IntentArrayDestination({
    arrayOf(
        MainActivity.createIntent(it),
        AccountActivity.createIntent(it, 3).apply {
            putExtra("email", email)
            putExtra("code", code)
        })
})
