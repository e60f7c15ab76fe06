/*
 * Binds up to one ProductDetails tier per card, showing its period count, unit and price, and
 * hides cards with no tier or when the whole selector is not visible. A selected index drives one
 * ViewAnimationState per card: the matching card is shown and the others are hidden, animated
 * through SelectionAnimations when the state is finished, otherwise set at once. Card clicks pass
 * their index to SelectorClickListener. Setting value also selects the middle tier by default.
 */
package subscription.selection

import android.view.View
import app.animation2.AnimationEndListener
import app.animation2.ViewAnimationState
import app.components.ui.subscription.SubscriptionCard
import billing.BillingService.ProductDetails
import love.magicmirror.R
import app.binding.BindableText
import java.util.regex.Pattern

class SubscriptionSelector(
    private val cards: List<SubscriptionCard>,
    private val hiddenVisibility: Int = View.GONE
) : BindableText<Any> {

    companion object {
        /**
         * Only a single digit is accepted, e.g. P1M or P3M; a period such as P12M fails the match
         * and leaves that card's texts unchanged.
         */
        private val PERIOD_PATTERN = Pattern.compile("^P\\d[DWMY]$")
    }

    /**
     * Null means no card is selected.
     */
    var selectedIndex: Int? = null
    private var values: List<ProductDetails> = emptyList()
    /**
     * One state per card, in the same order, all sharing one callbacks instance and starting in
     * the not-shown state.
     */
    private val selectors = SelectionAnimations().let { animations ->
        cards.map { ViewAnimationState(it, false, animations) }
    }

    override var visible: Boolean = true
        set(value) {
            // finished follows visibility, so selectIndex animates only while visible; on hiding,
            // running animators are cancelled and every view is set to the end state of its
            // current show flag.
            if (value != field) {
                field = value
                cards.forEachIndexed { i, card ->
                    selectors.forEach {
                        it.finished = value
                        if (!value) {
                            it.animator?.cancel()
                            it.animator = null
                            if (it.show) {
                                it.callbacks.prepareShow(it.targetView)
                            } else {
                                it.callbacks.prepareHide(it.targetView)
                            }
                        }
                    }
                    // A card is hidden when the selector is hidden or has no tier at its index,
                    // e.g. 2 tiers with 3 cards hides the third.
                    card.visibility = if (!value || values.size <= i) {
                        hiddenVisibility
                    } else {
                        View.VISIBLE
                    }
                }
            }
        }

    init {
        cards.forEachIndexed { i, card -> card.setOnClickListener(SelectorClickListener(this, i)) }
    }

    /**
     * A null index hides every card.
     */
    fun selectIndex(index: Int?) {
        selectedIndex = index
        selectors.forEachIndexed { i, it ->
            val show = index != null && index == i
            // Only states whose show flag changes are touched, so selecting the current index
            // again does nothing.
            if (show != it.show) {
                it.show = show
                if (it.finished) {
                    it.animator?.cancel()
                    it.animator = null
                    val animator = if (show) {
                        it.callbacks.createShowAnimator(it.targetView)
                    } else {
                        it.callbacks.createHideAnimator(it.targetView)
                    }
                    if (animator != null) {
                        check(it.animator == null)
                        it.animator = animator
                        animator.addListener(AnimationEndListener(it))
                        animator.start()
                    }
                } else if (show) {
                    it.callbacks.prepareShow(it.targetView)
                } else {
                    it.callbacks.prepareHide(it.targetView)
                }
            }
        }
    }

    /**
     * The getter returns the stored list; the setter casts to List<ProductDetails>, and a value
     * that is not a List throws ClassCastException.
     */
    override var value: Any
        get() = values
        set(value) {
            @Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
            val value = value as List<ProductDetails>
            values = value
            cards.forEachIndexed { i, card ->
                val tier = value.getOrNull(i)
                if (tier != null) {
                    // Upper-casing lets a lower-case period such as p3m match the pattern.
                    val period = tier.period.uppercase()
                    val matcher = PERIOD_PATTERN.matcher(period)
                    if (matcher.matches()) {
                        // For "P3M" the number is "3" and the unit is the plural months string;
                        // for "P1W" it is "1" and the singular week.
                        val number = period.substring(1, period.length - 1)
                        val one = number == "1"
                        card.amount.text = number
                        card.unit.text = when (period.last()) {
                            'W' -> {
                                card.context.getString(if (one) R.string.time_week else R.string.time_weeks)
                            }
                            'M' -> {
                                card.context.getString(if (one) R.string.time_month else R.string.time_months)
                            }
                            'Y' -> {
                                card.context.getString(if (one) R.string.time_year else R.string.time_years)
                            }
                            else -> {
                                // A day period ('D') passes the pattern but has no unit string, so
                                // the unit text is set to null.
                                null
                            }
                        }
                        card.price.text = tier.price
                    }
                }
                card.visibility = if (!visible || tier == null) hiddenVisibility else View.VISIBLE
            }
            // Defaults to the middle tier: 3 tiers give (3 - 1) / 2 = 1, 4 give 1, 1 gives 0, and
            // an empty list gives no selection.
            selectIndex(if (value.isNotEmpty()) (value.size - 1) / 2 else null)
        }
}
