/*
 * Ignores its Unit argument and calls the owner's onMessage each time it is invoked.
 */
package app.features

class ResetXStateAction(val owner: UserProfileViewModel) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        owner.onMessage()
    }
}
