/*
 * Card view that inflates its own layout and exposes the amount, unit and price text views for
 * callers to fill in.
 */
package app.components.ui.subscription

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import cards.CardLayout
import love.magicmirror.R

class SubscriptionCard(context: Context, attrs: AttributeSet) : CardLayout(context, attrs) {
    val amount: TextView
    val unit: TextView
    val price: TextView

    init {
        inflate(context, R.layout.subscription_card, this)
        amount = findViewById(R.id.amount)
        unit = findViewById(R.id.unit)
        price = findViewById(R.id.price)
    }
}
