package app.binding

/**
 * A source of events without a value, such as clicks; wrap adds a listener and returns its
 * remover.
 *
 * The callers name the same subscription several ways (onClick, listen, setOnClick, bind, ...);
 * each of these adds the listener through wrap.
 */
interface UpdateWrapper {
    /**
     * Implementations supply only wrap. If one alias were overridden on its own, that name would
     * behave differently from the others.
     */
    fun wrap(update: () -> Unit): () -> Unit

    fun onClick(update: () -> Unit): () -> Unit = wrap(update)

    fun listen(update: () -> Unit): () -> Unit = wrap(update)

    fun setOnClick(update: () -> Unit): () -> Unit = wrap(update)

    fun setOnClickListener(update: () -> Unit): () -> Unit = wrap(update)

    fun addOnClick(update: () -> Unit): () -> Unit = wrap(update)

    fun addUpdate(update: () -> Unit): () -> Unit = wrap(update)

    /**
     * Same shape as Bindable.bind, but without a value.
     */
    fun bind(update: () -> Unit): () -> Unit = wrap(update)

    fun subscribe(update: () -> Unit): () -> Unit = wrap(update)

    /**
     * For a control held down, such as a plus or minus button, the listener runs again while the
     * press lasts.
     */
    fun onRepeat(update: () -> Unit): () -> Unit = wrap(update)
}
