// Stand-in for Google Play Billing 4 `SkuDetailsParams` (not served), under the shrunk name the app calls.
package r5

/** `a` is the SKU type, `b` the SKUs asked for. */
class f_2 {
    @JvmField var a: String? = null
    @JvmField var b: List<String>? = null
}
