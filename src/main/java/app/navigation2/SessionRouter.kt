/*
 * Starts the routing chain from the session: a user id leads to avatar checks, and no user id
 * leads to password reset handling.
 */
package app.navigation2

import app.account.AvatarState
import app.account.PasswordResetState
import app.navigation.BootstrapActivity
import datamodels.Session
import runtime.base.Lambda

internal class SessionRouter(private val activity: BootstrapActivity) : Lambda<Unit>(1), (Session) ->
Unit {

    override fun invoke(session: Session) {
        if(session.userId != null) {
            // The activity's state holder provides each state, here an AvatarState built with
            // false, and the matching router observes it.
            activity.framework.stateHolder.provide(AvatarState::class.java, AvatarState(false), true)
                .observe(AvatarStateRouter(activity))
            return
        }

        activity.framework.stateHolder.provide(PasswordResetState::class.java, PasswordResetState(), true)
            .observe(PasswordResetRouter(activity))
    }
}
