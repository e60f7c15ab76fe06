package app.dialog

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import app.binding.Refreshable
import app.state2.EventSource

/**
 * Fluent builder for ConfirmDialog whose result is exposed through observe. builderProvider must
 * give this same builder back from the fragment, so that a recreated dialog can reach it.
 */
class DialogBuilder<F : Fragment>(
    protected val fragment: F,
    @StyleRes private val requestCode: Int,
    private val builderProvider: ((F) -> DialogBuilder<*>?)? = null,
) : Refreshable<Boolean> {

    protected val resultSubject = EventSource<Boolean>()

    /**
     * The same, with the theme and the way back named as [theme] and [initializer].
     */
    constructor(fragment: F, initializer: (F) -> DialogBuilder<*>?, @StyleRes theme: Int) : this(fragment, theme, initializer)

    /**
     * The title's string resource; see [titleFormat].
     */
    @StringRes
    var titleRes: Int = 0
        set(value) {
            field = value
            titleFormat(value)
        }

    /**
     * The message's string resource; see [messageFormat].
     */
    @StringRes
    var messageRes: Int = 0
        set(value) {
            field = value
            messageFormat(value)
        }

    /**
     * The positive button's string resource; see [positiveFormat].
     */
    @StringRes
    var positiveRes: Int = 0
        set(value) {
            field = value
            positiveFormat(value)
        }
    private var titleProvider: ((Context) -> CharSequence?)? = null
    private var messageProvider: ((Context) -> CharSequence?)? = null
    private var positiveProvider: ((Context) -> CharSequence?)? = null
    private var negativeProvider: ((Context) -> CharSequence?)? = null

    override fun observe(update: (Boolean) -> Unit): () -> Unit {
        // The provider must return this builder, otherwise results would be lost.
        check(builderProvider == null || builderProvider.invoke(fragment) == this) {
            "Invalid self reference returned."
        }
        // Returns the unsubscribe function.
        return resultSubject.observe(update)
    }

    /**
     * Same as [observe]: the update hears each answer, true for the positive button.
     */
    override fun onResult(update: (Boolean) -> Unit): () -> Unit = observe(update)

    /**
     * The text is formatted later with the dialog's context, so the format args are captured now.
     */
    fun formatText(@StringRes resId: Int, args: Array<out Any?>): (Context) -> CharSequence =
        { context -> context.getString(resId, *args) }

    /**
     * The message, made with the dialog's context when it is shown.
     */
    fun message(text: (Context) -> CharSequence?): DialogBuilder<F> {
        messageProvider = text
        return this
    }

    fun messageFormat(@StringRes resId: Int, vararg args: Any?): DialogBuilder<F> {
        formatText(resId, args).let { messageProvider = it }
        return this
    }

    fun negativeFormat(@StringRes resId: Int, vararg args: Any?): DialogBuilder<F> {
        formatText(resId, args).let { negativeProvider = it }
        return this
    }

    fun positiveFormat(@StringRes resId: Int, vararg args: Any?): DialogBuilder<F> {
        formatText(resId, args).let { positiveProvider = it }
        return this
    }

    fun titleFormat(@StringRes resId: Int, vararg args: Any?): DialogBuilder<F> {
        formatText(resId, args).let { titleProvider = it }
        return this
    }

    /**
     * Shows the dialog; does nothing if the fragment is not added or an equal dialog is already
     * shown.
     */
    override fun refresh() {
        // Only the provider is captured, so the callback stays serializable.
        val provider = builderProvider
        // Each provider is wrapped in a new lambda before it is handed to the dialog.
        val titleT = titleProvider?.let { text -> { context: Context -> text(context) } }
        val msgT = messageProvider?.let { text -> { context: Context -> text(context) } }
        val positiveT = positiveProvider?.let { text -> { context: Context -> text(context) } }
        val negativeT = negativeProvider?.let { text -> { context: Context -> text(context) } }
        // The callback looks the builder up again through the provider, so results reach whichever
        // builder the fragment holds at that time. Without a provider, results are dropped.
        ConfirmDialog.show(
            fragment,
            requestCode,
            titleT,
            msgT,
            positiveT,
            negativeT,
            callback = { fragment: F, value: Boolean ->
                provider
                    ?.invoke(fragment)
                    ?.resultSubject
                    ?.fire(value)
            }
        )
    }
}
