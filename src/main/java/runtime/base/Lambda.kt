/*
 * The base for function objects here; toString renders them through Reflection.factory.
 */
package runtime.base

import java.io.Serializable

abstract class Lambda<out R>(arity: Int) : FunctionMarker<R>, Serializable {
    override fun toString(): String = Reflection.factory.renderLambdaToString(this)
}
