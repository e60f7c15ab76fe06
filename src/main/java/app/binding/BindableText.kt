package app.binding

import app.visibility.ProfileSection

/**
 * A view that shows a value and can be shown or hidden.
 */
interface BindableText<in T> : ValueHolder<T>, ProfileSection
