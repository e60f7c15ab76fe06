/*
 * Opens a billing client for an activity and delivers it, or a setup error, through the BaseCall
 * success and error callbacks. performCall builds a BillingClientImpl and wraps the callbacks in a
 * setup listener that posts each result to a main-looper handler. It then either answers at once
 * from the client's current state or binds the Play Store billing service. Every failure path
 * reports a fixed result through that same listener, and checkRetry answers false for every error.
 */
package billing

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

import androidx.appcompat.widget.m_2

import app.call2.BaseCall
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import app.logging.Logger

import r5.n_2

internal class BillingConnector(
  private val context: Activity,
  private val listener: r5.e_2,
  private val logger: Logger
) : BaseCall<BillingClient, BillingError>() {

  /**
   * Posting to the main looper means the success and error lambdas run on the main thread,
   * whatever thread calls the listener.
   */
  private val handler: Handler = Handler(Looper.getMainLooper())

  override fun performCall(
    success: (BillingClient) -> Unit,
    error: (BillingError) -> Unit
  ) {

    if (context == null) {
      throw IllegalArgumentException("Please provide a valid Context.")
    }
    val canceledListener = listener
    if (canceledListener == null) {
      throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
    }

    val billingClient = BillingClientImpl(null, true, context, listener)

    // The early returns below also report through a(), so callers get results by one posted path
    // even when the answer is known at once.
    val setupListener = object : r5.a_2 {
      override fun a(result: r5.c_2) {
        handler.post(BillingResultRunnable(result, this@BillingConnector, success = success, billingClient = billingClient, error = error))
      }

      override fun b() {
        handler.post { }
      }
    }

    if (billingClient.e()) {
      p8.a_2.e("BillingClient", "Service connection is valid. No need to re-initialize.")
      setupListener.a(r5.k_2.i)
      return
    }

    if (billingClient.a === 1) {
      p8.a_2.f(
        "BillingClient",
        "Client is already in the process of connecting to billing service."
      )
      setupListener.a(r5.k_2.c)
      return
    }

    if (billingClient.a === 3) {
      p8.a_2.f(
        "BillingClient",
        "Client was already closed and can't be reused. Please create another instance."
      )
      setupListener.a(r5.k_2.j)
      return
    }

    // Set to 1 before binding so a repeat call on this client takes the already-connecting branch
    // above; the failure path at the end puts it back to 0.
    billingClient.a = 1
    // Register the purchases-updated receiver only once
    val broadcastManager: m_2 = billingClient.d
    val receiver = broadcastManager.n as n_2
    val receiverContext = broadcastManager.m as Context
    val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
    if (!receiver.b) {
      receiverContext.registerReceiver(receiver.c.n as n_2, filter)
      receiver.b = true
    }
    p8.a_2.e("BillingClient", "Starting in-app billing setup.")
    // g wraps this client and setupListener and is passed to bindService below as the service
    // connection.
    billingClient.g = r5.j_2(billingClient, setupListener)

    val intent2 = Intent("com.android.vending.billing.InAppBillingService.BIND")
    intent2.setPackage("com.android.vending")
    val intentFilter = billingClient.e
    // Resolves the implicit bind intent; only the first matching service is used.
    val resolveInfos = intentFilter.getPackageManager().queryIntentServices(intent2, 0);
    if (resolveInfos != null && !resolveInfos.isEmpty()) {
      val resolveInfo = resolveInfos.get(0);
      if (resolveInfo.serviceInfo != null) {
        val packageName = resolveInfo.serviceInfo.packageName
        val className = resolveInfo.serviceInfo.name
        // The match must belong to com.android.vending and name a class; otherwise control falls
        // through to the unavailable path.
        if ("com.android.vending" != packageName || className == null) {
          p8.a_2.f("BillingClient", "The device doesn't have valid Play Store.")
        } else {
          val component = ComponentName(packageName, className)
          // The explicit intent is a copy with the resolved component, so intent2 stays unchanged;
          // it carries billingClient.b under playBillingLibraryVersion.
          val explicitServiceIntent = Intent(intent2)
          explicitServiceIntent.component = component
          explicitServiceIntent.putExtra(
            "playBillingLibraryVersion", billingClient.b
          )
          if (billingClient.e.bindService(
              explicitServiceIntent, billingClient.g, 1
            )
          ) {
            p8.a_2.e("BillingClient", "Service was bonded successfully.")
            // Nothing is reported here on a successful bind; only the paths below report before
            // returning.
            return;
          }
          p8.a_2.f("BillingClient", "Connection to Billing service is blocked.")
        };
      }
    }
    // Reached when no service resolves, the match is rejected, or bindService returns false; each
    // case reports k_2.b.
    billingClient.a = 0
    p8.a_2.e("BillingClient", "Billing service unavailable on device.")
    setupListener.a(r5.k_2.b)
  }

  override fun checkRetry(error: BillingError, attempt: Int, callback: (Boolean) -> Unit) {
    callback.invoke(false)
  }
}
