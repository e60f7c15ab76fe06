/*
 * Opens a profile screen stacked over MainActivity. The user is identified either by a numeric id
 * or by a name. Both constructors build the same two-intent array and differ only in the extra
 * they set, so exactly one of "user_id" and "user_name" is present.
 */
package app.navigation2

import android.content.Intent
import app.screen.main.MainActivity
import app.screen.profile.ProfileViewActivity

class ProfileViewDestination : Destination.IntentArrayDestination {
    constructor(userId: Int): super({
        arrayOf(
            MainActivity.createIntent(it),
            Intent(it, ProfileViewActivity::class.java).apply {
                putExtra("user_id", userId)
            })
    })
    constructor(userName: String): super({
        arrayOf(
            MainActivity.createIntent(it),
            Intent(it, ProfileViewActivity::class.java).apply {
                putExtra("user_name", userName)
            })
    })
}
