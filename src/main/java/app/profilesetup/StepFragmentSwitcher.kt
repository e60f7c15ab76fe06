/*
 * Builds the fragment for a profile-setup state and shows it on the activity with the given enter
 * and exit animations. The Init and Finished stages get their fixed screens, while during progress
 * the current property picks the editor.
 */
package app.profilesetup

import app.account.ProfileInitState
import app.account.ProfileInitState.ProfileProperty.*
import app.account.ProfileInitState.Stage
import app.profile.edit.PropertyEditorFragment
import app.screen.myprofile.init.ProfileInitActivity
import selection.AudioSelectionFragment
import app.height.HeightFragment
import app.weight.WeightScreen
import app.language.LanguageFragment
import headline.HeadlineFragment

class StepFragmentSwitcher(
        private val activity: ProfileInitActivity,
        private val state: ProfileInitState,
        private val enterAnim: Int,
        private val exitAnim: Int) : () -> Unit {

    override fun invoke() {
        val property = state.property
        val fragment = when (state.stage) {
            Stage.Init -> ProfileSetupInitFragment()
            // This inner when is part of an expression with no else, so each new ProfileProperty
            // constant must be given a branch or the code will not compile.
            Stage.InProgress -> when (property) {
                // All these properties share the selection editor, which receives the current
                // property in its arguments.
                BodyType,
                Beard,
                BodyHair,
                HairColor,
                EyeColor,
                Ethnicity,
                Tattoos,
                Piercings,
                MyType,
                IntoType,
                GenderIdentity,
                Orientation,
                Position,
                Fetish,
                DSize,
                Cut,
                Relationship,
                LookingFor,
                MeetAt,
                Safety,
                Smoking -> AudioSelectionFragment().also {
                    // Every editor built here is given fromInit = true.
                    it.setArgs(PropertyEditorFragment.Arguments(property, fromInit = true))
                }
                Height -> HeightFragment().also {
                    it.setArgs(PropertyEditorFragment.Arguments(Height, fromInit = true))
                }
                Weight -> WeightScreen().also {
                    it.setArgs(PropertyEditorFragment.Arguments(Weight, fromInit = true))
                }
                Languages -> LanguageFragment().also {
                    it.setArgs(PropertyEditorFragment.Arguments(Languages, fromInit = true))
                }
                Headline -> HeadlineFragment().also {
                    it.setArgs(PropertyEditorFragment.Arguments(Headline, fromInit = true))
                }
            }
            Stage.Finished -> ProfileSetupFinishFragment()
        }
        // Animation ids of 0 are passed through when the transition chose no animation.
        activity.showFragment(fragment, enterAnim = enterAnim, exitAnim = exitAnim)
    }
}
