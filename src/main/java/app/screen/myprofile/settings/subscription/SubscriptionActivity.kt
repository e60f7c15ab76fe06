/*
 * Shows the subscription screen under an action bar titled from subscription_title.
 * SubscriptionFragment is added only on a fresh start, not when the activity is recreated from
 * saved state.
 */
package app.screen.myprofile.settings.subscription

import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import app.billing.SubscriptionFragment
import love.magicmirror.R

class SubscriptionActivity: CallHost(R.layout.activity_actionbar_fixed) {

    /**
     * Enables the action bar helper as a side effect before reporting true.
     */
    override fun usesActionBar(): Boolean {
        ActionBarHelper.enable()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        components.add(ActionBarComponent(this, R.string.subscription_title))
        if (savedInstanceState == null) {
            show(SubscriptionFragment())
        }
    }
}
