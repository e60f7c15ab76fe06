/*
 * Callback that ignores its user value and reloads the three profile fragments for its stored user
 * id, unless the activity is already finishing.
 */
package app.screen.profile

import app.profile3.User

class ProfileReloader(
        val activity: ProfileViewActivity,
        val userId: Int,
        val replace: Boolean
    ) : Function1<User?, Unit> {

    override fun invoke(void: User?) {
        if (!activity.isFinishing) {
            ProfileViewActivity.loadProfileFragments(activity, userId, replace)
        }
    }
}
