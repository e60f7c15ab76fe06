/*
 * Hosts the editor for one profile property by inflating the base layout and then placing a
 * property-specific editor layout inside its content container. The property and the setup flag
 * arrive in Arguments, and they decide the action bar title, the editor layout, the label of the
 * next button and how the presenter behaves. Once the view exists, a PropertyEditorPresenter is
 * built from the view's title, back and next widgets and registered with addDestroyable. When the
 * presenter reports it is done, the fragment either asks a CallHost to remove it or finishes the
 * activity.
 */
package app.profile.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.account.ProfileInitState
import app.components.ui.ActionBarComponent
import app.textfield.TextViewBinding
import app.ui.base.BaseFragment
import base.HostActivity
import love.magicmirror.R
import base.CallHost
import java.io.Serializable
import ui.binding.ClickSource

abstract class PropertyEditorFragment :
    BaseFragment<PropertyEditorFragment.Arguments>(R.layout.profile_property_edit) {

    /**
     * Height, Weight, Headline and Languages use dedicated title strings, and every other property
     * uses the string resource returned by its own title(). The when has no else branch, so a new
     * ProfileProperty constant will not compile until it is mapped here and in onCreateView.
     */
    fun titleFor(property: ProfileInitState.ProfileProperty): String {
        return when (property) {
            ProfileInitState.ProfileProperty.Height -> R.string.height_edit_title.let(::getString)
            ProfileInitState.ProfileProperty.Weight -> R.string.weight_edit_title.let(::getString)
            ProfileInitState.ProfileProperty.BodyType -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Piercings -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Tattoos -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Beard -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.BodyHair -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.HairColor -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.EyeColor -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Ethnicity -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Headline -> R.string.profile_edit_modify_headline.let(::getString)
            ProfileInitState.ProfileProperty.MyType -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.IntoType -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.GenderIdentity -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Orientation -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Position -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Fetish -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.DSize -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Cut -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Relationship -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.LookingFor -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.MeetAt -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Safety -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Smoking -> property.title().let(::getString)
            ProfileInitState.ProfileProperty.Languages ->
                R.string.language_selector_title.let(::getString)
        }
    }

    /**
     * Args are read as early as attach time, so the arguments must already be set when the
     * fragment is attached. Only a HostActivity host gets an action bar with the property title;
     * any other host gets none.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivity) {
            val args = args
            context.components.add(
                ActionBarComponent(context, title = titleFor(args.property))
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // apply hands back the base view unchanged, and the property editor is attached to it as a
        // child, so the value returned by inflate is not used.
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            (when (args.property) {
                // Height, Weight, Headline and Languages have their own editor layouts, the same
                // four that have dedicated titles; all other properties share the generic enum
                // selector.
                ProfileInitState.ProfileProperty.Height -> R.layout.profile_edit_height_fragment
                ProfileInitState.ProfileProperty.Weight -> R.layout.profile_edit_weight_fragment
                ProfileInitState.ProfileProperty.BodyType -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Piercings -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Tattoos -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Beard -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.BodyHair -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.HairColor -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.EyeColor -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Ethnicity -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Headline -> R.layout.headline_editor_fragment
                ProfileInitState.ProfileProperty.MyType -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.IntoType -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.GenderIdentity -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Orientation -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Position -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Fetish -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.DSize -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Cut -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Languages -> R.layout.language_selector_fragment
                ProfileInitState.ProfileProperty.Relationship -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.LookingFor -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.MeetAt -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Safety -> R.layout.enum_selector_fragment
                ProfileInitState.ProfileProperty.Smoking -> R.layout.enum_selector_fragment
            }).let { layoutRes ->
                // The property-specific editor goes into the shared content container
                inflater.inflate(
                    layoutRes,
                    this?.findViewById<ViewGroup>(R.id.profile_propery_edit_content),
                    true
                )
            }
        }
    }

    /**
     * The next button reads Next during profile setup and Save otherwise, and the presenter
     * applies the same choice to its click handling.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = args
        view.findViewById<TextView>(R.id.next).setText(
            if (args.showNext) {
                R.string.navigation_next
            } else {
                R.string.dialog_save
            }
        )
        // The presenter gets the view's title, back and next widgets and is handed to
        // addDestroyable, and the title text is set to the same string as the action bar.
        addDestroyable(
            PropertyEditorPresenter(
                errorSink = createErrorSink(view),
                interactor = viewModel,
                property = args.property,
                showNext = args.showNext,
                title = TextViewBinding(view.findViewById(R.id.title)).apply {
                    // titleFor calls getString, which needs the fragment to be attached to a
                    // context.
                    value = titleFor(args.property)
                },
                back = ClickSource(view.findViewById(R.id.back)),
                next = ClickSource(view.findViewById(R.id.next)),
                onDone = {
                    val host = activity
                    if (host != null) {
                        // A CallHost removes just this fragment, and any other activity is
                        // finished as a whole. If the fragment is no longer attached, activity is
                        // null and nothing happens.
                        if (host is CallHost) {
                            host.finishFragment(this)
                        } else {
                            host.finish()
                        }
                    }
                }
            )
        )
    }

    /**
     * Same as [args].
     */
    fun typedArgs(): Arguments = args

    /**
     * Serializable holder for the edited property and the setup flag; fromInit is not kept as a
     * property and is only copied into showNext.
     */
    class Arguments(
        val property: ProfileInitState.ProfileProperty,
        fromInit: Boolean,
    ) : Serializable {
        /**
         * Set when the editor is a step of the profile setup, which moves on to the next step.
         */
        val showNext: Boolean = fromInit
    }
}
