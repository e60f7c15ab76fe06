package app.viewmodel

/**
 * A search field with suggestions: queryState carries what the user typed, value the suggestions
 * for it with their labels, and selectionState the suggestion picked (null while none is).
 */
abstract class AutoCompleteViewModel<T> {
    @JvmField
    val queryState = ValueChannel<String?>(null)

    @JvmField
    val selectionState = ValueChannel<T?>(null)

    abstract var value: List<Pair<T, String>>
}
