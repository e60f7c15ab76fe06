package runtime.base

/**
 * Describes function objects by the function type they implement.
 */
class ReflectionFactory {

    /**
     * The first interface of the lambda's class without its "kotlin.jvm.functions." package, e.g.
     * "Function1<datamodels.Session, kotlin.Unit>"; the class name when it implements none.
     */
    fun renderLambdaToString(lambda: Lambda<*>): String {
        // The interface's string includes its type arguments. A class implementing no interface
        // falls back to its own name.
        val type = lambda.javaClass.genericInterfaces.firstOrNull()?.toString() ?: return lambda.javaClass.name
        return type.removePrefix("kotlin.jvm.functions.")
    }
}
