package app.album.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.di.framework
import app.dialog.BaseDialog
import app.image.ImageViewBinding
import java.io.Serializable
import love.magicmirror.R

/**
 * Dialog asking for a confirmation of photo deletion.
 *
 * @param F Calling fragment type.
 */
class DeletePhotoDialog<F : Fragment> : BaseDialog<DeletePhotoDialog.DeleteDialogArgs<F>>() {
    /**
     * Arguments passed to the dialog.
     *
     * @param F Calling fragment type.
     * @property fragmentClass Java class of the calling fragment.
     * @property photoName Name shown in the confirmation message.
     * @property imageUrl URL of the image preview to display.
     * @property resultCallback Callback that will be invoked when the dialog is
     * dismissed. Accepts the calling fragment and whether the deletion was accepted.
     */
    class DeleteDialogArgs<F : Fragment>(
        val fragmentClass: Class<F>,
        val photoName: String?,
        val imageUrl: String?,
        val resultCallback: (host: F, result: Boolean) -> Unit
    ) : Serializable

    /**
     * The callback runs only if a fragment of the recorded class is found; otherwise the result is
     * dropped but the dialog is still dismissed.
     */
    fun dismissWithResult(result: Boolean) {
        findFragment(args.fragmentClass)?.let { host -> args.resultCallback(host, result) }
        dismiss()
    }

    /**
     * Back press or an outside tap counts as a declined deletion, so the host always gets a result
     * when it is present.
     */
    override fun onCancel(dialog: DialogInterface) = dismissWithResult(false)

    @SuppressLint("InflateParams") // Root is not needed here
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.Dialog)
        builder.setTitle(R.string.photo_manager_delete_dialog_title)
        // Inflated without a parent because the dialog builder attaches the view itself.
        val inflatedLayout = LayoutInflater.from(requireContext()).inflate(
            R.layout.photo_manager_delete_dialog, null, false
        )
        inflatedLayout.findViewById<TextView>(R.id.description).text = requireContext().getString(
            R.string.photo_manager_delete_dialog_message, args.photoName
        )
        val photoView = inflatedLayout.findViewById<ImageView>(R.id.photo)
        val imageLoader = framework.imageLoader
        val corner = inflatedLayout.resources.getDimensionPixelSize(
            R.dimen.photo_manager_photo_corner_radius
        )
        // Uses the same corner radius as the album thumbnails so the preview matches the grid
        // item.
        ImageViewBinding(photoView, imageLoader, cornerRadius = corner).value = (
            args.imageUrl
        )
        builder.setView(inflatedLayout)
        // Both buttons go through dismissWithResult, so the host sees exactly one result per
        // button press.
        builder.setPositiveButton(requireContext().getString(R.string.dialog_delete)) { _, _ ->
            dismissWithResult(true)
        }
        builder.setNegativeButton(requireContext().getString(R.string.dialog_cancel)) { _, _ ->
            dismissWithResult(false)
        }
        return builder.create()
    }

    companion object {
        const val DEFAULT_FLAGS: Int = 0
    }
}
