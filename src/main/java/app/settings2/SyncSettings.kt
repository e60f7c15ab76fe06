package app.settings2

/**
 * The drawing style of a QR code; a new one draws the plain default style.
 */
class SyncSettings
