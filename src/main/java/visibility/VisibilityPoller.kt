package visibility

import adapter.ScrollPauser

/**
 * One scheduled look at which rows of a list are on screen, once its scrolling has settled.
 */
class VisibilityPoller(private val pauser: ScrollPauser<*>) : Runnable {
	override fun run() {
		// Each run polls once; the poller must be posted again to look again.
		pauser.poll()
	}
}
