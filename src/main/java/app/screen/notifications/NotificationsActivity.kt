/*
 * Shows the notifications list under an action bar titled from notifications_title. On a fresh
 * start it adds NotificationsFragment and then calls ActivitySetup.setUp with false. Both steps
 * are skipped when the activity is restored from saved state.
 */
package app.screen.notifications

import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import love.magicmirror.R
import app.notifications2.NotificationsFragment
import setup.ActivitySetup

class NotificationsActivity: CallHost(R.layout.activity_list_pager)  {

    override fun usesActionBar(): Boolean {
        ActionBarHelper.enable()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        components.add(ActionBarComponent(this, R.string.notifications_title))
        if (savedInstanceState == null) {
            show(NotificationsFragment())
            ActivitySetup.setUp(this, false)
        }
    }
}
