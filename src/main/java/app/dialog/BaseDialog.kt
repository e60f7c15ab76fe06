/*
 * Carries a dialog's typed arguments through the fragment arguments bundle under the key
 * "arguments". withArgs writes them, and onCreate reads them back into args, so withArgs must run
 * before the dialog is created. The context saved in onAttach is used by subclasses to build views
 * and by findFragment to find a resumed fragment to report to. The companion shows a dialog only
 * while the manager's state is not yet saved and no fragment of the same class holds equal
 * arguments.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.io.Serializable

abstract class BaseDialog<T : Any> : DialogFragment() {

    lateinit var args: T
    lateinit var attachedContext: Context

    /**
     * Same as [args].
     */
    val dialogArgs: T
        get() = args

    override fun onAttach(context: Context) {
        attachedContext = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("UNCHECKED_CAST")
        args = arguments?.getSerializable("arguments") as T
    }

    @Suppress("UNCHECKED_CAST")
    fun <F : Fragment> findFragment(type: Class<F>): F? {
        // Returns null when the context is not a FragmentActivity or when no fragment of the type
        // is both added and resumed.
        return (attachedContext as? FragmentActivity)
            ?.supportFragmentManager
            ?.fragments
            ?.filter { type.isInstance(it) }
            ?.firstOrNull { it.isAdded && it.isResumed } as F?
    }

    fun withArgs(args: T): BaseDialog<T> {
        arguments = (arguments ?: Bundle()).apply {
            putSerializable("arguments", args as Serializable)
        }
        return this
    }

    /**
     * Shows this dialog on the manager unless an equal one is already there; see the companion.
     */
    fun showIfAbsent(fragmentManager: FragmentManager) = BaseDialogCompanion.showIfAbsent(this, fragmentManager)

    companion object BaseDialogCompanion {

        fun showIfAbsent(
            dialog: BaseDialog<*>,
            fragmentManager: FragmentManager,
            onShown: (() -> Unit)? = null,
        ) {
            // After state is saved, showing is skipped silently and onShown is not called.
            if (!fragmentManager.isStateSaved) {
                val existing = fragmentManager.fragments.any { fragment ->
                    fragment::class.java == dialog::class.java &&
                        fragment.arguments?.getSerializable("arguments") == dialog.arguments?.getSerializable("arguments")
                }
                if (!existing) {
                    dialog.show(fragmentManager, dialog::class.java.name)
                    onShown?.invoke()
                }
            }
        }
    }
}
