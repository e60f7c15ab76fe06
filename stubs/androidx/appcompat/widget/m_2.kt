// Stand-in for Google Play Billing 4 `BillingBroadcastManager` (not served), under the shrunk name the app calls.
package androidx.appcompat.widget

import android.content.Context

/**
 * Holds the context (`m`) and the purchases-updated receiver (`n`) of a billing client.
 */
class m_2(context: Context, listener: r5.e_2) {

    @JvmField
    val m: Context = context

    @JvmField
    val n: r5.n_2 = r5.n_2(this, listener)
}
