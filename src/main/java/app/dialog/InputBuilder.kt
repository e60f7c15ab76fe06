package app.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import app.binding.DualSink
import app.binding.ValueSink
import app.state2.BiEventHandlers
import java.io.Serializable

/**
 * Collects text providers and listeners for a confirm dialog that reports a Boolean result
 * together with the value it was shown for.
 */
open class InputBuilder<F : Fragment, I : Serializable>
internal constructor(
        internal val fragment: F,
        themeId: Int,
        displayHandle: ((F) -> InputBuilder<F, I>)?
) : ValueSink<I, Boolean>, DualSink<I, I, Boolean> {
    /**
     * The dialog theme, and the way back from a fragment to the builder it holds.
     */
    internal val dialogId: Int = themeId
    internal val selfReference: ((F) -> InputBuilder<F, I>)? = displayHandle
    var titleProvider: ((Context, I) -> CharSequence)? = null
    var positiveTextProvider: ((Context, I) -> CharSequence)? = null
    var negativeTextProvider: ((Context, I) -> CharSequence)? = null
    var neutralTextProvider: ((Context, I) -> CharSequence)? = null

    internal val listeners = BiEventHandlers<I, Boolean>()

    /**
     * The same, with the theme and the way back named as [theme] and [initializer].
     */
    internal constructor(fragment: F, initializer: (F) -> InputBuilder<F, I>, theme: Int) : this(fragment, theme, initializer)

    override fun observe(update: (Boolean) -> Unit): () -> Unit {
        // Listeners are reached after a result only through selfReference(fragment), so it must
        // return this very builder or they would never fire.
        if(selfReference != null && selfReference.invoke(fragment) != this) {
            throw IllegalStateException("Invalid self reference returned.")
        }

        // add a listener that will ignore the input parameter
        return listeners.add { v1: I, v2: Boolean -> update(v2) }
    }

    /**
     * Each provider is wrapped to capture the accepted value, so the dialog only needs a Context
     * to render its text.
     */
    override fun accept(value: I) {
        val selfReference = this.selfReference
        val fragment = this.fragment
        val dialogId = this.dialogId

        val titleTextProvider = this.titleProvider
        val titleProvider: ((Context) -> CharSequence)? = if (titleTextProvider != null) {
            { context: Context -> titleTextProvider(context, value) }
        } else null

        val positiveTextProvider = this.positiveTextProvider
        val positiveProvider: ((Context) -> CharSequence)? = if (positiveTextProvider != null) {
            { context: Context -> positiveTextProvider(context, value) }
        } else null

        val negativeTextProvider = this.negativeTextProvider
        val negativeProvider: ((Context) -> CharSequence)? = if(negativeTextProvider != null) {
            { context: Context ->
                negativeTextProvider(context, value)
            }
        } else null

        val neutralTextProvider = this.neutralTextProvider
        val neutralProvider: ((Context) -> CharSequence)? = if (neutralTextProvider != null) {
            { context: Context ->
                neutralTextProvider(context, value)
            }
        } else null

        // Given the fragment at result time, not the captured one, so the current builder's
        // listeners are found and this stale one is skipped.
        val onResult = { f: F, bv: Boolean ->
            if (selfReference != null) {
                val builder = selfReference(f)
                builder
                        ?.listeners
                        ?.fire(value, bv)
            }
            Unit
        }

        // Result delivery depends on selfReference; without it the dialog still shows but no
        // listener is called.
        ConfirmDialog.show(fragment, dialogId,
                titleProvider, positiveProvider, negativeProvider, neutralProvider,
                callback = onResult)
    }

    override fun bind(handler: (I, Boolean) -> Unit): () -> Unit {
        // Same self-reference check as observe, for the same reason.
        if (selfReference != null && selfReference(fragment) != this) {
            throw IllegalStateException("Invalid self reference returned.")
        }
        return listeners.add(handler)
    }

    fun setTitleProvider(provider: (Context, I) -> CharSequence): InputBuilder<F, I> {
        this.titleProvider = provider
        return this
    }

    /**
     * The title, made from the value the dialog is shown for.
     */
    fun setTitleProvider(text: (I) -> CharSequence): InputBuilder<F, I> = setTitleProvider { _: Context, value: I -> text(value) }

    fun setTitle(id: Int, vararg args: Any): InputBuilder<F, I> {
        this.titleProvider = formatText(id, *args)
        return this
    }

    /**
     * The text ignores the value; args are formatted into the string resource each time it is
     * invoked.
     */
    fun formatText(id: Int, vararg args: Any): ((Context, I) -> CharSequence) {
        return object : (Context, I) -> CharSequence {
            override fun invoke(context: Context, value: I): CharSequence {
                return context.getString(id, *args)
            }
        }
    }

    /**
     * The title, made from the value the dialog is shown for; a value without one gives an empty
     * title.
     */
    fun title(text: (I) -> CharSequence?): InputBuilder<F, I> = setTitleProvider { _: Context, value: I -> text(value) ?: "" }

    /**
     * The message, made from the value the dialog is shown for; it is the text the positive
     * provider holds, which the dialog shows as its message.
     */
    fun message(text: (I) -> CharSequence): InputBuilder<F, I> = setPositiveTextProvider { _: Context, value: I -> text(value) }

    /**
     * The same, for a message that also needs the dialog's context.
     */
    fun message(text: (Context, I) -> CharSequence): InputBuilder<F, I> = setPositiveTextProvider(text)

    fun title(id: Int): InputBuilder<F, I> = setTitle(id)

    /**
     * The text of the dialog's positive button, which this builder keeps as its negative text (see
     * accept).
     */
    fun positive(id: Int): InputBuilder<F, I> = setNegativeText(id)

    /**
     * Same as [positive].
     */
    fun positiveAction(id: Int): InputBuilder<F, I> = positive(id)

    /**
     * The text of the dialog's negative button, which this builder keeps as its neutral text.
     */
    fun negativeAction(id: Int): InputBuilder<F, I> = setNeutralText(id)

    fun setPositiveTextProvider(text: (I) -> CharSequence): InputBuilder<F, I> = message(text)

    fun setPositiveTextProvider(provider: (Context, I) -> CharSequence): InputBuilder<F, I> {
        this.positiveTextProvider = provider
        return this
    }

    fun setNeutralText(id: Int, vararg args: Any): InputBuilder<F, I> {
        this.neutralTextProvider = formatText(id, *args)
        return this
    }

    fun setNegativeText(id: Int, vararg args: Any): InputBuilder<F, I> {
        this.negativeTextProvider = formatText(id, *args)
        return this
    }

    /**
     * Same as [titleProvider].
     */
    var heading: ((Context, I) -> CharSequence)?
        get() = titleProvider
        set(value) { titleProvider = value }

    /**
     * The text of the dialog's positive button (kept as the negative text, see [positive]).
     */
    var positiveLabel: ((Context, I) -> CharSequence)?
        get() = negativeTextProvider
        set(value) { negativeTextProvider = value }

    /**
     * The title, made from the value the dialog is shown for; a null text gives an empty title.
     */
    var title: ((I) -> CharSequence?)? = null
        set(value) {
            field = value
            titleProvider = value?.let { text -> { _: Context, v: I -> text(v) ?: "" } }
        }

    /**
     * The message, made from the value the dialog is shown for (see [message]).
     */
    var message: ((I) -> CharSequence?)? = null
        set(value) {
            field = value
            positiveTextProvider = value?.let { text -> { _: Context, v: I -> text(v) ?: "" } }
        }

    /**
     * The string resource [id], whatever the value, for [message] or [title].
     */
    fun text(id: Int): (I) -> CharSequence = { fragment.getString(id) }

    /**
     * Same as [title] with a string resource.
     */
    fun titleRes(id: Int): InputBuilder<F, I> = setTitle(id)

    /**
     * Same as [positive].
     */
    fun positiveText(id: Int): InputBuilder<F, I> = positive(id)

    /**
     * Same as [negativeAction].
     */
    fun negativeText(id: Int): InputBuilder<F, I> = negativeAction(id)

    /**
     * The title's string resource; see [setTitle].
     */
    var titleRes: Int = 0
        set(value) {
            field = value
            setTitle(value)
        }

    /**
     * The positive button's string resource; see [positive].
     */
    var positiveRes: Int = 0
        set(value) {
            field = value
            positive(value)
        }

    /**
     * The negative button's string resource; see [negativeAction].
     */
    var negativeRes: Int = 0
        set(value) {
            field = value
            negativeAction(value)
        }
}
