/*
 * Hosts the photo album grid: its fields build the dialogs and the delete emitter, and
 * onViewCreated wires a keyed image list, a sectioned grid adapter and the photo request launchers
 * into an AlbumPhotosViewModel registered with addDestroyable. Deletion runs through
 * deleteLauncher, which shows DeletePhotoDialog with a DeleteCallback; when the user accepts, the
 * callback emits the image id on deleteLauncher.output. The context menu is built in onAttach,
 * which the fragment lifecycle runs before onViewCreated reads contextMenu.selections.
 */
package app.album.ui

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponents
import app.dialog.BaseDialog
import app.dialog.ConstantLabelProvider
import app.dialog.ConstantStringProvider
import app.dialog.ConstantTextProvider
import app.dialog.InputBuilder
import app.dialog.InputDialogBuilder
import core.model.error.ApiError
import app.grid.GridSetup
import app.interactor.PhotoRequest
import app.list.KeyedItems
import app.menu.ContextMenuAdapter
import app.reorder.SectionedAdapter
import app.state2.Emitter
import app.textfield.TextInputLayoutBinding
import ui.binding.Throttle
import app.ui.base.BaseFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.media.Album
import app.media.Image
import love.magicmirror.R

/**
 * Photo manager fragment that contains a photo album.
 *
 * @property request Request for picking photos.
 */
open class AlbumFragment : BaseFragment<String>(R.layout.photo_manager_album), PhotoRequest.Host {
    /**
     * Property initializers run in declaration order, so this must stay above request, whose
     * initializer reads framework.
     */
    final override val framework: AppComponents = super.framework

    /**
     * The getter is renamed because the default name getRequest would clash with the explicit
     * PhotoRequest.Host override below.
     */
    @get:JvmName("requestValue")
    val request: PhotoRequest<AlbumFragment> = PhotoRequest(framework, this) { request }

    /**
     * Returns the same instance held by the property, so the host and the fragment share one
     * request.
     */
    override fun getRequest() = request

    /** Throttle for showing the context menu of a photo. */
    val menuEvents = Throttle()

    /**
     * Each builder gets a lambda returning its own field, such as { cropDialog }, and this one
     * takes the Image to crop.
     */
    val cropDialog: InputBuilder<AlbumFragment, Image> = InputBuilder<AlbumFragment, Image>(
        this, R.style.Dialog, { cropDialog }
    ).also {
        it.heading = ConstantTextProvider("Must crop")
        it.message = ConstantLabelProvider("This photo is not cropped. You need to crop it before setting it as avatar.")
        it.positiveLabel = ConstantStringProvider("Crop")
        it.negativeText(R.string.dialog_cancel)
    }

    /**
     * Typed as InputBuilder with a String argument, so the view model can treat it like the other
     * dialogs.
     */
    val editNameDialog: InputBuilder<AlbumFragment, String> = InputDialogBuilder<AlbumFragment>(
        this, R.style.Dialog, { editNameDialog }
    ).also {
        it.layoutResId = R.layout.input_dialog
        // Inside this lambda, it is the inflated dialog layout and not the builder, and the
        // returned TextInputLayoutBinding ties the hint layout to its edit field.
        it.layoutInitializer = {
            val inputLayout = it.findViewById<TextInputLayout>(R.id.input_layout)
            inputLayout.setHint(R.string.username_edit_hint)
            val inputEdit = it.findViewById<TextInputEditText>(R.id.input_edit)
            inputEdit.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            TextInputLayoutBinding(inputLayout, inputEdit)
        }
        it.titleRes(R.string.photo_album_edit_name)
        it.message = it.text(R.string.username_edit_explanation)
        it.positiveText(R.string.dialog_save)
        it.negativeText(R.string.dialog_cancel)
    }

    val reselectDialog: InputBuilder<AlbumFragment, ApiError> = InputBuilder<AlbumFragment, ApiError>(
        this, R.style.Dialog, { reselectDialog }
    ).also {
        // Here it is the ApiError argument and not the builder, so the title and body come from
        // the error itself.
        it.title = { it.message }
        it.message = { it.details() }
        it.positiveText(R.string.image_reselect_confirm)
        it.negativeText(R.string.dialog_cancel)
    }

