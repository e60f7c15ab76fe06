/*
 * Binds the headline input views to a HeadlineController when the editor view is created.
 */
package headline

import android.os.Bundle
import android.view.View
import app.profile.edit.PropertyEditorFragment
import app.textfield.TextInputLayoutBinding
import love.magicmirror.R

open class HeadlineFragment : PropertyEditorFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val headlineActionController = HeadlineController(
            viewModel,
            TextInputLayoutBinding(
                view.findViewById(R.id.headline_layout),
                view.findViewById(R.id.headline_input)
            )
        )

        // Registering the controller ties its onDestroyed, which saves the headline, to this
        // fragment's teardown.
        addDestroyable(headlineActionController)
    }
}
