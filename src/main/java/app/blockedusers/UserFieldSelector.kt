/*
 * Uses a SimpleUser's userId as the item id; any other input throws.
 */
package app.blockedusers

import app.profile3.SimpleUser

object UserFieldSelector : (Any?) -> Any?
{
	override fun invoke(p1: Any?): Any?
	{
		return (p1 as SimpleUser).userId
	}
}
