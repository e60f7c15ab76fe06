/*
 * Supplies RandomBase with the calling thread's ThreadLocalRandom, fetched on every access.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import platform.RandomBase

class ThreadLocalRandomSource: RandomBase() {
	override val random: Random
		get() = ThreadLocalRandom.current()
}
