/*
 * Contract for an analytics logger that can hand out a derived tracker carrying an added name part
 * and default parameters.
 */
package app.analytics2

interface AnalyticsTracker {
    fun logEvent(
        name: String,
        params: Map<String, Any?>,
    )

    fun withParams(
        namePart: String,
        params: Map<String, Any?>,
    ): AnalyticsTracker
}
