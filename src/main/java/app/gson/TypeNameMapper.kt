/*
 * Formats a reflected type through toString for type-argument error messages.
 */
package app.gson

import java.lang.reflect.Type

internal object TypeNameMapper : Function1<Type, String> {
    override fun invoke(type: Type): String = type.toString()
}
