package app.logconfig

import android.util.Log
import app.logging.Logger
import app.logging.LoggerFactory

/**
 * Logging as configured when nothing else is: every level goes to Logcat, tagged with the tag
 * given or else the class's simple name.
 */
object DefaultLogConfig : LoggerFactory {
	/**
	 * A null tag falls back to the class's simple name.
	 */
	override fun getLogger(forClass: Class<*>, tag: String?): Logger =
		LogcatLogger(tag ?: forClass.simpleName)

	/**
	 * Formats a message with its arguments (as String.format does) when there are any.
	 */
	class LogcatLogger(private val tag: String) : Logger {
		override fun verbose(message: String, vararg args: Any?) {
			Log.v(tag, format(message, args))
		}

		override fun debug(message: String, vararg args: Any?) {
			Log.d(tag, format(message, args))
		}

		override fun info(message: String, vararg args: Any?) {
			Log.i(tag, format(message, args))
		}

		override fun warn(message: String, vararg args: Any?) {
			Log.w(tag, format(message, args))
		}

		override fun error(message: String, vararg args: Any?) {
			Log.e(tag, format(message, args))
		}

		override fun logException(error: Throwable) {
			// A throwable without a message is logged under its class name, with its stack trace.
			Log.e(tag, error.message ?: error.javaClass.name, error)
		}

		private fun format(message: String, args: Array<out Any?>): String =
			if (args.isEmpty()) message else String.format(message, *args)
	}
}
