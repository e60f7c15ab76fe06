/*
 * Hosts one account-settings screen chosen by an integer "target" extra. createIntent puts that
 * number into the intent, and handleIntent maps it to a fragment shown through CallHost.show.
 * handleIntent runs from onCreate only on a fresh start, so a restored activity keeps its existing
 * fragments. It runs again from onNewIntent whenever the activity receives a new intent.
 */
package app.screen.myprofile.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import base.CallHost
import app.email.ChangeEmailFragment
import app.email.ConfirmEmailFragment
import app.email.VerifyEmailFragment
import love.magicmirror.R
import app.password.ChangePasswordFragment
import app.verifyprofile.VerifyProfileFragment

class AccountActivity : CallHost(R.layout.activity_frame) {

    /**
     * When the host reports a VerifyProfileFragment as the primary fragment, the activity
     * finishes.
     */
    override fun onPrimaryFragmentChanged(fragment: Fragment) {
        if (fragment is VerifyProfileFragment) {
            finish()
        }
    }

    fun handleIntent(intent: Intent) {
        // Target 0, which is the default when the extra is missing, matches no branch, and neither
        // does any number outside 1 to 5. In those cases nothing is shown and the activity stays
        // open.
        when (intent.getIntExtra("target", 0)) {
            1 -> show(ChangeEmailFragment())
            2 -> show(VerifyEmailFragment())
            // Target 3 needs an "email" extra; without it the error is logged and the activity
            // finishes. A missing "code" is passed on as null.
            3 -> intent.getStringExtra("email")?.let { email ->
                val code: String? = intent.getStringExtra("code")
                val f = ConfirmEmailFragment().apply { args = ConfirmEmailFragment.ConfirmEmailArgs(email, code) }
                show(f)
            } ?: run {
                logger.error("Missing email!")
                finish()
            }
            4 -> show(ChangePasswordFragment())
            5 -> show(VerifyProfileFragment())
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            intent?.let(this::handleIntent)
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, target: Int) = Intent(context, AccountActivity::class.java)
            .putExtra("target", target)
    }
}
