/*
 * Keeps the editable search filter for the filter screen. On construction it fetches the saved
 * SearchPreferences, pushes them into the toggle and slider bindings, and then observes those
 * bindings. Each value is set before its observer is attached. Slider changes rebuild the filter
 * through copy-style updaters and replace the filter property, which is written back to
 * filterSettings only in onDestroyed. The interactor must be a BaseBridge and submit a
 * ClickSource, or the casts in init throw.
 */
package app.filter

import app.binding.MutableValue
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.config.BodyPosition
import app.config.DatingMode
import app.config.SearchPreferences
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import kotlin.math.roundToInt
import ui.binding.ClickSource
import ui.binding.RangeSliderBinding
import ui.binding.SingleSliderBinding

class FilterViewModel (
    val interactor: Bridge,
    photoFilterState: MutableValue<Boolean>,
    onlineFilterState: MutableValue<Boolean>,
    dateFilterState: MutableValue<Boolean>,
    nowFilterState: MutableValue<Boolean>,
    topFilterState: MutableValue<Boolean>,
    versatileFilterState: MutableValue<Boolean>,
    bottomFilterState: MutableValue<Boolean>,
    val ageRangeState: MutableValue<RangeSliderBinding.Range>,
    val ageText: ValueHolder<String>,
    val heightRangeState: MutableValue<RangeSliderBinding.Range>,
    val heightText: ValueHolder<String>,
    val weightRangeState: MutableValue<RangeSliderBinding.Range>,
    val weightText: ValueHolder<String>,
    val distanceRangeState: MutableValue<SingleSliderBinding.Value>,
    val distanceText: ValueHolder<String>,
    submit: UpdateWrapper,
    onBack: () -> Unit
): DestroyableActions() {
    val photoFilter = photoFilterState
    val onlineFilter = onlineFilterState
    val dateFilter = dateFilterState
    val nowFilter = nowFilterState
    val topFilter = topFilterState
    val versatileFilter = versatileFilterState
    val bottomFilter = bottomFilterState
    val distanceUnits: Bridge.LocaleApi.Formatter
    /**
     * Working copy of the preferences; it holds defaults until the fetch callback assigns the
     * saved ones, and each slider change assigns a new instance.
     */
    var filter: SearchPreferences = SearchPreferences()

    init {
        // Throws ClassCastException if the bridge is not a BaseBridge.
        val viewModel = interactor as BaseBridge
        distanceUnits = viewModel.downloads.formatter
        // The subscription handle is released on destroy; the callback ignores the settings it
        // receives.
        addOnDestroyAction(
            viewModel.fileStore.getLocalSettings().subscribe {}
        )
        viewModel.fileStore.filterSettings().fetch { preferences ->
            filter = preferences
            photoFilter.value = preferences.photo
            addOnDestroyAction(photoFilter.observe(ActiveFlagToggle(this)))
            // Each dating-mode toggle is on only if its mode is in the saved set, so a null set
            // turns all three off.
            onlineFilter.value = filter.online?.contains(DatingMode.Online) == true
            dateFilter.value = filter.online?.contains(DatingMode.Date) == true
            nowFilter.value = filter.online?.contains(DatingMode.Now) == true
            onlineFilter.observe(OnlineFilterToggle(this))
            dateFilter.observe(DateFilterToggle(this))
            nowFilter.observe(NowFilterToggle(this))
            // Positions work the other way round: a null set means no restriction, so all three
            // start on, while a non-null set turns on only the listed positions.
            topFilter.value = filter.position?.contains(BodyPosition.Top) ?: true
            versatileFilter.value = filter.position?.contains(BodyPosition.Versatile) ?: true
            bottomFilter.value = filter.position?.contains(BodyPosition.Bottom) ?: true
            topFilter.observe(TopPositionToggle(this))
            versatileFilter.observe(VersatilePositionToggle(this))
            bottomFilter.observe(BottomPositionToggle(this))

            // The age slider spans 18 to 99, and a saved null bound puts that thumb at its end.
            initRangeSlider(
                ageRangeState,
                filter.age,
                18,
                99,
                ageText,
                AgeCaptionFormatter(this),
                RangeFilterUpdater
            )

            initRangeSlider(
                heightRangeState,
                filter.height,
                1220,
                2440,
                heightText,
                HeightCaption(this),
                HeightRangeSliderInit
            )

            initRangeSlider(
                weightRangeState,
                filter.weight,
                41000,
                280000,
                weightText,
                WeightCaption(this),
                WeightRangeSliderInit
            )

            // Distance has a single value: a null distance puts the thumb at the 120000 maximum of
            // a slider that starts at 1000.
            val distance = filter.distance
            val distanceFormatter = DistanceCaption(this)
            distanceText.value = distanceFormatter(distance)
            distanceRangeState.value = (
                SingleSliderBinding.Value(1000f, 120000f, (distance ?: 120000).toFloat())
            )
            addOnDestroyAction(
                distanceRangeState.observe(
                    RangeChangeListener(
                        this,
                        DistanceSliderInit,
                        distanceText,
                        distanceFormatter,
                        1000,
                        120000
                    )
                )
            )
        }
        // The returned handle ties submit clicks to onBack and is released on destroy.
        addOnDestroyAction((submit as ClickSource).wrap(onBack))
    }

    /**
     * Saves the working filter at teardown, the only place this class writes it back.
     */
    override fun onDestroyed() {
        interactor.fileStore.filterSettings().setValue(filter)
    }

    /**
     * Adds or removes one dating mode. Enabling on null starts from an empty set, so (null, Date,
     * true) gives {Date}. Disabling on null stays null, and removing the last mode, as in ({Now},
     * Now, false), gives null rather than an empty set.
     */
    fun updateFlags(set: Set<DatingMode>?, mode: DatingMode, enable: Boolean): Set<DatingMode>? = if (enable) {
        (set ?: setOf()) + mode
    } else if (set == null) {
        null
    } else {
        (set - mode).takeIf { it.isNotEmpty() }
    }

    /**
     * A null or empty input is read as all three positions, so ({}, Top, false) gives {Versatile,
     * Bottom}, while ({Top, Bottom}, Versatile, true) fills the set and returns null.
     */
    fun updateTopFilter(
        set: Set<BodyPosition>?,
        position: BodyPosition,
        enable: Boolean
    ): Set<BodyPosition>? {
        val base = if (set.isNullOrEmpty())
            setOf(BodyPosition.Top, BodyPosition.Versatile, BodyPosition.Bottom)
        else
            set
        val resulting = if (enable) base + position else base - position
        // No position or all positions both mean "no restriction"
        return if (resulting.isEmpty() || resulting.size >= 3) null else resulting
    }

    /**
     * Shows the caption for the saved bounds and puts the thumbs at those bounds or at min and
     * max. On each slider change it rounds the thumbs, stores the trimmed pair into filter through
     * update, and refreshes the caption.
     */
    fun initRangeSlider(
        range: MutableValue<RangeSliderBinding.Range>,
        bounds: Pair<Int?, Int?>?,
        min: Int,
        max: Int,
        text: ValueHolder<String>,
        caption: Function2<Int?, Int?, String>,
        update: Function2<SearchPreferences, Pair<Int?, Int?>?, SearchPreferences>
    ) {
        text.value = caption(bounds?.component1(), bounds?.component2())
        range.value = (
            RangeSliderBinding.Range(
                min.toFloat(),
                max.toFloat(),
                (bounds?.component1() ?: min).toFloat(),
                (bounds?.component2() ?: max).toFloat()
            )
        )
        addOnDestroyAction(
            range.observe { pair ->
                val lower = pair.startValue.roundToInt().takeIf { it > min }
                val upper = pair.endValue.roundToInt().takeIf { it < max }
                // A thumb at its end leaves that side open, so 18..30 saves only the upper bound,
                // as the caption "at most 30" reads; both thumbs at their ends save null.
                filter = update(
                    filter, if (lower != null || upper != null) Pair(lower, upper) else null
                )
                // The caption uses the trimmed values, so it shows what was stored rather than the
                // raw thumb positions.
                text.value = caption(lower, upper)
            }
        )
    }
}
