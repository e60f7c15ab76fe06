package app.state2

import app.binding.ValueSource

// Runs the action once the source holds the given value, right away if it already does
fun <T> ValueSource<T>.whenEqual(value: T, action: Function0<Unit>) {
    if (this.value == value) action()
    else {
        // The observer stays until a matching value arrives; if none comes, it is never removed.
        var cancel: Function0<Unit>? = null
        cancel = observe { o ->
            if (o == value) {
                action()
                // Removes itself after the first match so the action runs at most once.
                cancel?.invoke()
                cancel = null
            }
        }
    }
}

// The same as source.whenEqual(value, action)
@JvmName("whenSourceEqual")
fun <T> whenEqual(source: ValueSource<T>, value: T, action: Function0<Unit>) = source.whenEqual(value, action)
