/*
 * Wraps an analytics event so that invoking the callback calls its init.
 */
package app.blockedusers

import app.analytics.Analytics

class InitCallback(private val receiver: Analytics.PlainEvents) : Function0<Unit>
{
	override fun invoke() {
		receiver.init()
	}
}
