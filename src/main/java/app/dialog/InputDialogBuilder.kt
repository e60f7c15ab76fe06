/*
 * Shows a string input dialog for a value: accept requires a layout id and initializer, binds each
 * stored text provider to the value, and bundles them with the fragment's class and dialog id. The
 * result callback looks up a builder through selfReference on the fragment it is given and fires
 * that builder's listeners with the string and flag.
 */
package app.dialog

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.binding.MutableValue
import java.io.Serializable

open class InputDialogBuilder<F : Fragment> internal constructor(
        fragment: F, dialogId: Int,
        selfReference: ((F) -> InputBuilder<F, String>)?
) : InputBuilder<F, String>(fragment, dialogId, selfReference) {

    var layoutResId: Int? = null
    var layoutInitializer: ((View) -> MutableValue<String>)? = null

    override fun accept(value: String) {
        // Both layout fields must be set first; otherwise accept throws IllegalStateException
        // before any dialog is built.
        val layoutId = this.layoutResId ?: throw IllegalStateException("Layout resource id not set.")
        val layoutInitializer = this.layoutInitializer ?: throw IllegalStateException("Layout initializer not set.")

        val selfReference = this.selfReference
        val fragment = this.fragment
        val fragmentClass = fragment.javaClass
        val dialogId = this.dialogId

        val titleProvider = this.titleProvider
        @Suppress("UNCHECKED_CAST")
        val labelProvider: ((Context) -> CharSequence)? = if (titleProvider != null) {
            // Unchecked cast: the provider expects a String, and the value bound here is that
            // String.
            LabelAdapter(titleProvider as (Context, Serializable) -> CharSequence, value)
        } else null

        // Title feeds the label, positive text the hint, negative text the error, neutral text the
        // helper.
        val positiveTextProvider = this.positiveTextProvider
        @Suppress("UNCHECKED_CAST")
        val hintProvider: ((Context) -> CharSequence)? = if (positiveTextProvider != null) {
            HintAdapter(positiveTextProvider as (Context, Serializable) -> CharSequence, value)
        } else null

        val negativeTextProvider = this.negativeTextProvider
        @Suppress("UNCHECKED_CAST")
        val errorProvider: ((Context) -> CharSequence)? = if (negativeTextProvider != null) {
            ErrorAdapter(negativeTextProvider as (Context, Serializable) -> CharSequence, value)
        } else null

        val neutralTextProvider = this.neutralTextProvider
        @Suppress("UNCHECKED_CAST")
        val helperProvider: ((Context) -> CharSequence)? = if (neutralTextProvider != null) {
            HelperAdapter(neutralTextProvider as (Context, Serializable) -> CharSequence, value)
        } else null

        val dialogParams = DialogParams(fragmentClass, dialogId, labelProvider, hintProvider, errorProvider, helperProvider)
        val inputArgs = InputParams(layoutId, layoutInitializer, value)
        // Goes through selfReference rather than this builder; if it is null or returns null, the
        // result is dropped.
        val onResult = { f: F, bv2: String, bv1: Boolean ->
            selfReference?.let { ref ->
                ref(f)?.listeners?.fire(bv2, bv1)
            }
            Unit
        }

        BaseDialog.showIfAbsent(
                InputDialog<F>().apply { withArgs(InputDialog.InputArgs(dialogParams, inputArgs, onResult)) },
                fragment.parentFragmentManager)
    }
}
