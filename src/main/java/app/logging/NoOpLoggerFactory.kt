/*
 * Supplies loggers that drop everything: each getLogger call returns a new logger whose methods
 * ignore their arguments, so Logger's short forms do nothing too.
 */
package app.logging

class NoOpLoggerFactory : LoggerFactory {
	override fun getLogger(forClass: Class<*>, tag: String?): Logger {
		return NoOpLogger()
	}

	class NoOpLogger : Logger {
		override fun verbose(message: String, vararg args: Any?) {
		}

		override fun debug(message: String, vararg args: Any?) {
		}

		override fun info(message: String, vararg args: Any?) {
		}

		override fun warn(message: String, vararg args: Any?) {
		}

		override fun error(message: String, vararg args: Any?) {
		}

		override fun logException(error: Throwable) {
		}
	}
}
