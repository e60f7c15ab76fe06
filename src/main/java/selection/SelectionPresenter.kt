package selection

import app.account.ProfileInitState.ProfileProperty
import app.host.Bridge
import app.model.Choice
import app.profile3.User
import app.state2.StateHolder
import app.ui.fragment.DestroyableActions

/**
 * Edits one enum property of the own profile: seeds [selectionLiveData] with the choices the
 * profile holds, and saves the selection when the editor closes if it changed.
 */
class SelectionPresenter(
    val interactor: Bridge,
    val property: ProfileProperty,
    val selectionLiveData: StateHolder<List<Choice>>
) : DestroyableActions() {
    /**
     * The choices the profile held when the editor opened.
     */
    var selection: List<Choice> = emptyList()
    /**
     * Set only after the enums load, so a failed load never leads to a save.
     */
    private var loaded = false

    init {
        // The profile is refreshed first, and the enums are fetched only once the user is known.
        interactor.network.profile().refresh { user ->
            interactor.network.entries.createStream()
                .onSuccess { enums ->
                    InitialSelectionLoader(this, user)(enums)
                    // Set after the initial selection is seeded, so selection is already in place
                    // when saving is allowed.
                    loaded = true
                }
                .onError(EnumsErrorHandler(this))
                .execute()
        }
    }

    /**
     * Nothing is saved before the initial selection is known, nor when it was left as it was.
     */
    override fun onDestroyed() {
        val chosen = selectionLiveData.value
        // Lists compare element by element, so the same choices in another order count as a
        // change.
        if (loaded && chosen != selection) {
            interactor.tracker.debug("Saving selection: ${formatSelection(chosen)}")
            interactor.network.setProfileField(
                property.apiKey(),
                chosen.mapNotNull(Choice::key).joinToString(","),
                SelectionUpdater(this, chosen)
            ).execute()
        }
    }

    /**
     * The keys of [choices], comma-separated, for the log.
     */
    fun formatSelection(choices: List<Choice>): String = choices.joinToString(",") { it.key.orEmpty() }

    /**
     * A copy of [user] whose attribute [key] holds [keys]: the first one for a single-choice
     * attribute, all of them for a multiple-choice one.
     */
    fun withSelection(key: String, user: User, keys: List<String?>): User {
        // Null keys are dropped before both uses below.
        val values = keys.filterNotNull()
        // With no keys, single-choice attributes are cleared to null.
        val one = values.firstOrNull()
        val profile = user.profile
        // An unknown key throws IllegalStateException rather than leaving the profile unchanged.
        return user.copy(profile = when (key) {
            "tattoos" -> profile.copy(tattoos = one)
            "piercings" -> profile.copy(piercings = one)
            "hair_color" -> profile.copy(hairColor = one)
            "eye_color" -> profile.copy(eyeColor = one)
            "ethnicity" -> profile.copy(ethnicity = one)
            "gender_identity" -> profile.copy(identity = one)
            "orientation" -> profile.copy(orientation = one)
            "smoking" -> profile.copy(smoking = one)
            "relationship_status" -> profile.copy(relationship = one)
            "body_type" -> profile.copy(bodyType = one)
            "body_hair" -> profile.copy(bodyHair = one)
            "beard" -> profile.copy(beard = one)
            "sex_dick" -> profile.copy(dSize = one)
            "sex_cut" -> profile.copy(cut = one)
            "sex_preference" -> profile.copy(position = one)
            "sex_meet" -> profile.copy(meetAt = values)
            "i_am_into" -> profile.copy(intoTypes = values)
            "sex_safety" -> profile.copy(safety = values)
            "sex_fetish" -> profile.copy(fetish = values)
            "looking_for" -> profile.copy(lookingFor = values)
            "my_tribes" -> profile.copy(types = values)
            else -> error("Cannot set $key as enum list on user model.")
        })
    }
}
