/*
 * Starts the loading state when invoked and returns whatever loading() gives back.
 */
package app.password

import app.visibility.LoadingControl as LoadingState

class LoadingProvider(val loadingState: LoadingState) : Function0<Function0<Unit>> {

    override fun invoke(): Function0<Unit> = loadingState.loading()
}
