package app.userlist

import app.visibility.ProfileSection
import app.ui2.ViewVisibility

/** Reads the visibility of the first present view and writes it to both views. */
class DualVisibilityProperty(
	private val first: ViewVisibility?,
	private val second: ViewVisibility?
) : ProfileSection {
	/**
	 * Reports false only when neither view is present.
	 */
	override var visible: Boolean
		get() = first?.visible ?: second?.visible ?: false
		set(b) {
			first?.visible = b
			second?.visible = b
		}
}
