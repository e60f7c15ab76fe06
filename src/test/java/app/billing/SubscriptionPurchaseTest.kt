package app.billing

import android.view.View
import app.screen.myprofile.settings.subscription.SubscriptionActivity
import app.navigation2.SubscriptionDestination
import com.android.billingclient.api.PlayStore
import love.magicmirror.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Settings "upgrade" → subscriptions: the three products are offered; buying one in Google Play
 * is verified with the server, which subscribes the user, and the screen says it is approved.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionPurchaseTest : WithBackend() {

    @Test
    fun purchaseIsVerifiedAndApproved() {
        val user = Account(backend, "Lea", avatar = false).apply { confirmEmail() }
        // The app's build turns the subscription feature off (its settings row stays hidden), so
        // the screen is opened through its destination.
        SubscriptionDestination.launch(AppRun.signIn(user))
        val screen = AppRun.follow()!!
        assertEquals(SubscriptionActivity::class.java, screen.javaClass)
        assertTrue(AppRun.texts(screen).containsAll(listOf("$9.99", "$24.99", "$79.99", "Submit")))

        // The second card is taken to be the three-month product bought below; its price is
        // checked once the purchase is approved.
        AppRun.click(screen.findViewById<View>(R.id.subscription_card_2))
        AppRun.click(screen.findViewById<View>(R.id.submit))
        // The store fake finishes the purchase. Its JSON carries the purchase token, which the
        // backend is told to accept, so the app's verification with the server succeeds.
        val purchase = PlayStore.completePurchase("tier1.p3m")
        backend.acceptPurchase("tier1.p3m", JSONObject(purchase.a).getString("purchaseToken"))
        AppRun.await { AppRun.texts(screen).containsAll(listOf("$24.99", "Your subscription is active.")) }
        // The server itself must have subscribed the user, not only the screen.
        assertTrue(synchronized(backend.state.lock) { user.record.subscribed })
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.approved_explanation).visibility)
    }
}
