/*
 * Builds and shows the popup menu for one photo, anchored on that photo's row in the fragment's
 * list. It is invoked as a plain function. It assembles PopupMenuBuilder items whose action pairs
 * carry a code from 1 to 5 plus an optional extra value. The fragment's context-menu cache adds
 * them to the menu and handles clicks, using a map built from the pairs that addMenuItems returns.
 */
package app.album.ui

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import app.media.Album
import app.media.Image
import love.magicmirror.R
import ui.menu.PopupMenuBuilder

class ContextMenuAction(
    val fragment: AlbumFragment,
    val position: Int,
    val image: Image,
    val album: Album,
    val canEdit: Boolean,
    val otherAlbums: List<Album>,
) : () -> Unit {

    /**
     * If the row is not laid out (findViewHolderForAdapterPosition returns null), no menu is
     * shown.
     */
    override fun invoke() {
        val view = fragment
            .photoList
            .findViewHolderForAdapterPosition(position)
            ?.itemView ?: return

        val cache = fragment.contextMenu
        val menuItems = listOfNotNull(
            if (!album.isPrivate && !canEdit) {
                PopupMenuBuilder.Item(
                    id = image.id,
                    action = 1 to null,
                    icon = R.drawable.ic_context_set_avatar,
                    title = cache.context.getString(R.string.photo_manager_context_menu_set_avatar),
                    color = R.color.text_primary,
                )
            } else {
                null
            },
            PopupMenuBuilder.Item(
                id = image.id,
                action = 2 to null,
                icon = R.drawable.ic_context_crop,
                title = cache.context.getString(
                    if (image.cropped) R.string.photo_manager_context_menu_recrop
                    else R.string.photo_manager_context_menu_crop
                ),
                color = R.color.text_primary,
            ),
            PopupMenuBuilder.Item(
                id = image.id,
                action = null,
                icon = R.drawable.ic_context_move,
                title = cache.context.getString(R.string.photo_manager_context_menu_move),
                color = R.color.text_primary,
                children = otherAlbums.mapNotNull { a ->
                    a.name?.let {
                        PopupMenuBuilder.Item(
                            id = image.id,
                            action = 3 to a.id,
                            icon = R.drawable.ic_context_move,
                            title = it,
                            color = R.color.text_primary
                        )
                    }
                },
            ),
            PopupMenuBuilder.Item(
                id = image.id,
                action = 4 to null,
                icon = R.drawable.ic_context_view,
                title = cache.context.getString(R.string.photo_manager_context_menu_view),
                color = R.color.text_primary,
            ),
            PopupMenuBuilder.Item(
                id = image.id,
                action = 5 to null,
                icon = R.drawable.ic_context_delete,
                title = cache.context.getString(R.string.photo_manager_context_menu_delete),
                color = R.color.status_red,
            ),
        )
        val popup = PopupMenu(view.context, view)
        val actions = mutableListOf<Pair<Int, Any?>>()
        menuItems.forEach { actions.addAll(cache.cache.addMenuItems(popup.menu, it)) }
        // toMap keeps the last pair for a repeated key.
        val itemsById = actions.toMap()
        popup.setOnMenuItemClickListener { item -> cache.cache.onItemClick(itemsById, item) }
        // The popup is shown through MenuPopupHelper, not popup.show(), so setForceShowIcon can
        // make the item icons visible.
        MenuPopupHelper(view.context, popup.menu as MenuBuilder, view, false, R.attr.popupMenuStyle, 0).apply {
            setForceShowIcon(true)
        }.show()
    }
}
