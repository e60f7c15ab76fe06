/*
 * Shows an alert with an inflated input view. It is built from the same DialogParams as the
 * confirm dialog, plus InputParams for the layout, the view binder and the starting text.
 * onCreateDialog inflates the layout, lets the initializer bind it to a text value and seeds that
 * value with initialInput. Each button tap or cancel passes the current text and the outcome to
 * onResult on a resumed fragment of the caller's class, then dismisses.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.binding.MutableValue
import java.io.Serializable

class InputDialog<F : Fragment> : BaseDialog<InputDialog.InputArgs<F>>() {

    /**
     * Set only in onCreateDialog, so notifyResult relies on the dialog having been built.
     */
    lateinit var input: MutableValue<String>

    /**
     * With no resumed fragment of that class, or no onResult, the text is dropped and the dialog
     * still closes.
     */
    fun notifyResult(result: Boolean) {
        findFragment(args.params.fragmentClass)?.let {
            args.onResult?.let { action ->
                action(it, input.value, result)
            }
        }
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        notifyResult(false)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(attachedContext, args.params.requestCode)

        args.params.titleProvider?.let { provider ->
            provider(attachedContext)?.let { builder.setTitle(it) }
        }

        args.params.messageProvider?.let { provider ->
            provider(attachedContext)?.let { builder.setMessage(it) }
        }

        args.params.positiveProvider?.let { provider ->
            provider(attachedContext)?.let {
                builder.setPositiveButton(it) { _, _ -> notifyResult(true) }
            }
        }

        args.params.negativeProvider?.let { provider ->
            provider(attachedContext)?.let {
                builder.setNegativeButton(it) { _, _ -> notifyResult(false) }
            }
        }

        builder.setView(
            LayoutInflater.from(attachedContext)
                .inflate(
                    args.inputParams.layoutId,
                    null,
                    false
                )
                .also {
                    // The value is set after the initializer returns, so initialInput overrides
                    // any value the initializer gave it.
                    input = args.inputParams.initializer(it).also { input ->
                        input.value = args.inputParams.initialInput
                    }
                }
        )

        return builder.create()
    }

    class InputArgs<F : Fragment>(
        val params: DialogParams<F>,
        val inputParams: InputParams,
        val onResult: ((fragment: F, input: String, result: Boolean) -> Unit)?,
    ) : Serializable

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
