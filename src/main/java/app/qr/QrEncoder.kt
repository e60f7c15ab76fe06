package app.qr

import app.reedsolomon.GaloisField

/**
 * Encodes text as a QR code in byte mode at error correction level M, in the smallest of versions
 * 1 to 10 that holds it (up to 213 bytes of UTF-8).
 */
object QrEncoder {

  /**
   * Per version: error correction code words per block, then block count and data code words per
   * block of the first group, then of the second group (level M).
   */
  private val blocks = arrayOf(
    intArrayOf(10, 1, 16, 0, 0),
    intArrayOf(16, 1, 28, 0, 0),
    intArrayOf(26, 1, 44, 0, 0),
    intArrayOf(18, 2, 32, 0, 0),
    intArrayOf(24, 2, 43, 0, 0),
    intArrayOf(16, 4, 27, 0, 0),
    intArrayOf(18, 4, 31, 0, 0),
    intArrayOf(22, 2, 38, 2, 39),
    intArrayOf(22, 3, 36, 2, 37),
    intArrayOf(26, 4, 43, 1, 44),
  )

  private val alignment = arrayOf(
    intArrayOf(),
    intArrayOf(6, 18),
    intArrayOf(6, 22),
    intArrayOf(6, 26),
    intArrayOf(6, 30),
    intArrayOf(6, 34),
    intArrayOf(6, 22, 38),
    intArrayOf(6, 24, 42),
    intArrayOf(6, 26, 46),
    intArrayOf(6, 28, 50),
  )

  private val level = ErrorCorrectionLevel.M

  /**
   * The modules of the code, row by row, true for dark; throws IllegalArgumentException when the
   * text does not fit version 10.
   */
  fun encode(text: String): Array<BooleanArray> {
    val bytes = text.toByteArray(Charsets.UTF_8)
    val version = (1..10).firstOrNull { bytes.size <= capacity(it) }
      ?: throw IllegalArgumentException("Text of ${bytes.size} bytes does not fit a QR code of version 10.")
    val codewords = interleave(version, dataCodewords(version, bytes))

    val size = 17 + 4 * version
    val modules = Array(size) { BooleanArray(size) }
    val function = Array(size) { BooleanArray(size) }
    drawFunctionPatterns(version, modules, function)
    drawCodewords(codewords, modules, function)

    // The mask with the lowest penalty is kept.
    var best: Array<BooleanArray>? = null
    var bestPenalty = Int.MAX_VALUE
    for (mask in 0 until 8) {
      val candidate = Array(size) { modules[it].copyOf() }
      applyMask(mask, candidate, function)
      drawFormatBits(mask, candidate)
      val penalty = penalty(candidate)
      if (penalty < bestPenalty) {
        best = candidate
        bestPenalty = penalty
      }
    }
    return best!!
  }

  private fun dataCount(version: Int): Int {
    val b = blocks[version - 1]
    return b[1] * b[2] + b[3] * b[4]
  }

  private fun countBits(version: Int) = if (version < 10) 8 else 16

  private fun capacity(version: Int) = (dataCount(version) * 8 - 4 - countBits(version)) / 8

  /**
   * Mode, length, the bytes, the terminator and the pad code words.
   */
  private fun dataCodewords(version: Int, bytes: ByteArray): IntArray {
    val bits = ArrayList<Boolean>()
    fun put(value: Int, length: Int) {
      for (i in length - 1 downTo 0) bits.add((value ushr i) and 1 == 1)
    }
    put(0b0100, 4)
    put(bytes.size, countBits(version))
    bytes.forEach { put(it.toInt() and 0xff, 8) }
    val capacityBits = dataCount(version) * 8
    put(0, minOf(4, capacityBits - bits.size))
    while (bits.size % 8 != 0) bits.add(false)
    val result = IntArray(dataCount(version))
    for (i in 0 until bits.size / 8) {
      var value = 0
      for (j in 0 until 8) value = (value shl 1) or (if (bits[i * 8 + j]) 1 else 0)
      result[i] = value
    }
    for (i in bits.size / 8 until result.size) {
      result[i] = if ((i - bits.size / 8) % 2 == 0) 0xec else 0x11
    }
    return result
  }

