/*
 * Checks whether a newer app version exists and, if so, refreshes the dialog to show it; a
 * positive dialog result navigates to the update destination. Checks are spaced by lastCheckTime,
 * a companion value shared by all instances and set only after both the installed and the latest
 * version were read. A new check runs only when more than an hour has passed since then.
 */
package app.update

import app.binding.Refreshable
import app.dialog.DialogBuilder
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.Destination
import app.ui.fragment.DestroyableActions
import java.util.concurrent.TimeUnit

class UpdateCheckPresenter(
    val interactor: Bridge,
    val dialog: Refreshable<Boolean>
): DestroyableActions() {
    init {
        // With lastCheckTime at 0 the first check runs, and it stays 0 if either version is
        // missing, so the next instance checks again.
        if (lastCheckTime + TimeUnit.HOURS.toMillis(1) < System.currentTimeMillis()) {
            val baseViewModel = interactor as BaseBridge
            baseViewModel.downloads.clientConfig().load { config ->
                val current = interactor.fileStore.installedVersion()?.first
                val latest = config.app?.version
                val oldest = config.app?.minVersion
                interactor.tracker.log("Installed app version: $current, latest available: $latest, oldest supported: $oldest")
                if (current != null && latest != null) {
                    lastCheckTime = System.currentTimeMillis()
                    if (current < latest) {
                        dialog.refresh()
                    }
                }
            }
        }
        // The result listener is attached even when the check is skipped; the cast requires dialog
        // to be a DialogBuilder.
        addOnDestroyAction(
            (dialog as DialogBuilder<*>).onResult { result ->
                if (result as Boolean) {
                    interactor.downloads.navigate(Destination.UPDATE)
                }
            }
        )
    }

    companion object {
        var lastCheckTime: Long = 0
    }
}
