package app.logging

/**
 * Each level takes a message plus optional arguments to go with it.
 */
interface Logger {
	fun verbose(message: String, vararg args: Any?)
	fun debug(message: String, vararg args: Any?)
	fun info(message: String, vararg args: Any?)
	fun warn(message: String, vararg args: Any?)
	fun error(message: String, vararg args: Any?)
	fun logException(error: Throwable)
}
