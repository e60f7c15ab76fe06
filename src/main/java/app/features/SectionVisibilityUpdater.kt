/*
 * Shows a section only when at least one of its rows holds a non-null value; the user argument
 * itself is ignored.
 */
package app.features

import app.profile3.User
import app.binding.BindableText
import app.visibility.ProfileSection

class SectionVisibilityUpdater(
    private val section: ProfileSection,
    private val rows: List<BindableText<String?>>
) : (User?) -> Unit {
    operator override fun invoke(user: User?) {
        section.visible = rows.isNotEmpty() &&
                rows.any { it.value != null }
    }
}
