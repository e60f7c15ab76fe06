package app.navigation

import android.app.Application

import app.activity.ActivityTracker
import app.analytics.SessionTimer
import app.config.Features
import app.di.AppComponents
import app.di2.AppComponent
import app.logging.Logger
import app.logging.LoggerFactory
import app.messaging.MessageListener
import app.navigation2.AppRouteFactory
import app.navigation2.CallNavigator
import app.navigation2.CallbackListNotifier
import app.navigation2.CloseHandler
import app.navigation2.FlowDismissAction
import app.navigation2.ProfileFlowFactory
import app.navigation2.StateMapper
import app.profile.request.RequestListener

// Initializes the framework when the application starts.
class MagicMirrorApp : Application() {
	// Starts the transition from the operating system to the application.
	override fun onCreate() {
		super.onCreate()

		// Create the framework for the application.
		val callNavigator: CallNavigator = CallNavigator(this)
		// This is built before anything reads AppComponent.framework; BootstrapActivity reads it
		// in a field initializer.
		val framework: AppComponents = AppComponent(
			context = this,
			notificationIntents = callNavigator,
			enabledFeatures = Features(true, true, true),
			optionalFeatures = Features(false),
			resetApp = ResetAppAction(Companion)
		).components

		// Make the framework available to the rest of the application.
		AppComponent.framework = framework
		val logger: Logger = LoggerFactory.getLogger(framework.logging, MagicMirrorApp::class.java)
		logger.info("Application opened.")
		// Listeners are added after the framework is published, so they may read
		// AppComponent.framework.
		framework.listeners.add(
			RequestListener(
				framework,
				LoggerFactory.getLogger(framework.logging, MessageListener::class.java)
			)
		)
		val sessionTimer = SessionTimer(
			framework.time.clock(),
			framework.api
		)
		// Each registration pairs a factory with its companion handler.
		framework.registry.register(
			AppRouteFactory(this),
			CallbackListNotifier
		)
		framework.registry.register(
			ProfileFlowFactory(this, framework),
			FlowDismissAction
		)
		framework.registry.register(
			StateMapper(framework),
			CloseHandler
		)

		// Observe the lifecycle of the app's activities.
		registerActivityLifecycleCallbacks(ActivityTracker())
    }

    companion object
}
