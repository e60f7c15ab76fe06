package convert

import kotlin.math.roundToInt

/**
 * The whole number a slider position stands for, without the float error of its steps
 * (49.99998f gives 50).
 */
fun Float.toNumber(): Number = roundToInt()
