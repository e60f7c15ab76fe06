package platform

import java.util.Random

/**
 * A Kotlin random that draws its bits from a Java [Random] supplied by the subclass.
 */
abstract class RandomBase : kotlin.random.Random() {

	abstract val random: Random

	/**
	 * The top [bitCount] bits of the next Java int; zero bits give 0.
	 */
	override fun nextBits(bitCount: Int): Int =
		random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
