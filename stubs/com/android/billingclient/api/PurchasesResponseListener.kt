// Stand-in for Google Play Billing 4 (not served): the answer to a purchases query.
package com.android.billingclient.api

interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: r5.c_2, purchases: List<Purchase>)
}
