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

	/**
	 * Short forms: log, track and a (user actions) log at info level, d at debug, w at warn and e
	 * at error.
	 */
	fun log(message: String, vararg args: Any?) = info(message, *args)
	fun track(message: String, vararg args: Any?) = info(message, *args)
	fun a(message: String, vararg args: Any?) = info(message, *args)
	fun d(message: String, vararg args: Any?) = debug(message, *args)
	fun w(message: String, vararg args: Any?) = warn(message, *args)
	fun e(message: String, vararg args: Any?) = error(message, *args)
	fun logError(message: String, vararg args: Any?) = error(message, *args)
}
