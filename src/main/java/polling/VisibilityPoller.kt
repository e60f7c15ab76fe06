package polling

import adapter.ScrollPauser
import app.hint.AbstractVisibleRectState
import app.ringtone.RingtonePlayer

/**
 * One scheduled poll for its owner: a visible-rect state reads its rect again (and schedules the
 * next poll while anyone observes); a ringtone player marks a beat of the tune; a list whose
 * scrolling has settled reports the rows on screen.
 */
class VisibilityPoller(private val owner: Any) : Runnable {
	override fun run() {
		// Owners of any other type are ignored.
		when (owner) {
			is AbstractVisibleRectState -> owner.pollVisibleRect()
			is RingtonePlayer -> owner.beat.reset()
			is ScrollPauser<*> -> owner.poll()
		}
	}
}
