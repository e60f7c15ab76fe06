package filter

import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.ui2.ViewVisibility
import app.config.BodyPosition
import app.config.DatingMode
import app.config.SearchPreferences as FilterSettings
import love.magicmirror.R
import app.binding.MutableValue

/**
 * Controller for "search and filter" view in user list screen.
 */
class FilterPresenter(
    val interactor: Bridge,
    val list: ValueHolder<List<Pair<String, (FilterSettings) -> FilterSettings>>>,
    val container: ViewVisibility,
    val keyword: MutableValue<String?>,
    val searchActive: ValueHolder<Boolean>,
    val onlineToggle: UpdateWrapper
) : DestroyableActions()
{
    /**
     * Obtained from the framework state; its only use here is the reset() call in updateKeyword
     * when the search query becomes blank.
     */
    private val filterHelper =
        interactor.framework.state.threadIndex

    /**
     * The current settings are read once at construction; all observers are registered inside
     * initFilter, so they start only after the first render.
     */
    init
    {
        // Set up from the current filter settings
        interactor.fileStore.filterSettings().withCurrent(::initFilter)
    }

    /**
     * Builds one chip per filter criterion that is set. Each chip pairs a caption with a function
     * that returns the settings with that criterion cleared. When a keyword is present, the list
     * is empty and the chip area is hidden.
     */
    private fun updateFilter(filter: FilterSettings)
    {
        val chips: List<Pair<String, (FilterSettings) -> FilterSettings>> =
            if (filter.keyword.isNullOrEmpty())
                // listOfNotNull drops unset criteria. The chip order is always photo, online,
                // position, age, height, weight, distance.
                listOfNotNull(
                    filter.photo?.takeIf { it }?.run {
                        Pair(
                            interactor.downloads.formatString(
                                if (this)
                                    R.string.filter_with_photo
                                else
                                    R.string.filter_with_or_without_photo
                            ),
                            { filter -> filter.copy(photo = false) }
                        )
                    },
                    filter.online?.let {
                        // Each selected mode's label is lowercased, and the labels are joined with
                        // the short separator string. For example, [Now, Date] yields the two
                        // lowercased labels with the separator between them. Removing the chip
                        // clears the whole mode list to null.
                        Pair(
                            it.joinToString(separator = interactor.downloads.formatString(
                                R.string.filter_short_separator
                            ))
                            {
                                interactor.downloads.formatString(
                                    when (it) {
                                        DatingMode.Now -> R.string.profile_online_mode_now
                                        DatingMode.Online -> R.string.profile_online_mode_online
                                        DatingMode.Date -> R.string.profile_online_mode_date
                                    }
                                ).lowercase()
                            },
                            { filter -> filter.copy(online = null) }
                        )
                    },
                    filter.position?.let {
                        // Built the same way as the online chip, but over body positions; removing
                        // it sets position to null.
                        Pair(
                            it.joinToString(separator = interactor.downloads.formatString(
                                R.string.filter_short_separator
                            ))
                            {
                                interactor.downloads.formatString(
                                    when (it) {
                                        BodyPosition.Bottom -> R.string.profile_position_bottom
                                        BodyPosition.Top -> R.string.profile_position_top
                                        BodyPosition.Versatile -> R.string.profile_position_versatile
                                    }
                                ).lowercase()
                            },
                            { filter -> filter.copy(position = null) }
                        )
                    },
                    filter.age?.let {
                        // The age, height and weight criteria are pairs of optional bounds; the
                        // caption is chosen by which bounds are set.
                        Pair(
                            ageCaption(it),
                            { filter -> filter.copy(age = null) }
                        )
                    },
                    filter.height?.let {
                        Pair(
                            heightCaption(it),
                            { filter -> filter.copy(height = null) }
                        )
                    },
                    filter.weight?.let {
                        Pair(
                            weightCaption(it),
                            { filter -> filter.copy(weight = null) }
                        )
                    },
                    filter.distance?.let {
                        // The distance is shown as an upper bound. For example, a distance of 10
                        // is formatted through formatDouble(10.0) inside the at-most template.
                        Pair(
                            interactor.downloads.formatString(
                                R.string.filter_amount_at_most_short,
                                interactor.downloads.formatter.formatDouble(it.toDouble())
                            ),
                            { filter -> filter.copy(distance = null) }
                        )
                    }
                )
            else
                emptyList()

        // Visibility is derived from the chips, so settings with no active criteria, or any
        // keyword, hide the container.
        container.visible = chips.isNotEmpty()
        list.value = chips
    }

    /**
     * The chips are rendered and the keyword is seeded from the settings before the keyword is
     * observed. If the observer fires with the seeded value, updateKeyword finds it equal to the
     * stored keyword and does nothing.
     */
    private fun initFilter(filter: FilterSettings)
    {
        // Apply initial state
        updateFilter(filter)
        keyword.value = filter.keyword
        // Each observer's disposer is handed to addOnDestroyAction, so every subscription is
        // released when the presenter is destroyed. This includes the settings subscription below,
        // which keeps the chips current.
        addOnDestroyAction(keyword.observe(::updateKeyword))

        // Clear search as well
        addOnDestroyAction(onlineToggle.wrap {
            // This clears the stored keyword directly. The next line then triggers the keyword
            // observer, whose updateKeyword(null) finds nothing changed.
            updateKeyword(null)
            keyword.value = null
            searchActive.value = false
        })

        // Keep item list current
        addOnDestroyAction(interactor.fileStore.filterSettings().subscribe(::updateFilter))
    }

    /**
     * There are four cases: both bounds give the between template, only a lower bound gives
     * at-least, only an upper bound gives at-most, and neither gives any. For example, (170, null)
     * yields at-least with formatCount(170).
     */
    private fun heightCaption(p: Pair<Int?, Int?>): String
    {
        // Kotlin does not smart-cast Pair's properties from the standard library, so the !! after
        // each null check is required to compile.
        return p.run {
            val formatter = interactor.downloads.formatter
            if (first != null && second != null)
                interactor.downloads.formatString(
                    R.string.filter_amount_between_short,
                    formatter.formatCount(first!!),
                    formatter.formatCount(second!!)
                )
            else if (first != null)
                interactor.downloads.formatString(
                    R.string.filter_amount_at_least_short,
                    formatter.formatCount(first!!)
                )
            else if (second != null)
                interactor.downloads.formatString(
                    R.string.filter_amount_at_most_short,
                    formatter.formatCount(second!!)
                )
            else
                interactor.downloads.formatString(R.string.filter_height_any)
        }
    }

    /**
     * This has the same case structure as heightCaption, but the numbers go through formatInt. For
     * example, (null, 80) yields at-most with formatInt(80).
     */
    private fun weightCaption(p: Pair<Int?, Int?>): String
    {
        return p.run {
            val formatter = interactor.downloads.formatter
            if (first != null && second != null)
                interactor.downloads.formatString(
                    R.string.filter_amount_between_short,
                    formatter.formatInt(first!!),
                    formatter.formatInt(second!!)
                )
            else if (first != null)
                interactor.downloads.formatString(
                    R.string.filter_amount_at_least_short,
                    formatter.formatInt(first!!)
                )
            else if (second != null)
                interactor.downloads.formatString(
                    R.string.filter_amount_at_most_short,
                    formatter.formatInt(second!!)
                )
            else
                interactor.downloads.formatString(R.string.filter_weight_any)
        }
    }

    /**
     * Here the raw ints go into age-specific templates with no formatter. For example, (18, 30)
     * passes 18 and 30 to the between template.
     */
    private fun ageCaption(p: Pair<Int?, Int?>): String
    {
        return p.run {
            if (first != null && second != null)
                interactor.downloads.formatString(
                    R.string.filter_age_between_short,
                    first!!,
                    second!!
                )
            else if (first != null)
                interactor.downloads.formatString(R.string.filter_age_at_least_short, first!!)
            else if (second != null)
                interactor.downloads.formatString(R.string.filter_age_at_most_short, second!!)
            else
                interactor.downloads.formatString(R.string.filter_age_any)
        }
    }

    private fun updateKeyword(query: String?)
    {
        // The comparison is against the stored keyword, so repeated or echoed values cause no
        // write and no log entry.
        interactor.fileStore.filterSettings().withCurrent { filter ->
            if (query != filter.keyword)
            {
                interactor.tracker.log("Search query changed: $query")

                // A blank query, such as "" or "  ", also triggers a reset of filterHelper.
                if (query.isNullOrBlank())
                    filterHelper.reset()

                // The update notifies settings subscribers, including updateFilter, which hides
                // the chips while a keyword is stored.
                interactor.fileStore.filterSettings().update {
                    // Blank queries are stored as null. For example, the stored "abc" followed by
                    // the query "" becomes null.
                    it.copy(keyword = if (query.isNullOrBlank()) null else query)
                }
            }
        }
    }
}
