package app.qr

/**
 * How much of a QR code can be damaged and still be read: about 7, 15, 25 and 30 percent of its
 * code words for L, M, Q and H.
 */
enum class ErrorCorrectionLevel {
  L,
  M,
  Q,
  H,
}
