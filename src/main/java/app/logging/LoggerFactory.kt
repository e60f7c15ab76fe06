package app.logging

interface LoggerFactory {
	/**
	 * Returns a logger for the given class, with an optional tag.
	 */
	fun getLogger(forClass: Class<*>, tag: String? = null): Logger
}
