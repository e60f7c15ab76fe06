package app.render

import app.qr.settings.QrConfig

/**
 * Runnable that renders [renderOptions] and passes the result to [onSuccess],
 * or the thrown exception to [onError].
 */
class RenderTask(
    private val renderOptions: QrConfig,
    private val onSuccess: ((RenderResult) -> Unit)?,
    private val onError: ((Exception) -> Unit)?
) : Runnable {

    override fun run() {
        try {
            // Rendering runs synchronously on the calling thread; a null second argument is passed
            // through unchanged to the renderer.
            val result = BitmapRenderer.render(renderOptions, null)
            val data = RenderResult(result, null, RenderResult.RenderType.Still)
            onSuccess?.invoke(data)
        } catch (e: Exception) {
            // Only Exception subclasses reach onError; when onError is null the failure is dropped
            // silently.
            onError?.invoke(e)
        }
    }
}
