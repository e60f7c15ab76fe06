// Stand-in for Google Play Billing 4 `BillingBroadcastReceiver` (not served), under the shrunk name the app calls.
package r5

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.m_2
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase

/**
 * Turns the Play Store's purchases-updated broadcast into a call of the app's listener. `b` says
 * whether it is registered, `c` is the manager that holds it.
 */
class n_2(@JvmField val c: m_2, private val listener: e_2) : BroadcastReceiver() {

    @JvmField
    var b: Boolean = false

    override fun onReceive(context: Context, intent: Intent) {
        val code = intent.getIntExtra(PlayStore.EXTRA_RESPONSE_CODE, BillingResponseCode.ERROR)
        val purchases = intent.getStringArrayListExtra(PlayStore.EXTRA_PURCHASES)?.map(::Purchase)
        listener.d(c_2(code), purchases)
    }
}
