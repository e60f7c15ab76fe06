/*
 * Fills one user list item's views from a User as soon as the presenter is constructed. Text
 * holders get the avatar thumbnail, name, computed age, headline, location, height and weight, and
 * the badge properties get their visibility. Enum-backed fields are filled later, inside a
 * subscription to interactor.network.cursor(), by looking up each stored key's label in the
 * emitted map. Nullable holders stand for views the layout may lack and are skipped when null.
 */
package app.userlist.item

import app.binding.ValueHolder
import app.date.DateValue
import app.host.Bridge
import app.model.OnlineStatus
import app.model.VisibilityMode
import app.visibility.ProfileSection
import app.profile3.User
import app.ui.fragment.DestroyableActions
import app.userlist.DualVisibilityProperty

internal class UserItemPresenter(
    private val interactor: Bridge,
    private val user: User,
    avatar: ValueHolder<String?>,
    name: ValueHolder<String?>,
    age: ValueHolder<String?>,
    nameAndAge: ValueHolder<String?>?,
    headline: ValueHolder<String?>,
    onlineStatusWithVisibility: ValueHolder<Pair<OnlineStatus, VisibilityMode>?>,
    newBadge: ProfileSection?,
    verifiedBadge: ProfileSection?,
    staff: DualVisibilityProperty,
    location: ValueHolder<String?>,
    private val height: ValueHolder<String?>?,
    private val weight: ValueHolder<String?>?,
    private val sexCut: ValueHolder<String>?,
    private val genitalType: ValueHolder<String>?,
    private val sexPreference: ValueHolder<String>?,
    private val enumTags: ValueHolder<List<Pair<String?, List<String>>>>?
) : DestroyableActions() {

    /**
     * All work happens here. Most holders are written once; the enum holders are written on each
     * emission of the subscription below.
     */
    init {
        avatar.value = user.profile.avatar?.thumbnail
        name.value = user.profile.displayName?.value
        // birth date is stored in days since the epoch
        val age0 = user.profile.birthDate?.toInt()
            ?.times(86400000L)
            ?.let(::DateValue)
            ?.let { date ->
                Unit
                    .let {
                        val fields1 = DateValue(System.currentTimeMillis()).fields()
                        val fields2 = date.fields()
                        val year = fields1.year - fields2.year
                        val month = fields1.month - fields2.month
                        val dayOfMonth = fields1.day - fields2.day
                        // Whole years, minus one if the birthday is still ahead this year. E.g.
                        // born in month 8 on day 20, and today is month 8 day 10 of a year 34
                        // later: month diff 0, day diff -10, so the age is 33.
                        if (month > 0)
                            year
                        else
                            if (month < 0)
                                year.dec()
                            else
                                if (dayOfMonth < 0)
                                    year.dec()
                                else
                                    year
                    }
            }
        // Null when there is no birth date, so the age view receives null.
        age.value = age0?.toString()
        if (nameAndAge != null) {
            // A blank or missing display name falls back to the username.
            val name0 = user.profile.displayName?.value
                ?.takeIf(String::isNotBlank)
                ?: user.profile.username
            // Recomputed with the same steps as age0 but with a second clock read, so the two
            // values can differ only if the date changes between the reads.
            val age2 = user.profile.birthDate?.toInt()
                ?.times(86400000L)
                ?.let(::DateValue)
                ?.let { date ->
                    Unit
                        .let {
                            val fields1 = DateValue(System.currentTimeMillis()).fields()
                            val fields2 = date.fields()
                            val year = fields1.year - fields2.year
                            val month = fields1.month - fields2.month
                            val dayOfMonth = fields1.day - fields2.day
                            if (month > 0)
                                year
                            else
                                if (month < 0)
                                    year.dec()
                                else
                                    if (dayOfMonth < 0)
                                        year.dec()
                                    else
                                        year
                        }
                }
            // Age 0 is treated like no age. E.g. name "Alex" with age 0 gives "Alex", and with age
            // 27 gives "Alex, 27".
            val text = when (age2) {
                null,
                0 -> name0
                else -> "$name0, $age2"
            }
            nameAndAge.value = text
        }
        headline.value = user.profile.headline?.value
        val status = user.profile.onlineStatus
        val mode = user.profile.onlineMode
        // Status and mode are only shown as a pair; if either is missing, the holder gets null.
        onlineStatusWithVisibility.value = (
            if (status != null && mode != null)
                status to mode
            else
                null
        )
        // the badge is shown for three days after registration
        newBadge?.visible = (
            user.profile.registrationDate
                ?.plus(259200000L)
                ?.let { it > System.currentTimeMillis() } ?: false
        )
        // The verified and staff flags count null as false.
        verifiedBadge?.visible = user.profile.verified == true
        staff.visible = user.profile.staff == true
        // City and country from the current location, joined with ", ". If both are null, the
        // registration city and country are used instead, and if those are null too, the result is
        // null. E.g. city null and country "France" gives "France".
        location.value = (
            sequenceOf(
                user.profile.location?.cityName,
                user.profile.location?.countryName
            )
                .filterNotNull()
                .takeIf { it.any() }
                ?.joinToString(", ")
                ?: sequenceOf(
                    user.profile.registrationCity,
                    user.profile.registrationCountry
                )
                    .filterNotNull()
                    .takeIf { it.any() }
                    ?.joinToString(", ")
        )
        // Height and weight go through the downloaded labels to become display text. A missing
        // value leaves the holder null.
        height?.value = (
            user.profile.height?.toInt()
                ?.let(interactor.downloads.labels::getHeight)
        )
        weight?.value = (
            user.profile.weight?.toInt()
                ?.let(interactor.downloads.labels::getWeight)
        )
        // The enum lookup is only subscribed when at least one enum-backed view exists.
        if (sexCut != null
            || genitalType != null
            || sexPreference != null
            || enumTags != null
        ) {
            // Each emission maps enum names to lists of choices. Every emission recomputes all the
            // labels and rewrites them.
            interactor.network.cursor()
                .subscribe { enums ->
                    fun findEnumLabel(
                        enumName: String,
                        enumKey: String?
                    ): String {
                        // An unknown enum name or a key with no matching choice gives an empty
                        // string, never null.
                        return enums[enumName]
                            ?.find { choice ->
                                choice.key == enumKey
                            }
                            ?.name
                            ?: ""
                    }

                    fun singleEnumValue(key: String, value: String?): Pair<String?, List<String>> {
                        // A single-choice tag has a null title and a one-label list, even when
                        // that label is empty.
                        return (null as String?) to listOf(findEnumLabel(key, value))
                    }

                    // only the first five values of a multi-choice field are shown
                    fun multiEnumValues(key: String, values: List<String>?): Pair<String?, List<String>> {
                        // E.g. seven values give labels for the first five, and null gives an
                        // empty list. coerceAtMost keeps subList in range when there are fewer
                        // than five values.
                        return (null as String?) to
                                (values
                                    ?.subList(0, (values.size).coerceAtMost(5))
                                    ?.map { value ->
                                        findEnumLabel(key, value)
                                    }
                                    ?: emptyList())
                    }

                    // Each single field gets its matched label or an empty string.
                    sexCut?.value = findEnumLabel("sex_cut", user.profile.cut)
                    genitalType?.value = findEnumLabel("sex_dick", user.profile.dSize)
                    sexPreference?.value = findEnumLabel("sex_preference", user.profile.position)
                    // Tags form an ordered list of (title, labels) pairs, all with null titles.
                    // The order of this list is the order the tag view receives.
                    enumTags
                        ?.value = (
                            listOf(
                                singleEnumValue("beard", user.profile.beard),
                                multiEnumValues("my_tribes", user.profile.types),
                                singleEnumValue("body_type", user.profile.bodyType),
                                singleEnumValue("body_hair", user.profile.bodyHair),
                                singleEnumValue("relationship_status", user.profile.relationship),
                                multiEnumValues("looking_for", user.profile.lookingFor),
                                multiEnumValues("sex_safety", user.profile.safety),
                                multiEnumValues("i_am_into", user.profile.intoTypes)
                            )
                        )
                }
        }
    }
}
