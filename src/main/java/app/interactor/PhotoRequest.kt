/*
 * Lets a host fragment get a photo from the camera or gallery and crop it. Outcomes come back
 * through a shared result subscription and through failure dialogs. A lifecycle observer builds
 * the camera, gallery and crop launchers when the host is created. It stops the camera and gallery
 * observations when the host is destroyed. The result's block shows a source dialog and sends the
 * choice, through the host's current request, to the matching launcher. Every launcher needs an
 * attached host because it is built with requireContext.
 */
package app.interactor

import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.binding.Refreshable
import app.binding.ValueSink
import app.dialog.DialogBuilder
import app.di.AppComponents
import app.di2.AppComponent
import app.photopick.CropImageContract
import app.photopick.PickImageContract
import app.photopick.TakePhotoContract
import app.state2.Subscription
import ui.showOptionsDialog
import java.io.Serializable
import love.magicmirror.R

/**
 * hostToRequest maps a host to its request; each failure dialog uses it to find that same dialog
 * from whichever host it is handed.
 */
class PhotoRequest<F>(
    val framework: AppComponents,
    val fragment: F,
    val hostToRequest: (F)-> PhotoRequest<F>
): Serializable where F: Fragment, F: PhotoRequest.Host {
    /**
     * The fragment that asks for photos: the services the camera's file is made through (the
     * app's own unless the host names others), and the request it holds, found again when the
     * fragment is made anew.
     */
    interface Host {
        val scope: AppComponents
            get() = getLauncher()
        /**
         * Same as [scope]; the app's own services unless the host names others.
         */
        fun getLauncher(): AppComponents = AppComponent.framework
        fun getRequest(): PhotoRequest<*>
    }

    val tracker = framework.loggerFactory.getLogger(PhotoRequest::class.java)

    internal var cameraLauncher: TakePhotoContract? = null
        private set
    internal var galleryLauncher: PickImageContract? = null
        private set

    /**
     * Stop functions returned by the launchers' observe; onDestroy invokes and clears them so
     * picks no longer reach result.
     */
    var cameraSubscription: (()-> Unit)? = null
    var gallerySubscription: (()-> Unit)? = null

    init {
        fragment.lifecycle.addObserver(object: LifecycleObserver {
            // Builds all three launchers as soon as the host is created, so they exist before any
            // photo is asked for.
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                this@PhotoRequest.ensureRequests()
                this@PhotoRequest.ensureCrop()
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                cameraSubscription?.invoke()
                cameraSubscription = null
                gallerySubscription?.invoke()
                gallerySubscription = null
            }
        })
    }

    val result = Subscription<Uri?> {
        showOptionsDialog(
            fragment,
            fragment.getString(R.string.photo_source_title),
            mapOf(
                1 to R.string.photo_source_camera,
                2 to R.string.photo_source_gallery
            ),
            mapOf(
                1 to R.drawable.ic_photo_camera,
                2 to R.drawable.ic_photo_gallery
            ),
            fragment.getString(R.string.dialog_cancel)
        ) { fragment, selection ->
            // 1 = camera, 2 = gallery
            if (selection == 1)
                // Uses the fragment passed to the callback and its getRequest, not this request,
                // so the current host's launcher and dialog are used. Each file gets a fresh name,
                // photo.<millis>.jpg. A failed create shows the take-fail dialog instead of
                // opening the camera.
                fragment.scope.files.create("photo.${System.currentTimeMillis()}.jpg", Uri::class.java)
                    .onSuccess { fragment.getRequest().cameraLauncher?.accept(it) }
                    .onError { fragment.getRequest().takeFailDialog.show() }.execute()
            else if (selection == 2)
                // The gallery launcher takes no input. Any other selection, such as cancel, does
                // nothing.
                fragment.getRequest().galleryLauncher?.accept(null)
        }
    }
    fun requestPhoto(): Refreshable<Uri?> {
        // Rejects a detached host with a clear message before requireContext in ensureRequests
        // would throw.
        if (fragment.context == null)
            throw IllegalStateException("Host fragment is not attached.")
        ensureRequests()
        return result
    }

    /**
     * The photos picked, from the camera or the gallery; null when the pick failed.
     */
    @JvmName("pickedPhotos")
    fun getResult(): Refreshable<Uri?> = result

    /**
     * The lambda resolves a host to this same dialog on that host's request.
     */
    val takeFailDialog: DialogBuilder<F> = DialogBuilder(fragment, R.style.Dialog) { hostToRequest(it).takeFailDialog }.apply {
        titleFormat(R.string.photo_take_fail_title)
        messageFormat(R.string.photo_take_fail_message)
        positiveFormat(R.string.dialog_ok)
    }
    val selectFailDialog: DialogBuilder<F> = DialogBuilder(fragment, R.style.Dialog) { hostToRequest(it).selectFailDialog }.apply{
        titleFormat(R.string.photo_select_fail_title)
        messageFormat(R.string.photo_select_fail_message)
        positiveFormat(R.string.dialog_ok)
    }
    val cropFailDialog: DialogBuilder<F> = DialogBuilder(fragment, R.style.Dialog) { hostToRequest(it).cropFailDialog }.apply{
        titleFormat(R.string.photo_crop_fail_title)
        messageFormat(R.string.photo_crop_fail_message)
        positiveFormat(R.string.dialog_ok)
    }

    /**
     * The fragment that asks for photos.
     */
    val host: F get() = fragment

    /**
     * The photos picked, as [requestPhoto] gives them, leaving out failed picks.
     */
    fun selectedUris(): Refreshable<Uri> {
        // requestPhoto builds the launchers and throws for a detached host. refresh passes
        // straight through, and only non-null Uris reach the observer.
        val picked = requestPhoto()
        return object : Refreshable<Uri> {
            override fun refresh() = picked.refresh()

            override fun observe(update: (Uri) -> Unit) = picked.observe { it?.let(update) }
        }
    }

    /**
     * Builds the camera and gallery launchers if they are not built yet.
     */
    fun prepare() = ensureRequests()

    /**
     * The photos picked, once [prepare] has built the launchers; null before.
     */
    val launcher: Refreshable<Uri?>?
        get() = if (cameraLauncher != null && galleryLauncher != null) result else null

    /**
     * The crop launcher: takes an image id with the Uri of the image to crop and answers the id
     * with the cropped Uri, null when the crop failed. A null input Uri launches nothing.
     */
    fun prepareCrop(): ValueSink<Pair<String, Uri?>, Pair<String, Uri?>> {
        ensureCrop()
        // ensureCrop has just run, so cropLauncher is set unless requireContext threw.
        val handler = cropLauncher!!
        return object : ValueSink<Pair<String, Uri?>, Pair<String, Uri?>> {
            override fun accept(o: Pair<String, Uri?>) {
                o.second?.let { handler.accept(o.first to it) }
            }

            override fun observe(update: (Pair<String, Uri?>) -> Unit) = handler.launcher.observe(update)
        }
    }

    /**
     * Built only once. requireContext throws when the host is detached, and a failed crop shows
     * cropFailDialog.
     */
    fun ensureCrop() { if (cropLauncher == null) {
        cropLauncher = PickerHandler(framework, CropImageContract(
            fragment.requireContext(),
            fragment,
            tracker,
            activityTitle = fragment.requireContext().getString(R.string.crop_title),
            menuIconColor = ContextCompat.getColor(fragment.requireContext(), R.color.text_primary),
        ) {
            cropFailDialog.show()
        })
    } }

    /**
     * Set only by ensureCrop; null until it runs.
     */
    internal var cropLauncher: PickerHandler? = null
        private set

    internal class PickerHandler(
        val framework: AppComponents,
        val launcher: CropImageContract
    ): ValueSink<Pair<String, Uri>, Uri> {
        override fun accept(value: Pair<String, Uri>) {
            val input = value
            // Client config is refreshed before every crop. minCropSize becomes a square ratio, so
            // 400 gives 400 to 400. A missing config, image or size gives a null ratio.
            framework.store.clientConfig().refresh { config ->
                launcher.launch(
                    CropImageContract.CropInput(
                        imageId = input.first,
                        inputUri = input.second,
                        aspectRatio = config?.image?.minCropSize?.let { it to it }
                    )
                )
            }
        }

        /**
         * Only crops that produced a Uri reach update; pairs with a null Uri are dropped.
         */
        override fun observe(update: (Uri)-> Unit) = launcher.observe { it.second?.let(update) }
    }

    /**
     * Each launcher is created and subscribed only once, and both camera and gallery push into the
     * same result. A failure in either shows its own dialog.
     */
    fun ensureRequests() {
        if (cameraLauncher == null) {
            cameraLauncher = TakePhotoContract(fragment.requireContext(), fragment, tracker) {
                takeFailDialog.show()
            }
            // The stop function is kept so onDestroy can end this observation.
            cameraSubscription = cameraLauncher!!.observe {
                result.result(it)
            }
        }
        if (galleryLauncher == null) {
            galleryLauncher = PickImageContract(fragment.requireContext(), fragment, tracker){
                selectFailDialog.show()
            }
            gallerySubscription = galleryLauncher!!.observe {
                result.result(it)
            }
        }
    }
}
