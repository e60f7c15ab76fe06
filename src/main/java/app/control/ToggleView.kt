package app.control

/**
 * A two-state control: setChecked and setValue show a state without telling anyone, while a
 * toggle by the user goes to the listeners added through addOnToggle.
 */
interface ToggleView<T> {
    fun setVisible(visible: Boolean)

    fun setChecked(value: T)

    /**
     * Same as setChecked unless an implementation overrides it.
     */
    fun setValue(value: T) = setChecked(value)

    /**
     * Returns the function that removes the listener again.
     */
    fun addOnToggle(listener: (T) -> Unit): () -> Unit

    /**
     * Same as addOnToggle, with its remover returned.
     */
    fun setOnChangeListener(listener: (T) -> Unit): () -> Unit = addOnToggle(listener)
}
