package util

import kotlin.math.roundToInt

/**
 * Moves linearly from [value] at [start] with the given [slope]: 1.5f.interpolate(1f, 0.4f, 1.2f)
 * is 1.2 + 0.4 * 0.5 = 1.4.
 */
fun Float.interpolate(start: Float, slope: Float, value: Float): Float = value + slope * (this - start)

/**
 * The nearest whole number, halves rounding up: 49.5f gives 50.
 */
fun roundToWhole(value: Float): Int = value.roundToInt()
