package app.features

import app.profile3.User

/**
 * Tells the profile loader whether the cache already held the user: true with a cached user, false
 * without one.
 */
class ProfileCallbackAdapter(private val load: (Boolean) -> Unit) : (User?) -> Unit {

    override fun invoke(user: User?) {
        load(user != null)
    }
}
