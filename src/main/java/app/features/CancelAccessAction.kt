package app.features

import app.events2.AccessStatus
import app.events2.AlbumAccess

/**
 * Withdraws the pending access requests for the album albumId, then reloads the profile's user so
 * the album shows its new status.
 */
class CancelAccessAction(
    private val albumId: String,
    private val viewModel: AlbumSelectorViewModel
) : (List<AlbumAccess>) -> Unit {

    override fun invoke(accesses: List<AlbumAccess>) {
        accesses
            .filter { it.albumId == albumId && it.access == AccessStatus.Pending }
            .forEach { access ->
                viewModel.interactor.tracker.info("Cancel access request ${access.id} for album $albumId")
                viewModel.interactor.framework.bridge.albums().albumAccess(access.id)
                    .onSuccess {
                        viewModel.interactor.settings.observeItem(viewModel.userId).refresh(useCache = false) {}
                    }
                    .onError(viewModel.router::onError)
                    .execute()
            }
    }
}
