/*
 * Shows a one-choice dialog built from a map of keys to labels. Each entry gets its own row,
 * inflated from selector_dialog_item into the selector container. An entry may also have a start
 * icon, looked up in iconResIds by the same key. A tap on a row goes to an ItemClickListener that
 * holds this fragment and that row's key. The companion's show packs the arguments with withArgs
 * and calls showIfAbsent on the fragment's parentFragmentManager.
 */
package app.dialog2

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.dialog.BaseDialog
import java.io.Serializable

@Suppress("SameParameterValue")
class SelectorDialogFragment<F : Fragment, T : Any> : BaseDialog<SelectorDialogFragment.SelectorArgs<F, T>>() {

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(attachedContext, love.magicmirror.R.style.Dialog).apply {
            args.title?.also { setTitle(it) }
            // message is used only as the text of the negative button, not as body text, and its
            // null listener means the button just closes the dialog.
            args.message?.also { setNegativeButton(it, null) }
            LayoutInflater.from(attachedContext).run {
                inflate(
                    love.magicmirror.R.layout.selector_dialog,
                    null,
                    false,
                ).run {
                    val parent = findViewById<ViewGroup>(love.magicmirror.R.id.selector)
                    // Rows follow the map's iteration order, and a null map gives an empty list.
                    args.items?.entries?.forEach { (key, value) ->
                        val titleText = when (value) {
                            is Int -> attachedContext.getString(value)
                            else -> value.toString()
                        }
                        val icon = args.iconResIds?.get(key)
                        (inflate(
                            love.magicmirror.R.layout.selector_dialog_item,
                            parent,
                            false,
                        ) as TextView).apply {
                            // The row is inflated without attaching it to the parent, so it has to
                            // be added by hand.
                            parent.addView(this)
                            text = titleText
                            icon?.also {
                                // Only the start side gets a drawable, and 0 leaves the other
                                // three sides empty.
                                setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0)
                            }
                        }.setOnClickListener(ItemClickListener(this@SelectorDialogFragment, key))
                    }
                    // The inflated layout, with all its rows, becomes the dialog's content view.
                    setView(this)
                }
            }
        }.create()
    }

    companion object {
        const val DEFAULT_SELECTION = 0

        fun <F : Fragment, T : Any> show(
            fragment: F,
            title: CharSequence?,
            items: Map<T, *>?,
            iconResIds: Map<T, Int>?,
            message: CharSequence?,
            callback: F.(T) -> Unit,
        ) {
            SelectorDialogFragment<F, T>().apply {
                withArgs(SelectorArgs(
                    fragmentClass = fragment.javaClass,
                    title = title,
                    items = items,
                    iconResIds = iconResIds,
                    message = message,
                    callback = callback,
                ))
            }.showIfAbsent(fragment.parentFragmentManager)
        }
    }

    class SelectorArgs<F : Fragment, T>(
        val fragmentClass: Class<F>,
        val title: CharSequence?,
        val items: Map<T, *>?,
        val iconResIds: Map<T, Int>?,
        val message: CharSequence?,
        val callback: F.(T) -> Unit,
    ) : Serializable
}
