/*
 * Opens an editor for one profile property named by the serializable "param" extra. The property
 * is mapped to a fragment: most properties share the audio selection fragment, while height,
 * weight, languages and headline get their own screens. The chosen fragment is started through
 * PropertyEditorLauncher under an action bar titled after the property. A missing or unknown
 * property is logged and the activity finishes.
 */
package app.screen.myprofile.edit.property

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.account.ProfileInitState.ProfileProperty
import selection.AudioSelectionFragment
import app.components.ui.ActionBarComponent
import app.height.HeightFragment
import headline.HeadlineFragment
import app.language.LanguageFragment
import app.notifications.NotificationsFragment
import app.profile.edit.PropertyEditorFragment
import app.profile.edit.PropertyEditorLauncher
import base.CallHost
import app.ui.base.BaseFragment
import app.weight.WeightScreen
import love.magicmirror.R

class ProfilePropertyEditorActivity : CallHost(R.layout.activity_actionbar_fixed) {
	/**
	 * Once any PropertyEditorFragment is reported as shown, the activity closes.
	 */
	override fun onFragmentShown(fragment: Fragment) {
		if (fragment is PropertyEditorFragment) {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (savedInstanceState == null) {
			// A missing extra, or one that is not a ProfileProperty, becomes null here.
			val param = intent?.getSerializableExtra("param") as? ProfileProperty

			// Every branch passes the same property with fromInit = false, so the editors run in
			// edit mode rather than in the initial setup flow.
			val fragment: BaseFragment<PropertyEditorFragment.Arguments>? = when (param) {
				ProfileProperty.BodyType,
				ProfileProperty.Beard,
				ProfileProperty.BodyHair,
				ProfileProperty.HairColor,
				ProfileProperty.EyeColor,
				ProfileProperty.Ethnicity,
				ProfileProperty.Tattoos,
				ProfileProperty.Piercings,
				ProfileProperty.MyType,
				ProfileProperty.IntoType,
				ProfileProperty.GenderIdentity,
				ProfileProperty.Orientation,
				ProfileProperty.Position,
				ProfileProperty.Fetish,
				ProfileProperty.DSize,
				ProfileProperty.Cut,
				ProfileProperty.Relationship,
				ProfileProperty.LookingFor,
				ProfileProperty.MeetAt,
				ProfileProperty.Safety,
				ProfileProperty.Smoking -> {
					AudioSelectionFragment().apply {
						args = PropertyEditorFragment.Arguments(property = param, fromInit = false)
					}
				}
				ProfileProperty.Height -> HeightFragment().apply {
					args = PropertyEditorFragment.Arguments(ProfileProperty.Height, fromInit = false)
				}
				ProfileProperty.Weight -> WeightScreen().apply {
					args = PropertyEditorFragment.Arguments(ProfileProperty.Weight, fromInit = false)
				}
				ProfileProperty.Languages -> LanguageFragment().apply {
					args = PropertyEditorFragment.Arguments(ProfileProperty.Languages, fromInit = false)
				}
				ProfileProperty.Headline -> HeadlineFragment().apply {
					args = PropertyEditorFragment.Arguments(ProfileProperty.Headline, fromInit = false)
				}
				// A null param yields no fragment, which leads to the error branch below.
				null -> null
			}

			if (fragment != null) {
				// The fragment is non-null only when param matched a constant, so param is
				// non-null at this point.
				components.attach(ActionBarComponent(activity = this, title = getString(param!!.title())))
				NotificationsFragment.attach(this, true)
				launch(PropertyEditorLauncher(this, fragment))
			} else {
				logger.error("Invalid profile param to edit: ${param?.name}")
				finish()
			}
		}
	}
}
