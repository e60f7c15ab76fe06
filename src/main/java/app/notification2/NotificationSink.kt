/*
 * Receives each built notification with its optional tag for delivery.
 */
package app.notification2

interface NotificationSink<T> { fun post(tag: String?, notif: T) }
