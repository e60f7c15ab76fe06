package app.billing

import android.view.View
import app.screen.myprofile.settings.subscription.SubscriptionActivity
import app.navigation2.SubscriptionDestination
import app.settings.SignIn
import backend.BackendServer
import com.android.billingclient.api.PlayStore
import love.magicmirror.R
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * Settings "upgrade" → subscriptions: the three products are offered; buying one in Google Play
 * is verified with the server, which subscribes the user, and the screen says it is approved.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionPurchaseTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun purchaseIsVerifiedAndApproved() {
        val user = SignIn.newUser(backend, "Lea")
        // The app's build turns the subscription feature off (its settings row stays hidden), so
        // the screen is opened through its destination.
        SubscriptionDestination.launch(SignIn.launch(user))
        val screen = SignIn.follow()!!
        assertEquals(SubscriptionActivity::class.java, screen.javaClass)
        assertTrue(AppRun.texts(screen).containsAll(listOf("$9.99", "$24.99", "$79.99", "Submit")))

        SignIn.tap(screen.findViewById<View>(R.id.subscription_card_2))
        SignIn.tap(screen.findViewById<View>(R.id.submit))
        val purchase = PlayStore.completePurchase("tier1.p3m")
        backend.acceptPurchase("tier1.p3m", JSONObject(purchase.a).getString("purchaseToken"))
        AppRun.settle()
        assertTrue(AppRun.texts(screen).containsAll(listOf("$24.99", "Your subscription is active.")))
        assertTrue(synchronized(backend.state.lock) { user.subscribed })
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.approved_explanation).visibility)
    }
}
