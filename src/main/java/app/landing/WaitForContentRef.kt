/*
 * Function object that forwards each call to the presenter's waitForContent.
 */
package app.landing

class WaitForContentRef(private val owner: LandingPresenter) : () -> Unit {

    override fun invoke() = owner.waitForContent()
}
