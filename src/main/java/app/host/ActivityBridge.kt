/*
 * Bridges an activity, whose class names its logger and which serves as its context.
 */
package app.host

import android.app.Activity
import app.di.AppComponents

open class ActivityBridge(activity: Activity, framework: AppComponents) : BaseBridge(activity, framework, { activity })
