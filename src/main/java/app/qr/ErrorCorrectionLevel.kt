/*
 * Gives ZXing's QR error correction level a name in this package.
 */
package app.qr

typealias ErrorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
