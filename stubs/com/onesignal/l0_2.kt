// Stand-in for OneSignal 4 `OSDeviceState` (not served), under the shrunk name the app calls.
package com.onesignal

/**
 * A snapshot of the device's subscription; `a` is its push id (null until registered).
 */
class l0_2(
    subscription: c3_2.SubscriptionState,
    val permission: c3_2.PermissionState?,
    val emailUserId: String?,
    val smsUserId: String?,
) {
    @JvmField
    val a: String? = subscription.userId
}
