/*
 * Wraps a ready-made Intent; every call of the factory returns that same Intent instance.
 */
package app.navigation2

import android.content.Intent

class IntentDestination(intent: Intent): Destination.ConfigurableDestination({ intent })
