/*
 * Adapts a RepositoryLoader into a no-argument callback that destroys it.
 */
package app.blockedusers

import paging.RepositoryLoader

class DestroyCallback(private val loader: RepositoryLoader) : Function0<Unit>
{
	override fun invoke(): Unit {
		loader.destroy()
	}
}
