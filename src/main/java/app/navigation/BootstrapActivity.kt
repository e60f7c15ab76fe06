package app.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64

import account.auth.AuthActions
import account.auth.VerificationActions

import app.album2.AlbumRepository
import app.album2.AlbumSource
import app.album2.LocationSource
import app.di.AppComponents
import app.di2.AppComponent
import app.host.ContextProvider.ActivityContextSupplier
import app.logging.LoggerFactory
import app.logging.Logger
import app.navigation2.EmailCodeAccountDestination
import app.navigation2.LoginDestinationFour as ForgotPasswordDestination
import app.navigation2.PasswordResetDestinationSix as PasswordResetDestination
import app.navigation2.ProfileSessionRouter
import app.navigation2.SessionRouter
import app.startup.StartupCheck

// Handles deep links, redirecting to the appropriate screen. No UI is displayed.
class BootstrapActivity : Activity() {
    val framework: AppComponents = AppComponent.framework
	val logger: Logger = LoggerFactory.getLogger(framework.logging, BootstrapActivity::class.java)

	// Called when the app is launched or a deep link to the app is opened.
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Check whether we are navigating to a specific screen, or just opening the app.
		when (intent?.action) {
			Intent.ACTION_MAIN -> startMainFlow()
			Intent.ACTION_VIEW -> navigateTo(intent)
			else -> {
				logger.warn("Invalid intent action: " + intent?.action)
				startMainFlow()
			}
		}
		// Runs after every branch, so this activity never stays on the back stack, even when a
		// deep link is rejected.
		finish()
	}

	private fun navigateTo(intent: Intent) {
		logger.info("Deep link received: " + intent.data)
		// A VIEW intent with no data navigates nowhere; the activity still finishes.
		val url: Uri = intent.data ?: return
		// Only the first path segment selects the screen, so "/forgot/anything" still opens forgot
		// password.
		val path: String? = url.pathSegments.firstOrNull()

		when {
			path == "forgot" -> {
				logger.verbose("Navigating to forgot password.")
				ForgotPasswordDestination.instance.launch(this)
			}
			path == "confirm" -> {
				val email: String? = getQueryParam(url, "email")
				val code: String? = getQueryParam(url, "code")
				if (email != null && code != null) {
					logger.verbose(
						"Navigating to email confirmation: " +
							"${email} / $code")
					EmailCodeAccountDestination(email, code).launch(this)
				} else {
					logger.warn("Invalid email confirmation link: $url")
				}
			}
			// Reset links may use either path; both carry the encoded email and the code.
			path == "reset_password" || path == "mail-otp" -> {
				val emailEncodedBase64: String? =
					url.pathSegments.getOrNull(1)
				val email: String? = emailEncodedBase64?.let { value ->
					try {
						// DEFAULT flags accept padded standard Base64; malformed input throws
						// IllegalArgumentException and leaves the email null.
						String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
					} catch (e: IllegalArgumentException) {
						null
					}
				}
				// The third path segment is the code; a link with fewer than three segments is
				// rejected below.
				val code: String? = url.pathSegments.getOrNull(2)
				if (email != null && code != null) {
					logger.verbose("Navigating to password reset: " + "${email} / $code")
					PasswordResetDestination(email, code).launch(this)
				} else {
					logger.warn("Invalid password reset link: $url")
				}
			}
			// A first segment such as "@alice" opens the profile for "alice"; a bare "@" yields an
			// empty user name.
			path != null && path.startsWith('@') -> {
				val user: String = path.substring(1)
				logger.verbose("Navigating to user profile $user")
				framework.tasks.main()
					.execute(ProfileSessionRouter(user, this))
			}
		}
	}

	// Returns the first value of the query parameter, or null if it is missing or blank.
	fun getQueryParam(uri: Uri, param: String): String? {
		// getQueryParameters throws on an opaque URI, so callers pass hierarchical deep link URIs.
		uri.getQueryParameters(param)?.let {
			val value: String? = it.firstOrNull()
			// A blank value such as "?code=%20" counts as missing, so only the first non-blank
			// value is returned.
			if (value?.isBlank() == false) return value
		}
		return null
	}

	// Sets up the startup components, logs the startup state and starts the session.
	fun startMainFlow() {

		val activityContext: ActivityContextSupplier = ActivityContextSupplier(this)
		val framework: AppComponents = framework
		val logger: Logger = LoggerFactory.getLogger(framework.logging, BootstrapActivity::class.java)

		val authActions = AuthActions(framework)
		VerificationActions(framework)
		val startupCheck = StartupCheck(activityContext, framework, logger)
		val albumRepository: AlbumRepository = AlbumRepository(activityContext, framework)
		AlbumSource(framework)
		val locationSource: LocationSource = LocationSource(framework)
		// The check runs once per main launch and its result is logged.
		this.logger.info(startupCheck.check().toString())

		// The session router is queued on the main task runner rather than run inline, so it runs
		// after onCreate returns and the activity is finished.
		framework.tasks.main().execute(SessionRouter(this))
	}
}