    /**
     * The Image rides along in the second slot, while only the first slot, the error, is read for
     * the texts.
     */
    val recropDialog: InputBuilder<AlbumFragment, Pair<ApiError, Image>> =
        InputBuilder<AlbumFragment, Pair<ApiError, Image>>(
            this, R.style.Dialog, { recropDialog }
        ).also {
            it.title = { it.first.message }
            it.message = { it.first.details() }
            it.positiveText(R.string.crop_recrop_confirm)
            it.negativeText(R.string.dialog_cancel)
        }

    /**
     * Launcher for [DeletePhotoDialog]. Accepts the [Image] to delete and the
     * [Album] it belongs to; emits the id of an image whose deletion was accepted.
     */
    val deleteLauncher = Emitter<Pair<Image, Album>, String> { (image, album) ->
        DeletePhotoDialog<AlbumFragment>().apply {
            withArgs(
                DeletePhotoDialog.DeleteDialogArgs(
                    fragmentClass = this@AlbumFragment.javaClass,
                    photoName = album.name,
                    imageUrl = image.thumbnail,
                    resultCallback = DeleteCallback(image)
                )
            )
        }.let { dialog -> BaseDialog.showIfAbsent(dialog, parentFragmentManager) }
    }

    /**
     * Assigned in onAttach, and reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contextMenu: AlbumContextMenu

    /** Scrolling container for the album. */
    lateinit var photoList: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contextMenu = AlbumContextMenu(context)
    }

    /**
     * Passed to the view model as a function reference, and each call goes through menuEvents so
     * the menu is shown throttled.
     */
    private fun showContextMenu(position: Int, image: Image, album: Album, isAvatar: Boolean, items: List<Album>) {
        menuEvents.runThrottled(ContextMenuAction(this, position, image, album, isAvatar, items))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val callbacks = createErrorSink(view)
        // Items are keyed by image id and compared with ==, so an image whose fields change under
        // the same id counts as the same key with new content.
        val list = KeyedItems<Image, String>({ id }, { item1, item2 -> item1 == item2 })
        val adapter = SectionedAdapter(
            list,
            R.layout.photo_manager_thumbnail,
            PhotoItemFactory(view = this@AlbumFragment, callbacks = callbacks),
            R.layout.photo_manager_add_photo,
            R.layout.photo_manager_delete_photo
        )
        val container = view.findViewById<View>(R.id.photo_list) as RecyclerView
        container.adapter = adapter
        GridSetup(
            container,
            minItemSize = R.dimen.photo_manager_photo_size,
            spacing = R.dimen.photo_manager_photo_spacing
        ).attach(null)
        photoList = container
        val interactor = viewModel
        val arguments = args
        val menuAdapter = ContextMenuAdapter(activity, 1)
        // The crop launcher is taken before the attach check, while the main launcher is only read
        // after prepare.
        val cropLauncher = request.prepareCrop()
        // The photo request can only be launched while the host is attached
        check(request.host.context != null) { "Host fragment is not attached." }
        request.prepare()
        // The !! throws if prepare left the launcher null.
        val launcher = request.launcher!!
        // The arguments are positional, so their order must match the AlbumPhotosViewModel
        // constructor.
        addDestroyable(
            AlbumPhotosViewModel(
                callbacks,
                interactor,
                arguments,
                menuAdapter,
                list.items,
                null,
                adapter.moves,
                adapter.addClicks,
                adapter.itemClicks,
                adapter.deleteClicks,
                editNameDialog,
                cropLauncher,
                launcher,
                deleteLauncher,
                ::showContextMenu,
                contextMenu.selections,
                cropDialog,
                reselectDialog,
                recropDialog
            )
        )
    }

    companion object {
        const val DEFAULT_FLAGS: Int = 0
    }
}
