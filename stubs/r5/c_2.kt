// Stand-in for Google Play Billing 4 `BillingResult` (not served), under the shrunk name the app calls.
package r5

/** `a` is the response code (`BillingClient.BillingResponseCode`). */
class c_2(@JvmField val a: Int, val debugMessage: String = "") {
    override fun toString(): String = "Response Code: $a, Debug Message: $debugMessage"
}
