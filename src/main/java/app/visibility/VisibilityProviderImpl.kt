/*
 * Holds one VisibilityTrackerImpl built with the given logger.
 */
package app.visibility

import app.logging.Logger

class VisibilityProviderImpl(
    logger: Logger
) : VisibilityProvider {

    override val tracker: VisibilityProvider.VisibilityTracker = VisibilityTrackerImpl(logger)
}