  /**
   * Splits the data into blocks, adds each block's error correction and interleaves them.
   */
  private fun interleave(version: Int, data: IntArray): IntArray {
    val b = blocks[version - 1]
    val ecCount = b[0]
    val dataBlocks = ArrayList<IntArray>()
    var offset = 0
    repeat(b[1]) { dataBlocks.add(data.copyOfRange(offset, offset + b[2])); offset += b[2] }
    repeat(b[3]) { dataBlocks.add(data.copyOfRange(offset, offset + b[4])); offset += b[4] }
    val generator = generator(ecCount)
    val ecBlocks = dataBlocks.map { remainder(it, generator) }

    val result = ArrayList<Int>()
    val longest = dataBlocks.maxOf { it.size }
    for (i in 0 until longest) {
      dataBlocks.forEach { if (i < it.size) result.add(it[i]) }
    }
    for (i in 0 until ecCount) {
      ecBlocks.forEach { result.add(it[i]) }
    }
    return result.toIntArray()
  }

  /**
   * Coefficients of (x - a^0)(x - a^1)...(x - a^(degree-1)), highest first without the leading 1.
   */
  private fun generator(degree: Int): IntArray {
    val field = GaloisField.QR_CODE_FIELD_256
    var poly = intArrayOf(1)
    for (i in 0 until degree) {
      val root = field.expTable[i]
      val next = IntArray(poly.size + 1)
      for (j in poly.indices) {
        next[j] = next[j] xor poly[j]
        next[j + 1] = next[j + 1] xor field.multiply(poly[j], root)
      }
      poly = next
    }
    return poly.copyOfRange(1, poly.size)
  }

  private fun remainder(data: IntArray, generator: IntArray): IntArray {
    val field = GaloisField.QR_CODE_FIELD_256
    val result = IntArray(generator.size)
    for (value in data) {
      val factor = value xor result[0]
      System.arraycopy(result, 1, result, 0, result.size - 1)
      result[result.size - 1] = 0
      for (i in generator.indices) {
        result[i] = result[i] xor field.multiply(generator[i], factor)
      }
    }
    return result
  }

  private fun drawFunctionPatterns(version: Int, modules: Array<BooleanArray>, function: Array<BooleanArray>) {
    val size = modules.size
    fun set(x: Int, y: Int, dark: Boolean) {
      modules[y][x] = dark
      function[y][x] = true
    }
    for (i in 0 until size) {
      set(6, i, i % 2 == 0)
      set(i, 6, i % 2 == 0)
    }
    for ((cx, cy) in listOf(3 to 3, size - 4 to 3, 3 to size - 4)) {
      for (dy in -4..4) for (dx in -4..4) {
        val x = cx + dx
        val y = cy + dy
        if (x in 0 until size && y in 0 until size) {
          val distance = maxOf(Math.abs(dx), Math.abs(dy))
          set(x, y, distance != 2 && distance != 4)
        }
      }
    }
    val positions = alignment[version - 1]
    for (cy in positions) for (cx in positions) {
      // Alignment patterns never overlap the finder patterns.
      if ((cx == 6 && cy == 6) || (cx == 6 && cy == positions.last()) || (cx == positions.last() && cy == 6)) continue
      for (dy in -2..2) for (dx in -2..2) {
        set(cx + dx, cy + dy, maxOf(Math.abs(dx), Math.abs(dy)) != 1)
      }
    }
    // Reserves the format areas (drawn per mask) and the dark module.
    for (i in 0..8) {
      function[8][i] = true
      function[i][8] = true
    }
    for (i in 0 until 8) {
      function[8][size - 1 - i] = true
      function[size - 1 - i][8] = true
    }
    set(8, size - 8, true)
    if (version >= 7) {
      var rem = version
      for (i in 0 until 12) rem = (rem shl 1) xor ((rem ushr 11) * 0x1f25)
      val bits = (version shl 12) or rem
      for (i in 0 until 18) {
        val dark = (bits ushr i) and 1 == 1
        val a = size - 11 + i % 3
        val b = i / 3
        set(a, b, dark)
        set(b, a, dark)
      }
    }
  }

