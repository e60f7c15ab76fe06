/*
 * Holds the weight being edited, steps it with the plus and minus buttons, and pushes it to the
 * label and the scale pointer. Stored local settings and the toggle decide whether steps are in
 * pounds or kilograms, and the network profile supplies the starting weight. When the model is
 * destroyed, the weight is sent to the server if it changed.
 */
package app.weight

import app.binding.MutableValue
import app.binding.ValueHolder
import app.host.Bridge
import app.profile3.User
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import kotlin.math.roundToInt

class WeightViewModel(
    private val errorHandler: ErrorSink,
    private val interactor: Bridge,
    private val progress: ValueHolder<Float>,
    private val unitLabel: ValueHolder<String>,
    increase: IconView,
    decrease: IconView,
    private val unitSystem: MutableValue<Boolean?>
) : DestroyableActions() {
    private var profile: User? = null

    private var imperial = false

    /**
     * Weight in grams. A metric step adds 1000, and an imperial step adds one pound, 453.592.
     */
    private var weight: Int = 80000

    init {
        addOnDestroyAction(unitSystem.observe(this::updateUnitSystem))
        addOnDestroyAction(increase.onRepeat { adjustWeight(+1) })
        addOnDestroyAction(decrease.onRepeat { adjustWeight(-1) })
        addOnDestroyAction(interactor.fileStore.getLocalSettings().subscribe { settings ->
            imperial = settings.imperial
            refreshState()
            // Seeds the toggle from the stored settings only while it has no selection yet.
            if (unitSystem.value == null) {
                unitSystem.value = imperial
            }
        })
        addOnDestroyAction(interactor.network.profile().subscribe { user ->
            profile = user
            weight = user?.profile?.weight ?: 80000
            refreshState()
        })
    }

    private fun updateUnitSystem(imperial: Boolean?) {
        this.imperial = imperial ?: false
        interactor.fileStore.getLocalSettings().update({ it.copy(imperial = imperial == true) }, {
            refreshState()
        })
    }

    private fun adjustWeight(weightKg: Int) {
        val w = weight
        // An imperial step converts to pounds and back, e.g. 80000 is 176.37 lb, plus 1 lb gives
        // 80454. Results outside 41000..280000 are dropped.
        val r = if (imperial) ((w / 453.592 + weightKg) * 453.592).roundToInt() else
            w + (weightKg * 1000.0).roundToInt()
        if (41000 <= r && r <= 280000) {
            weight = r
            refreshState()
        }
    }

    override fun onDestroyed() {
        val w = weight
        // Nothing is sent until a profile has loaded, and then only when the stored weight is
        // missing or differs.
        profile?.let { user ->
            if (user.profile?.weight == null || w != user.profile?.weight)
                interactor.network.fetchContent("weight", value = w)
                        .onError(errorHandler::error).execute()
        }
    }

    private fun refreshState() {
        val w = weight
        unitLabel.value = interactor.downloads.formatter.formatInt(w)
        // Maps the allowed range onto 0..1, e.g. 80000 gives 39000 / 239000 ≈ 0.163.
        progress.value = (w - 41000).toFloat() / (280000 - 41000).toFloat()
    }
}
