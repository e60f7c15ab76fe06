/*
 * Builds the profile edit rows and keeps them current. On creation it sends an open event, then
 * waits for the enum choices to load and, in that callback, adds headers and rows in display
 * order; each row pairs a label function with a click action. It subscribes to profile updates
 * only after every row exists, so each user passed to ProfileUserListener reaches every row's
 * listener. Enum, height, weight and languages rows open a property editor route.
 */
package app.profile2

import app.account.ProfileInitState.ProfileProperty
import app.binding.DualSink
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.binding.ValueSink
import app.host.Bridge
import app.model.Choice
import app.navigation2.PropertyEditorRoute
import app.profile3.User
import app.ui.fragment.DestroyableActions
import love.magicmirror.R

class ProfileFieldsFactory(val interactor: Bridge,
                           val labelResolver: (String) -> Unit,
                           val valueMapper: (String) -> Pair<ValueHolder<String?>, UpdateWrapper>,
                           val dateFormatter: (Int?) -> String?,
                           val editUsername: DualSink<String, String, Boolean>,
                           val editBirthdate: ValueSink<Int?, Int?>) : DestroyableActions() {
    /**
     * One entry per row, in creation order; each writes that row's label for the given user.
     */
    val listeners = ArrayList<(User?) -> Unit>()
    /**
     * Latest user from the profile subscription. It is null until the first update and is read by
     * the username change and the show-age toggle.
     */
    var currentUser: User? = null

    init {
        val framework = interactor.downloads.analytics()
        val tracker = framework.framework.tracker.withParams("profile_edit", emptyMap())
        framework.PlainEvents(tracker, "open").send()
        // Rows are added only inside this callback, so nothing appears until the choices load.
        interactor.network.entries.load { enums ->
            addSectionHeader(R.string.profile_section_general)
            addProperty(R.string.profile_username, UsernameGetter, BioCallbackAction(this))
            addProperty(R.string.profile_headline, HeadlineProperty, ShowHeadlineAction(this))
            addProperty(R.string.profile_birthdate, DisplayNameProperty(this), AgeCallbackAction(this))
            addProperty(R.string.profile_show_age, ShowAgeLabelProperty(this), ToggleShowAgeAction(this))
            addEnumProperty(enums, ProfileProperty.Relationship)
            addEnumProperty(enums, ProfileProperty.MeetAt)
            addEnumProperty(enums, ProfileProperty.Smoking)
            addProperty(R.string.profile_languages, TribesProperty(this), LanguagesSetter(this))
            addProperty(R.string.profile_default_language, LanguageLabelGetter(this), NoOpAction)

            addSectionHeader(R.string.profile_section_appearance)
            addEnumProperty(enums, ProfileProperty.Ethnicity)
            addProperty(R.string.profile_height, HeightLabelGetter(this), HeightEditAction(this))
            addProperty(R.string.profile_weight, WeightLabelGetter(this), WeightEditAction(this))
            addEnumProperty(enums, ProfileProperty.BodyType)
            addEnumProperty(enums, ProfileProperty.HairColor)
            addEnumProperty(enums, ProfileProperty.EyeColor)
            addEnumProperty(enums, ProfileProperty.Beard)
            addEnumProperty(enums, ProfileProperty.BodyHair)
            addEnumProperty(enums, ProfileProperty.Tattoos)
            addEnumProperty(enums, ProfileProperty.Piercings)

            addSectionHeader(R.string.profile_section_sex)
            addEnumProperty(enums, ProfileProperty.GenderIdentity)
            addEnumProperty(enums, ProfileProperty.Orientation)
            addEnumProperty(enums, ProfileProperty.LookingFor)
            addEnumProperty(enums, ProfileProperty.IntoType)
            addEnumProperty(enums, ProfileProperty.MyType)
            addEnumProperty(enums, ProfileProperty.DSize)
            addEnumProperty(enums, ProfileProperty.Fetish)
            addEnumProperty(enums, ProfileProperty.Cut)
            addEnumProperty(enums, ProfileProperty.Safety)
            addEnumProperty(enums, ProfileProperty.Position)

            // These three registrations come after the rows, so the listener list is complete when
            // updates start. All of them are released on destroy.
            addDestroyAction(interactor.network.profile().subscribe(ProfileUserListener(this)))
            addDestroyAction(editUsername.bind(UsernameUpdateFunction(this)))
            addDestroyAction(editBirthdate.observe(BirthdateUpdateFunction(this)))
        }
    }

    fun textOrNotSet(text: String?) =
            text ?: interactor.downloads().getString(R.string.profile_property_not_set)

    /**
     * Enum rows show the user's value under property.apiKey(), mapped through the loaded choices,
     * and fall back to the not-set text. A tap opens that property's editor.
     */
    fun addEnumProperty(choices: Map<String, List<Choice>>, property: ProfileProperty) {
        addProperty(property.title(), { user ->
            textOrNotSet(interactor.downloads().get().map(choices, user, property.apiKey()))
        }, {
            saveEnumSelection(property)
        })
    }

    fun addSectionHeader(title: Int) {
        labelResolver(interactor.downloads().getString(title))
    }

    fun addProperty(title: Int?, label: (User) -> String?, action: () -> Unit) {
        // A null title becomes an empty string before the row is created.
        val (holder, updater) = valueMapper.invoke(title?.let { interactor.downloads().getString(it) } ?: "")
        // A null user clears the row without calling label. Label results are stored as they are,
        // so a row shows null unless its label applies textOrNotSet itself.
        listeners.add{ user -> holder.value = user?.let { label(it) } }
        addDestroyAction(updater.wrap(action))
    }

    /**
     * Saves the opposite of the current show-age setting.
     */
    fun toggleShowAge() = ShowAgeSaveAction(this)(currentUser)

    /**
     * Saves nothing itself: it hands a PropertyEditorRoute for the property to downloads().accept.
     */
    fun saveEnumSelection(property: ProfileProperty) {
        interactor.downloads().accept(PropertyEditorRoute(property))
    }
}