  /**
   * Places the code words in the zigzag order, two columns at a time from the bottom right.
   */
  private fun drawCodewords(codewords: IntArray, modules: Array<BooleanArray>, function: Array<BooleanArray>) {
    val size = modules.size
    var bit = 0
    var right = size - 1
    while (right >= 1) {
      if (right == 6) right = 5
      for (vert in 0 until size) {
        for (j in 0 until 2) {
          val x = right - j
          val upward = ((right + 1) and 2) == 0
          val y = if (upward) size - 1 - vert else vert
          if (!function[y][x] && bit < codewords.size * 8) {
            modules[y][x] = (codewords[bit ushr 3] ushr (7 - (bit and 7))) and 1 == 1
            bit++
          }
        }
      }
      right -= 2
    }
  }

  private fun applyMask(mask: Int, modules: Array<BooleanArray>, function: Array<BooleanArray>) {
    for (y in modules.indices) for (x in modules.indices) {
      val invert = when (mask) {
        0 -> (x + y) % 2 == 0
        1 -> y % 2 == 0
        2 -> x % 3 == 0
        3 -> (x + y) % 3 == 0
        4 -> (x / 3 + y / 2) % 2 == 0
        5 -> x * y % 2 + x * y % 3 == 0
        6 -> (x * y % 2 + x * y % 3) % 2 == 0
        else -> ((x + y) % 2 + x * y % 3) % 2 == 0
      }
      if (invert && !function[y][x]) modules[y][x] = !modules[y][x]
    }
  }

  private fun drawFormatBits(mask: Int, modules: Array<BooleanArray>) {
    val size = modules.size
    val levelBits = when (level) {
      ErrorCorrectionLevel.L -> 1
      ErrorCorrectionLevel.M -> 0
      ErrorCorrectionLevel.Q -> 3
      ErrorCorrectionLevel.H -> 2
    }
    val data = (levelBits shl 3) or mask
    var rem = data
    for (i in 0 until 10) rem = (rem shl 1) xor ((rem ushr 9) * 0x537)
    val bits = ((data shl 10) or rem) xor 0x5412
    fun bit(i: Int) = (bits ushr i) and 1 == 1
    for (i in 0..5) modules[i][8] = bit(i)
    modules[7][8] = bit(6)
    modules[8][8] = bit(7)
    modules[8][7] = bit(8)
    for (i in 9 until 15) modules[8][14 - i] = bit(i)
    for (i in 0 until 8) modules[8][size - 1 - i] = bit(i)
    for (i in 8 until 15) modules[size - 15 + i][8] = bit(i)
    modules[size - 8][8] = true
  }

  /**
   * The four penalty rules of the standard: runs, 2x2 blocks, finder-like patterns and balance.
   */
  private fun penalty(modules: Array<BooleanArray>): Int {
    val size = modules.size
    var result = 0
    for (horizontal in listOf(true, false)) {
      for (a in 0 until size) {
        var run = 1
        val line = BooleanArray(size) { b -> if (horizontal) modules[a][b] else modules[b][a] }
        for (b in 1 until size) {
          if (line[b] == line[b - 1]) {
            run++
            if (run == 5) result += 3 else if (run > 5) result++
          } else {
            run = 1
          }
        }
        for (b in 0..size - 7) {
          val finder = line[b] && !line[b + 1] && line[b + 2] && line[b + 3] && line[b + 4] && !line[b + 5] && line[b + 6]
          if (finder) {
            val lightBefore = (maxOf(0, b - 4) until b).all { !line[it] }
            val lightAfter = (b + 7 until minOf(size, b + 11)).all { !line[it] }
            if (lightBefore || lightAfter) result += 40
          }
        }
      }
    }
    for (y in 0 until size - 1) for (x in 0 until size - 1) {
      val c = modules[y][x]
      if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) result += 3
    }
    val dark = modules.sumOf { row -> row.count { it } }
    val total = size * size
    result += (Math.abs(dark * 20 - total * 10) + total - 1) / total * 10
    return result
  }
}
