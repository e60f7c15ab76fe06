/*
 * Builds the height editor screen. It clips the illustration accent to a circle, wraps the value
 * text, the increase and decrease buttons and the unit toggle in bindings, and hands them all to a
 * HeightViewModel registered through addDestroyable.
 */
package app.height

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.profile.edit.PropertyEditorFragment
import app.textfield.TextViewBinding
import app.ui.toggle.CheckedButtonValue
import app.ui.widget2.CircleOutlineProvider
import love.magicmirror.R
import ui.binding.TouchRepeatSource

class HeightFragment : PropertyEditorFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val illustrationAccent = view.findViewById<ImageView>(R.id.height_illustration_accent)
        // The same outline provider that clips the accent is passed below as the view model's
        // progress holder, so it receives the height progress values.
        val outline = CircleOutlineProvider(illustrationAccent)
        illustrationAccent.apply {
            outlineProvider = outline
            clipToOutline = true
        }
        val valueView = TextViewBinding(view.findViewById(R.id.height_value))
        val increase = TouchRepeatSource(view.findViewById(R.id.increase))
        val decrease = TouchRepeatSource(view.findViewById(R.id.decrease))
        val units = CheckedButtonValue(
            view.findViewById(R.id.unit_switch),
            R.id.toggle_imperial,
            R.id.toggle_metric
        )

        // createErrorSink(view) and viewModel come from PropertyEditorFragment; the error sink
        // receives failures of the height save made in HeightViewModel.onDestroyed.
        addDestroyable(
            HeightViewModel(
                createErrorSink(view),
                viewModel,
                outline,
                valueView,
                increase,
                decrease,
                units
            )
        )
    }
}
