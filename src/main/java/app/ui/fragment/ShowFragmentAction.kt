/*
 * Callable that, when invoked, puts a newly provided fragment into a container through the host
 * activity's fragment manager. It can first empty the back stack. It then optionally records the
 * step on the back stack, applies custom animations, and either replaces or adds the fragment
 * before committing.
 */
package app.ui.fragment

import androidx.fragment.app.Fragment

class ShowFragmentAction(
    private val containerId: Int,
    private val fragmentProvider: () -> Fragment,
    private val host: BaseFragment<*>,
    private val clearBackStack: Boolean,
    private val addToBackStack: Boolean,
    private val enterAnim: Int,
    private val exitAnim: Int,
    private val popEnterAnim: Int,
    private val popExitAnim: Int,
    private val replace: Boolean
) : () -> Unit {
    override fun invoke() {
        // Throws IllegalStateException when no container id was given, such as the default
        // transitionId of 0.
        check(containerId != 0)

        val fragment = fragmentProvider.invoke()
        host.activity?.supportFragmentManager?.let { manager ->
            if (clearBackStack) {
                while (manager.backStackEntryCount != 0) {
                    manager.popBackStackImmediate()
                }
            }
            manager.beginTransaction().apply {
                if (addToBackStack) {
                    addToBackStack(fragment::class.java.name)
                }
                if (enterAnim != 0 || exitAnim != 0 || popEnterAnim != 0 || popExitAnim != 0) {
                    setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                }
                if (replace) {
                    replace(containerId, fragment)
                } else {
                    add(containerId, fragment)
                }
            }.commit()
        }
    }
}
