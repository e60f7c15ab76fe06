package cards

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView

/**
 * A card with rounded corners and elevation that holds the content a subclass inflates into it.
 */
open class CardLayout(context: Context, attrs: AttributeSet?) : MaterialCardView(context, attrs)
