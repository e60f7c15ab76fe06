/*
 * Keeps the tab list in step with the profile: each resources update that carries profile albums
 * rebuilds the list as one titled page per private album, in profile order, followed by a final
 * plain page titled with the sent-requests string. Updates without a profile or albums leave the
 * list unchanged.
 */
package app.albums

import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import love.magicmirror.R
import java.util.ArrayList

internal class AlbumRequestsViewModel(private val interactor: Bridge,
                                      private val albums: ValueHolder<List<Titled>>)
    : DestroyableActions() {


    init {

        addOnDestroyAction((interactor as BaseBridge).network.observeResources().subscribe {

            it?.profile?.albums?.let { all ->

                val data: MutableList<Titled> = ArrayList()

                //Only the private Albums get a page, followed by the sent requests
                val privateAlbums = all.filter { it.isPrivate }
                privateAlbums.forEach {
                    // A private album with a null name gets an empty tab title.
                    data.add(Titled.TitledAlbum(it.name ?: "", it))
                }

                data.add(Titled.PlainTitle(interactor.downloads.getString(R.string.album_access_sent_requests)))
                albums.value = data
            }
        })
    }
}
