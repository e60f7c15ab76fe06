/*
 * Mutable QR code settings, each field starting with a default that callers can reassign.
 */
package app.qr.settings

import app.qr.ErrorCorrectionLevel
import app.settings2.SyncSettings

class QrConfig {
  var enabled: Boolean = true
  var size: Int = 600
  var margin: Int = 30
  var ratio: Float = 0.4f
  var errorLevel: ErrorCorrectionLevel = ErrorCorrectionLevel.M
  var inverted: Boolean = false
  var style: SyncSettings = SyncSettings()
  var tagline: String = "Makes QR Codes Great Again."
}
