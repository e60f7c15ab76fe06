package app.logging

interface LoggerFactory {
	/**
	 * Returns a logger for the given class, with an optional tag.
	 */
	fun getLogger(forClass: Class<*>, tag: String? = null): Logger

	companion object {
		/**
		 * Returns a logger for the given class from the given factory, such as the one the
		 * framework is configured with.
		 */
		fun getLogger(factory: LoggerFactory, forClass: Class<*>): Logger = factory.getLogger(forClass)
	}
}
