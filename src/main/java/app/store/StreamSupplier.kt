/*
 * Single-method source of an ApiCall; Keyed returns one for each key.
 */
package app.store

import app.call2.ApiCall

interface StreamSupplier <V, E> {
    fun get(): ApiCall<V, E>
}
