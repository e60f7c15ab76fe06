/*
 * Drives an album selector for the user userId. It waits for the current profile, notes whether it
 * has that id, runs a first selection with no album, and only then subscribes its photo click,
 * album change, select button and user update handlers. A confirmed access request reloads the
 * album and then refreshes the user with useCache set to false, while a confirmed cancellation
 * fetches the album's accesses and hands them to CancelAccessAction. Every subscription is
 * released on destroy.
 */
package app.features

import app.binding.Bindable
import app.binding.DualSink
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.binding.ValueSource
import app.events2.AccessStatus
import app.host.Bridge
import app.media.Album
import app.media.Image
import app.profile3.User
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.binding.BindableText

class AlbumSelectorViewModel(val router: ErrorSink, val interactor: Bridge, val userId: Int, val photos: ValueHolder<List<Image>>, val selectedAlbum: ValueSource<String?>, photoClick: Bindable<Image>, val albumLabel: BindableText<String>, val accessStatus: ValueHolder<AccessStatus?>, val selectButton: UpdateWrapper, requestAccess: DualSink<Triple<String, String, String>, Triple<String, String, String>, Boolean>, cancelRequest: DualSink<Triple<String, String, String>, Triple<String, String, String>, Boolean>, 
    val onPhotoSelected: (Int) -> Unit) : DestroyableActions() {

    /**
     * True only when the current profile is non-null and has the same id as userId.
     */
    var isAlbumSelected: Boolean = false

    val requestAccessAction: DualSink<Triple<String, String, String>, Triple<String, String, String>, Boolean> = requestAccess

    val cancelRequestAction: DualSink<Triple<String, String, String>, Triple<String, String, String>, Boolean> = cancelRequest

    init {
        this.albumLabel.visible = false
        interactor.framework.store.profileSource().refresh { f: User? ->
            this.isAlbumSelected = f != null && f.id == userId
            onAlbumSelected(null)
            addOnDestroyAction(photoClick.subscribe(PhotoClickHandler(this)))
            addOnDestroyAction(selectedAlbum.observe(AlbumSelectionHandler2(this)))
            addOnDestroyAction(selectButton.onClick(PhotoSelectAction(this)))
            addOnDestroyAction(interactor.settings.observeUser(userId).subscribe(RefreshSelectionAction(this)))
        }
        addOnDestroyAction(this.requestAccessAction.observeResult { (albumId, _, _), confirmed ->
            if (confirmed) {
                this.interactor.framework.bridge.albums().albumById(albumId).onSuccess { this.interactor.settings.observeItem(this.userId).refresh(useCache = false) {} }.execute()
            }
        })
        addOnDestroyAction(this.cancelRequestAction.observeResult { (albumId, _, _), confirmed ->
            if (confirmed) {
                this.router.framework.api.sessionQueries().albumAccessesOf(albumId).onSuccess(CancelAccessAction(albumId, this)).execute()
            }
        })
    }

    /**
     * Logs the id, then looks up the user and selected album and passes both to a new
     * AlbumSelectedAction carrying that id.
     */
    fun onAlbumSelected(s: String?) {
        this.interactor.tracker.verbose("Album $s selected.")
        observeUserAndAlbum(AlbumSelectedAction(this, s))
    }

    /**
     * Refreshes the user and finds the album whose id equals selectedAlbum's current value; with
     * value a2 and albums a1, a2 it passes a2, while a null value or no match passes null.
     */
    fun observeUserAndAlbum(action: (User?, Album?) -> Unit) {
        this.interactor.settings.observeItem(this.userId).refresh { f: User? ->
            action(f, this.selectedAlbum.value?.let { selectedId ->
                f?.profile?.albums?.firstOrNull { a -> a.id == selectedId }
            })
        }
    }

}
