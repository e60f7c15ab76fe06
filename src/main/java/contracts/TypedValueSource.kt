/*
 * ValueSource of R under its own name, declaring nothing more.
 */
package contracts

import app.binding.ValueSource

interface TypedValueSource<R> : ValueSource<R>
