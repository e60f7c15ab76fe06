/*
 * Builds the profile screen for one user. onViewCreated wires the layout's views into a
 * ProfileViewModel through factory lambdas and an album binder, then registers that model with
 * destroyableActions. The section factory and the row factory both inflate into the properties
 * container. The albums list is an ItemsBinder sized from the container width. An EventSource
 * carries album clicks from the binder to the model, and the activity's usernameState serves as
 * the selected-album holder that the binder and the model share.
 */
package app.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import adapter.ItemsBinder
import app.screen.profile.ProfileViewActivity
import app.state2.EventSource
import app.ui.base.BaseFragment
import app.ui2.ViewVisibility
import love.magicmirror.R
import ui.binding.TextBinding

class ProfileViewFragment : BaseFragment<Int>(R.layout.profile_view_content_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The fragment argument is read as the viewed user's id.
        val userId = (args as Number).toInt()
        // AlbumItemClick emits clicked album ids here, and the model observes them through its
        // This parameter.
        val userSelection = EventSource<String>()
        // The host context must be a ProfileViewActivity, or the cast throws; its usernameState
        // goes both to AlbumViewBinder and to the model as selectedAlbum.
        val userId2 = (view.context as ProfileViewActivity).usernameState

        // Each section header and property row is appended to this container in the order the
        // model creates them, so the on-screen order follows the model's construction order.
        val section = view.findViewById<View>(R.id.properties) as ViewGroup

        val profile = ProfileViewModel(
            interactor = viewModel,
            userId = userId,
            sectionContainer = ViewVisibility(view.findViewById<View>(R.id.staff_badge), 8),
            sectionFactory = { label: String ->
                val header = LayoutInflater.from(section.context)
                    .inflate(
                        R.layout.profile_edit_header,
                        section,
                        false
                    ) as TextView
                header.text = label
                section.addView(header)
                ViewVisibility(header, 8)
            },
            values = { label: String ->
                val row = LayoutInflater.from(section.context)
                    .inflate(R.layout.profile_view_property, section, false)
                val title = row.findViewById<TextView>(R.id.title)
                val value = row.findViewById<View>(R.id.value) as TextView
                title.text = label
                section.addView(row)
                // the title row is shown and hidden together with the value
                TextBinding(value).also { it.addLinkedViews(listOf(title)) }
            },
            albumsList = view.findViewById<ViewGroup>(R.id.albums)
                .let { container ->
                    val screenWidth = container.measuredWidth.takeIf { it > 0 }
                        ?: container.resources.displayMetrics.widthPixels
                    // The usable width is the measured width when it is positive, otherwise the
                    // display width, minus the start and end padding.
                    val useAvailableWidth =
                        (screenWidth - container.paddingStart - container.paddingEnd)

                    // occupy approximately 1/2 of the space
                    val numItemsOnScreen = (useAvailableWidth * 0.5f).toInt()

                    val itemSize =
                        container.resources.getDimensionPixelSize(R.dimen.profile_view_photo_size)

                    // The third AlbumViewBinder argument counts the items that fit in half the
                    // width: a usable width of 1000 px with 200 px items gives (500 - 200) / 200 +
                    // 1 = 2, and a half width of 150 still gives 1 because integer division
                    // truncates toward zero.
                    ItemsBinder(
                        container,
                        R.layout.profile_view_album,
                        AlbumViewBinder(
                            this,
                            userId,
                            (numItemsOnScreen - itemSize) / itemSize + 1,
                            userId2
                        ),
                        AlbumItemClick(userSelection)
                    )
                },
            This = userSelection,
            selectedAlbum = userId2,
            birthdateFormatter = FormatDateFunction(this),
            dateTimeFormatter = FormatDateTimeFunction(this)
        )

        // The model holds its user and album subscriptions as its own on-destroy actions, and is
        // itself added to the fragment's destroyableActions.
        destroyableActions += profile
    }

    companion object {
        const val DEFAULT_OFFSET = 0
    }
}
