/*
 * Shows a yes/no alert whose texts and theme come from DialogParams, then reports the answer to a
 * fragment. The companion's show puts the caller's class, theme and text providers with the
 * callback into ConfirmArgs. It shows the dialog through BaseDialog.showIfAbsent on the caller's
 * parent manager. A button tap reports true or false, and cancelling reports false. Each report
 * looks up a resumed fragment of the caller's class before invoking the callback, then dismisses.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.io.Serializable

class ConfirmDialog<F : Fragment> : BaseDialog<ConfirmDialog.ConfirmArgs<F>>() {

    /**
     * The callback gets the fragment found at report time, not the one that opened the dialog. If
     * no fragment of that class is added and resumed, the callback is skipped but the dialog still
     * closes.
     */
    fun notifyResult(result: Boolean) {
        findFragment(args.params.fragmentClass)
            ?.let { fragment -> args.callback?.invoke(fragment, result) }
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        notifyResult(false)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requestCode is passed as the AlertDialog theme, matching its @StyleRes annotation.
        val builder = AlertDialog.Builder(attachedContext, args.params.requestCode)

        // A missing provider or a null text leaves that part out, so each button exists only when
        // its provider yields text.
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

        return builder.create()
    }

    class ConfirmArgs<F : Fragment>(
        val params: DialogParams<F>,
        val callback: ((fragment: F, value: Boolean) -> Unit)?,
    ) : Serializable

    companion object ConfirmDialogCompanion {

        fun <F : Fragment> show(
            fragment: F,
            @StyleRes requestCode: Int,
            titleProvider: ((Context) -> CharSequence?)? = null,
            messageProvider: ((Context) -> CharSequence?)? = null,
            positiveProvider: ((Context) -> CharSequence?)? = null,
            negativeProvider: ((Context) -> CharSequence?)? = null,
            cancelAction: (() -> Unit)? = null,
            callback: ((fragment: F, value: Boolean) -> Unit)? = null,
        ) {
            // A fragment that is not added gets no dialog and so no callback.
            if (fragment.isAdded) {
                ConfirmDialog<F>()
                    .withArgs(
                        ConfirmArgs<F>(
                            DialogParams<F>(
                                fragment.javaClass,
                                requestCode,
                                titleProvider,
                                messageProvider,
                                positiveProvider,
                                negativeProvider
                            ),
                            callback
                        )
                    )
                    .let { BaseDialog.showIfAbsent(it, fragment.parentFragmentManager) }
            }
        }
    }
}
