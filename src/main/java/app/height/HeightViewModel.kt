/*
 * Holds an editable height, starting at 1800, that local settings, the profile and two
 * repeat-touch buttons update. updateUi renders it into formatted text and a 0..1 progress value,
 * and button steps that would leave 1220..2440 are ignored.
 */
package app.height

import app.binding.MutableValue
import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.profile3.User
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import kotlin.math.roundToInt

class HeightViewModel(
    private val errorReporter: ErrorSink,
    private val interactor: Bridge,
    private val progress: ValueHolder<Float>,
    private val heightText: ValueHolder<String>,
    increase: IconView,
    decrease: IconView,
    private val unitSwitch: MutableValue<Boolean?>
) : DestroyableActions() {

    private var isMetric = false
    private var heightCm = 180 * 10
    private var settings: User? = null

    init {
        unitSwitch.observe(this::updateUnitSystem).let(this::addOnDestroyAction)
        increase.onRepeat { adjustHeight(1) }.let(this::addOnDestroyAction)
        decrease.onRepeat { adjustHeight(-1) }.let(this::addOnDestroyAction)
        val bridge = interactor as BaseBridge
        bridge.fileStore.getLocalSettings().subscribe {
            isMetric = it.imperial
            updateUi()
            // The toggle is seeded from stored settings only while it holds no value, so a choice
            // already on it is not overwritten.
            if (unitSwitch.value == null) unitSwitch.value = isMetric
        }.let(this::addOnDestroyAction)
        bridge.network.profile().subscribe {
            settings = it
            heightCm = it?.profile?.height ?: (180 * 10)
            updateUi()
        }.let(this::addOnDestroyAction)
    }

    private fun updateUnitSystem(imperial: Boolean?) {
        // A null toggle counts as false, both in this flag and in the stored setting.
        isMetric = imperial ?: false
        interactor.fileStore.getLocalSettings().update({
            it.copy(imperial = imperial == true)
        }, {
            updateUi()
        })
    }

    override fun onDestroyed() {
        val heightCm = heightCm
        val settings = settings
        if (settings != null) {
            val previous = settings.profile?.height
            // Sends only when the profile had no height or the height changed; for example, a
            // stored 1800 left at 1800 sends nothing.
            if (previous == null || heightCm != previous) {
                interactor.network.fetchContent("height", heightCm)
                    .onError(errorReporter::error)
                    .execute()
            }
        }
    }

    private fun updateUi() {
        heightCm.also { hEight ->
            heightText.value = interactor.downloads.formatter.formatCount(hEight)
            // Maps 1220..2440 onto 0..1; for example, 1800 gives 580 / 1220 ≈ 0.475.
            progress.value = (hEight - 1220) / 1220f
        }
    }

    // Imperial steps by one inch (25.4), metric by 10 units.
    private fun adjustHeight(i: Int) {
        // With the flag set, 1800 / 25.4 ≈ 70.87 rounds to 71, plus 1 is 72, and 72 × 25.4 =
        // 1828.8 is stored as 1829; without the flag, 1800 + 10 = 1810.
        val change = heightCm.let {
            if (isMetric) {
                (((it / 25.4).roundToInt() + i) * 25.4).roundToInt()
            } else {
                (i * 10.0).roundToInt() + it
            }
        }
        // A step past either bound is dropped, so holding a button stops at the last value inside
        // the range.
        if (change in 1220..2440) {
            heightCm = change
            updateUi()
        }
    }
}
