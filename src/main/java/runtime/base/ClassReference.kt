/*
 * Wraps a Java class. Equality and hash depend only on that class, so references that differ only
 * in module name are equal.
 */
package runtime.base

class ClassReference(private val jClass: Class<*>, moduleName: String) : ClassProvider {
    override fun equals(other: Any?) =
        other is ClassReference && jClass == other.jClass

    override fun hashCode() = jClass.hashCode()

    override fun toString() = "${jClass.toString()} (Kotlin reflection is not available)"

    override val javaClass: Class<*> get() = jClass
}
