/*
 * Creates the view holders for user list items. Each holder's bind callback finds the item views,
 * wraps them in text holders or visibility properties, and builds a UserItemPresenter that writes
 * one user's data into them. The interactor and the item click callback are also handed to the
 * base adapter.
 */
package app.userlist.item

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import adapter.ItemViewHolder
import app.grid.GridSetup
import app.host.Bridge
import app.image.view.ImageBinding
import app.profile3.User
import settings.ListStyle
import app.ui.base.ErrorSink
import app.ui.widget2.StatusIndicatorView
import app.userlist.BaseUserListAdapter
import app.userlist.DualVisibilityProperty
import app.userlist.StyledTextProperty
import framework.viewmodel.adapter.image.ContentReportingImageView
import love.magicmirror.R

class UserItemDelegate(
    private val context: ErrorSink,
    private val interactor: Bridge,
    onItemClick: (GridSetup.GridMetrics) -> Unit
) : BaseUserListAdapter(interactor, onItemClick) {

    override fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        onClick: (User) -> Unit
    ): ItemViewHolder<User> {
        // The lambda gets the item view and a user. Each call finds the views again and builds a
        // fresh presenter, so nothing carries over from an earlier bind.
        return ItemViewHolder(parent, viewType, { itemView, user ->
            val photo = itemView.findViewById<ContentReportingImageView>(R.id.photo)
            val imageLoader = context.framework.imageLoader
            val avatar = ImageBinding(photo, imageLoader, 500L, 0, 50L)
            val name = bindTextProperty(itemView, R.id.name, R.id.name_shadow)
            val age = bindTextProperty(itemView, R.id.age, R.id.age_shadow)
            val nameAndAge = bindSingleTextProperty(itemView, R.id.name_and_age)
            // The fourth argument depends on the current list style: true unless it is Large.
            // Location always passes true.
            val headline = bindTextProperty(
                itemView,
                R.id.headline,
                R.id.headline_shadow,
                listStyle != ListStyle.Large
            )
            val onlineStatus = StatusIndicatorView(itemView.findViewById<ImageView>(R.id.online_status))
            val newBadge = itemView.findVisibilityProperty(R.id.new_badge)
            val verifiedBadge = itemView.findVisibilityProperty(R.id.verified_badge)
            // The staff view and its shadow are combined into one property, so the presenter sets
            // their visibility with a single assignment.
            val staff = DualVisibilityProperty(
                bindVisibilityProperty(itemView, R.id.staff),
                bindVisibilityProperty(itemView, R.id.staff_shadow)
            )
            val location = bindTextProperty(itemView, R.id.location, R.id.location_shadow, true)
            // The numbered field views hold height, weight, cut, genital type and preference in
            // that order, and the presenter fills them under those names.
            val fieldHeight = bindSingleTextProperty(itemView, R.id.field_1_1)
            val fieldWeight = bindSingleTextProperty(itemView, R.id.field_1_2)
            val sexCut = bindSingleTextProperty(itemView, R.id.field_2_1)
            val genitalType = bindSingleTextProperty(itemView, R.id.field_2_2)
            val sexPreference = bindSingleTextProperty(itemView, R.id.field_2_3)
            // If the layout has no properties view, enumTags is null and the presenter skips the
            // tags; otherwise the TextView is wrapped for styled text.
            val enumTags = itemView.findViewById<TextView>(R.id.properties)
                ?.let { textView ->
                    StyledTextProperty(textView)
                }
            // The presenter does all its writing in its constructor, so constructing it is what
            // fills the item views.
            UserItemPresenter(
                interactor = interactor,
                user = user,
                avatar = avatar,
                name = name,
                age = age,
                nameAndAge = nameAndAge,
                headline = headline,
                onlineStatusWithVisibility = onlineStatus,
                newBadge = newBadge,
                verifiedBadge = verifiedBadge,
                staff = staff,
                location = location,
                height = fieldHeight,
                weight = fieldWeight,
                sexCut = sexCut,
                genitalType = genitalType,
                sexPreference = sexPreference,
                enumTags = enumTags
            )
        }, onClick)
    }
}
