package app.password

import app.di.AppComponents
import app.ui.base.ErrorSink

/**
 * The services the error sink reports through, as the password screen reaches the server.
 */
fun ErrorSink.getFramework(): AppComponents = framework
