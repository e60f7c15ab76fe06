/*
 * Builds the weight editor. It wires a scale pointer image, a value label, repeating plus and
 * minus buttons and an imperial/metric toggle into a WeightViewModel that is destroyed along with
 * the fragment. RotationValue turns the model's 0..1 progress fraction into a pointer rotation
 * between a start angle and an end angle.
 */
package app.weight

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.binding.ValueHolder
import app.profile.edit.PropertyEditorFragment
import app.textfield.TextViewBinding
import ui.binding.TouchRepeatSource
import app.ui.toggle.CheckedButtonValue
import love.magicmirror.R

class WeightScreen : PropertyEditorFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addDestroyable(WeightViewModel(
            errorHandler = createErrorSink(view),
            interactor = getViewModel(),
            progress = view.findViewById<ImageView>(R.id.scale_pointer).run {
                // Swings the pointer across -90..90 degrees around a pivot given in dp: progress 0
                // gives -90 degrees, 0.5 gives 0 and 1 gives 90.
                RotationValue(this, -90f, 90f, pivotX = 11f, pivotY = 18f)
            },
            unitLabel = TextViewBinding(view.findViewById<TextView>(R.id.weight_value)),
            increase = TouchRepeatSource(view.findViewById(R.id.increase)),
            decrease = TouchRepeatSource(view.findViewById(R.id.decrease)),
            unitSystem = CheckedButtonValue(view.findViewById(R.id.unit_switch),
                    R.id.toggle_imperial, R.id.toggle_metric)
        ))
    }

    private class RotationValue(
        private val view: View,
        private val startAngle: Float,
        private val endAngle: Float,
        pivotX: Float? = null,
        pivotY: Float? = null,
        angle: Float = (startAngle + endAngle) / 2
    ) : ValueHolder<Float> {
        init {
            if (pivotX != null || pivotY != null) {
                // Pivot values are in dp and are scaled by screen density. Supplying only one of
                // them fails the check.
                check(pivotX != null && pivotY != null)
                view.pivotX = pivotX * view.resources.displayMetrics.density
                view.pivotY = pivotY * view.resources.displayMetrics.density
            }
            check(angle <= endAngle && startAngle <= angle)
            // Maps a 0..1 fraction onto the start..end angle range.
            view.rotation = (endAngle - startAngle) * angle + startAngle
        }

        /**
         * Each assignment rotates the view immediately. For example, with -90..90 a value of 0.25
         * gives 180 * 0.25 - 90 = -45 degrees.
         */
        private var angle: Float = angle
            set(value) {
                view.rotation = (endAngle - startAngle) * value + startAngle
                field = value
            }

        override var value: Float
            get() = angle
            set(value) {
                angle = value
            }
    }
}
