// Stand-in for Google Play Billing 4 (not served): the answer to a product details query.
package com.android.billingclient.api

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: r5.c_2, details: List<SkuDetails>?)
}
