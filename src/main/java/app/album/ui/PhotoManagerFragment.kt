package app.album.ui

import android.os.Bundle
import android.view.View
import app.profile3.User
import app.ui.base.BaseFragment
import love.magicmirror.R

/**
 * Photo manager of the user's own albums: one [AlbumFragment] for each album of the profile, in
 * profile order, kept in step as albums come and go.
 */
class PhotoManagerFragment : BaseFragment<Any>(R.layout.photo_manager_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        addDestroyAction(viewModel.network.currentUser().subscribe(::showAlbums))
    }

    /**
     * Album fragments are found again by tag, so the ones restored after recreation are kept and
     * only new albums get a fragment. They belong to the activity, as the dialogs they open find
     * them among the activity's fragments, and sit in this fragment's albums container.
     */
    private fun showAlbums(user: User?) {
        // With no user or no albums, the fragments already shown stay as they are.
        val albums = user?.profile?.albums ?: return
        // One tag per album, in the same order, so tags[index] belongs to albums[index].
        val tags = albums.map { TAG_PREFIX + it.id }
        val transaction = parentFragmentManager.beginTransaction()
        // Fragments of albums no longer in the profile are removed.
        parentFragmentManager.fragments
            .filter { it is AlbumFragment && it.tag !in tags }
            .forEach { transaction.remove(it) }
        albums.forEachIndexed { index, album ->
            if (parentFragmentManager.findFragmentByTag(tags[index]) == null) {
                // Albums that already have a fragment keep it, along with its state.
                transaction.add(R.id.albums, AlbumFragment().apply { args = album.id }, tags[index])
            }
        }
        // After the state is saved the next update of the user catches up.
        if (!transaction.isEmpty && !parentFragmentManager.isStateSaved) {
            transaction.commit()
        }
    }

    companion object {
        private const val TAG_PREFIX = "album-"
    }
}
