/*
 * Drives the property list of one user's profile. Construction hides the staff container and loads
 * the enum data. Once that data arrives, the model builds three titled sections of rows and then
 * subscribes to the user's updates and to album clicks. Each row built by bind, and each section,
 * registers a listener in onUserChanged. UserUpdateHandler stores every update in currentUser and
 * runs those listeners in registration order, so a section's visibility check runs after its rows
 * have written their values.
 */
package app.features

import androidx.annotation.StringRes
import app.binding.Bindable
import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.profile3.User
import app.ui.fragment.DestroyableActions
import app.binding.BindableText
import app.visibility.ProfileSection

/**
 * sectionFactory makes a titled section, and values makes a titled row whose text and visibility
 * bind drives. albumsList receives the album ids, This supplies clicked album ids, and
 * selectedAlbum holds the chosen one. The two formatters turn day counts and timestamps into text.
 */
class ProfileViewModel(
    val interactor: Bridge,
    val userId: Int,
    val sectionContainer: ProfileSection,
    val sectionFactory: (String) -> ProfileSection,
    val values: (String) -> BindableText<String?>,
    val albumsList: ValueHolder<List<String>>,
    val This: Bindable<String>,
    val selectedAlbum: ValueHolder<String?>,
    val birthdateFormatter: (Int?) -> String?,
    val dateTimeFormatter: (Long?) -> String?
) : DestroyableActions() {

    /**
     * Holds the last user passed to UserUpdateHandler; it is null before the first update and
     * whenever a null user is emitted.
     */
    var currentUser: User? = null

    /**
     * UserUpdateHandler runs these listeners in insertion order on every update; bind adds one per
     * row and addSection adds one per section.
     */
    val onUserChanged = mutableListOf<(User?) -> Unit>()

    /**
     * Nothing is built or subscribed until the enum load emits; the user subscription is made only
     * after all three sections are registered, so the first update finds every listener in place.
     */
    init {
        // The staff container starts hidden until an update marks the profile as staff; the cast
        // below throws if the interactor is not a BaseBridge.
        sectionContainer.visible = false
        (interactor as BaseBridge)
            .enums
            .load()
            .observe {

                // Arguments are evaluated left to right, so the section header is inflated and
                // added before its rows. `it` is the loaded enum data handed to each
                // DisableButton. This General section holds the headline, birth date, three enum
                // properties, languages and account language.
                addSection(
                    section(love.magicmirror.R.string.profile_section_general),
                    listOf(
                        bind(
                            love.magicmirror.R.string.profile_headline,
                            AboutTextSelector
                        ),
                        bind(
                            love.magicmirror.R.string.profile_birthdate,
                            BirthdateTextSelector(this)
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "relationship_status",
                            resourceId = love.magicmirror.R.string.profile_relationship
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "sex_meet",
                            resourceId = love.magicmirror.R.string.profile_meet_at
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "smoking",
                            resourceId = love.magicmirror.R.string.profile_smoking
                        ),
                        bind(
                            love.magicmirror.R.string.profile_languages,
                            InterestsTextSelector(this)
                        ),
                        bind(
                            love.magicmirror.R.string.profile_default_language,
                            LocationTextSelector(this)
                        )
                    )
                )

                // The Appearance section mixes enum properties with height and weight text rows
                // built by bind.
                addSection(
                    section(love.magicmirror.R.string.profile_section_appearance),
                    listOf(
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "ethnicity",
                            resourceId = love.magicmirror.R.string.profile_ethnicity
                        ),
                        bind(
                            love.magicmirror.R.string.profile_height,
                            HeightTextSelector(this)
                        ),
                        bind(
                            love.magicmirror.R.string.profile_weight,
                            WeightTextSelector(this)
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "body_type",
                            resourceId = love.magicmirror.R.string.profile_body_type
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "hair_color",
                            resourceId = love.magicmirror.R.string.profile_hair_color
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "eye_color",
                            resourceId = love.magicmirror.R.string.profile_eye_color
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "beard",
                            resourceId = love.magicmirror.R.string.profile_beard
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "body_hair",
                            resourceId = love.magicmirror.R.string.profile_body_hair
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "tattoos",
                            resourceId = love.magicmirror.R.string.profile_tattoos
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "piercings",
                            resourceId = love.magicmirror.R.string.profile_piercings
                        )
                    )
                )

                // The Sex section is made only of enum-property rows; its header shows only while
                // at least one of them has a non-null value.
                addSection(
                    section(love.magicmirror.R.string.profile_section_sex),
                    listOf(
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "gender_identity",
                            resourceId = love.magicmirror.R.string.profile_gender
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "orientation",
                            resourceId = love.magicmirror.R.string.profile_orientation
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "looking_for",
                            resourceId = love.magicmirror.R.string.profile_looking_for
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "i_am_into",
                            resourceId = love.magicmirror.R.string.profile_into
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "my_tribes",
                            resourceId = love.magicmirror.R.string.profile_type
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "sex_dick",
                            resourceId = love.magicmirror.R.string.profile_dsize
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "sex_fetish",
                            resourceId = love.magicmirror.R.string.profile_fetish
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "sex_cut",
                            resourceId = love.magicmirror.R.string.profile_cut
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "sex_safety",
                            resourceId = love.magicmirror.R.string.profile_safety
                        ),
                        DisableButton(
                            profile = this,
                            enumValues = it,
                            propertyKey = "sex_preference",
                            resourceId = love.magicmirror.R.string.profile_position
                        )
                    )
                )

                // Every emission for userId goes to UserUpdateHandler, and the returned
                // subscription is kept as a destroy action of this model.
                addOnDestroyAction(
                    interactor.settings.observeUser(userId).subscribe(UserUpdateHandler(this))
                )

                // Album ids emitted on This are written to selectedAlbum by AlbumClickHandler;
                // this registration is also kept as a destroy action.
                addOnDestroyAction(This.observe(AlbumClickHandler(this)))
            }
    }

    /**
     * Resolves the title resource through the downloads object and asks sectionFactory for a
     * section; in the fragment this appends a header view immediately.
     */
    fun section(@StringRes name: Int): ProfileSection =
        sectionFactory(interactor.downloads.getString(name))

    /**
     * Creates a titled row and registers a listener that fills it from format. A null user or a
     * null result sets the text to null and hides the row, so a user without a headline hides the
     * headline row. The value written here is what SectionVisibilityUpdater later reads.
     */
    fun bind(@StringRes name: Int, format: (User) -> String?): BindableText<String?> =
        values(interactor.downloads.getString(name)).also { out ->
            onUserChanged += { user: User? ->
                val text = user?.let(format)
                out.value = text
                out.visible = text != null
            }
        }

    /**
     * The updater is appended after the listeners of the rows that bind built for this section, so
     * on each update it sees their fresh values; an empty row list keeps the section hidden.
     */
    fun addSection(ps: ProfileSection, viewsToManage: List<BindableText<String?>>) {
        onUserChanged += SectionVisibilityUpdater(
            ps,
            viewsToManage
        )
    }
}
