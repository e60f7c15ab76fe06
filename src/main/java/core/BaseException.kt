package core

/**
 * Base of the app's own unchecked exceptions; carries a message only.
 */
open class BaseException(message: String?) : RuntimeException(message)
