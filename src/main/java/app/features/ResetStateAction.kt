/*
 * Ignores its Unit argument and calls the owner's onBack each time it is invoked.
 */
package app.features

class ResetStateAction(val owner: UserProfileViewModel) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        owner.onBack()
    }
}
