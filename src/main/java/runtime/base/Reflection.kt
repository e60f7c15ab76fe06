package runtime.base

/**
 * Holds the one factory that describes function objects.
 */
object Reflection {
    /**
     * One shared factory, created with the object.
     */
    val factory: ReflectionFactory = ReflectionFactory()
}
