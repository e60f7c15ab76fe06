/*
 * Shows a user profile as a header, an overlay and a content fragment, each in its own container,
 * for a user picked from the intent by id or by name. By id, it observes the cached user entry.
 * With cached data it shows the fragments at once and refreshes the cache from the API; without
 * it, the fragments wait until the fetched user is stored. By name, it fetches the user, caches it
 * and then shows the fragments. onCreate also sizes the collapsing app bar from the screen width
 * and an avatar ratio held in the companion object.
 */
package app.screen.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.components.ui.ActionBarComponent
import base.CallHost
import app.binding.MutableValue
import app.hint.HintManager
import love.magicmirror.R
import app.features.ProfileCallbackAdapter
import app.features.ProfileViewHeaderFragment as ProfileHeaderFragment
import app.features.ProfileViewOverlayFragment as ProfileOverlayFragment
import app.features.ProfileViewFragment
import setup.ActivitySetup
import app.state2.StateHolder
import app.host.ActivityBridge

class ProfileViewActivity: CallHost(R.layout.activity_collapsing_scroll), HintManager.HintManagerOwner {

    override fun usesActionBar(): Boolean {
        ActionBarHelper.enable()
        return true
    }

    /**
     * Built from this activity and bridge; in this class it is used only for its system report and
     * its logger.
     */
    val header = ActivityBridge(this, bridge)

    override fun getManager() = presenter

    /**
     * Returned by getManager, which is how this activity serves as a HintManagerOwner.
     */
    val presenter = HintManager(this, bridge)

    var usernameState: MutableValue<String?> = StateHolder(null)

    fun handleIntent(intent: Intent?, replace: Boolean) {
        // A missing extra and an id of 0 both count as no id, and only then is the username tried.
        val userId = intent?.getIntExtra("user_id", 0) ?: 0
        val username = intent?.getStringExtra("user_name")
        when {
            userId != 0 -> {
                // When the flag is true, the fragments are shown immediately and the fetched user
                // only refreshes the cache. When it is false, the fragments are shown through
                // ProfileUserLoader once the fetched user has been stored.
                val load: (Boolean) -> Unit = { hasCache ->
                    if (hasCache) {
                        loadProfileFragments(this, userId, replace)
                        bridge.api.users().get(userId)
                            .onSuccess(UserDataConsumer(this, userId))
                            .execute()
                    } else {
                        bridge.api.users().get(userId)
                            .onSuccess(ProfileUserLoader(this, userId, replace))
                            .execute()
                    }
                }

                // If the cache gives no handle for this id, load runs at once with false, as
                // though nothing were cached.
                bridge.cache.users().entry(userId).handle()?.apply {
                    observe(ProfileCallbackAdapter(load))
                } ?: run {
                    load(false)
                }
            }
            username != null -> {
                // On success the user is cached first, and the fragments load only if the activity
                // is not finishing by the time the reply arrives. On error the message is logged
                // and the activity closes.
                bridge.api.users().getByName(username)
                    .onSuccess { user ->
                        bridge.cache.users().entry(user.userId).handle()?.setValue(user)
                        if (!isFinishing) {
                            loadProfileFragments(this, user.userId, replace)
                        }
                    }.onError { e ->
                        logger.error(e.message.orEmpty())
                        finish()
                    }.execute()
            }
            else -> {
                logger.error("No user id or username.")
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        components.add(ActionBarComponent(this))

        // Size the header from the screen width and the avatar dimension ratio
        header.systemReport.call()?.screen?.apply {
            // The ratio is parsed only while the companion field is null, and later instances
            // reuse the stored value.
            val ratio = avatarRatio ?: run {
                val rawRatio = getString(R.string.profile_view_avatar_dimension_ratio)
                // Accepts "W" or "W:H", where each part is digits with at most one decimal point
                // followed by exactly one digit. For example, "4:3" and "1.5" pass but "1.50" does
                // not, and any mismatch throws IllegalStateException.
                check("[0-9]*(\\.)?[0-9](:[0-9]*(\\.)?[0-9])?".toPattern().matcher(rawRatio).matches()) {
                    "Illegal avatar dimension ratio format: $rawRatio"
                }
                // With only one part the height defaults to 1. For example, "4:3" gives 4/3 ≈
                // 1.333 and "1.5" gives 1.5.
                val (ratioW, ratioH) = rawRatio.split(":").let {
                    (it.getOrNull(0)?.toFloatOrNull() ?: 1f) to (it.getOrNull(1)?.toFloatOrNull() ?: 1f)
                }
                ratioW / ratioH
            }.also { avatarRatio = it }

            // Apply to header
            val finalRatio = if (isLandscape != (ratio >= 1)) 1 / ratio else ratio
            findViewById<View>(R.id.appbar).let { appbar ->
                appbar.layoutParams = appbar.layoutParams.also { params ->
                    params.height = (widthPixels * finalRatio).toInt()
                }
            }
        } ?: header.logger.error("Could not get system report.")

        if (savedInstanceState == null) {
            handleIntent(intent, false)
            ActivitySetup.setUp(this, true)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent, true)
    }

    companion object {
        /**
         * Shared by every instance in the process and null until the first onCreate that gets a
         * screen from the system report.
         */
        @JvmField
        var avatarRatio: Float? = null

        @JvmStatic
        fun loadProfileFragments(activity: ProfileViewActivity, userId: Int, replace: Boolean) {
            activity.show(ProfileHeaderFragment().apply { args = userId }, replace, containerId = R.id.header_container)
            activity.show(ProfileOverlayFragment().apply { args = userId }, replace, containerId = R.id.header_overlay_container)
            activity.show(ProfileViewFragment().apply { args = userId }, replace, containerId = R.id.content_container)
        }
    }
}
