/*
 * Binds each developer-mode button to one maintenance action: opening the public link or avatar
 * upload screen, clearing the session token, resetting hint state, sending a test notification, or
 * clearing the data or image cache. The disposer returned by each binding is registered as a
 * destroy action, so all seven click handlers are released together. The session, hint and cache
 * actions confirm through the logger once their callbacks run.
 */
package app.ui.devmode

import app.binding.UpdateWrapper
import app.hint.HintState
import app.hint.HintManager.HintType
import app.host.Bridge
import app.navigation2.PublicLinkDestination
import app.navigation2.UploadAvatarDestination
import app.ui.fragment.DestroyableActions
import time.TimeValue
import app.contracts.Dismissible

class DevModeViewModel(
    private val interactor: Bridge,
    publicLink: UpdateWrapper,
    updateAvatar: UpdateWrapper,
    deleteSessionToken: UpdateWrapper,
    resetHints: UpdateWrapper,
    testNotification: UpdateWrapper,
    clearDataCache: UpdateWrapper,
    clearImageCache: UpdateWrapper,
    logger: Dismissible
) : DestroyableActions() {

    init {
        addOnDestroyAction(
            publicLink.wrap {
                interactor.downloads.navigate(PublicLinkDestination)
            }
        )
        addOnDestroyAction(
            updateAvatar.wrap {
                interactor.downloads.navigate(UploadAvatarDestination(false))
            }
        )
        addOnDestroyAction(
            deleteSessionToken.wrap {
                // Copies the stored session with sessionToken set to null, leaving the other
                // fields as they were, and logs once the update reports a result.
                interactor.framework.sessionStore.get().update(
                    update = { it.copy(sessionToken = null) },
                    onResult = {
                        logger.log("Session token cleared.")
                    }
                )
            }
        )
        addOnDestroyAction(
            resetHints.wrap {
                // HintState is first provided with a default listing every HintType id and then
                // updated to that same full list, so the stored state ends with all ids whatever
                // it held before.
                interactor.framework.stateHolder.provide(
                    HintState::class.java,
                    HintState(HintType.values().map { it.id }),
                    true
                ).update({ HintState(HintType.values().map { it.id }) }) {
                    logger.log("Hint state reset.")
                }
            }
        )
        addOnDestroyAction(
            testNotification.wrap {
                // The profile is refreshed before the notification is built; if the callback value
                // or its fields are null, the string template prints null for the name and id, and
                // avatarUrl is null.
                interactor.framework.stateHolder.profile.refresh(
                    onDone = {
                        val time = TimeValue(System.currentTimeMillis())
                        interactor.framework.notifier.show(
                            title = "Test notification",
                            description = "This is a test notification sent at $time by ${it?.profile?.displayName?.value} (${it?.userId})",
                            avatarUrl = it?.profile?.avatar?.thumbnail
                        )
                    }
                )
            }
        )
        addOnDestroyAction(
            clearDataCache.wrap {
                interactor.framework.stateHolder.reset(
                    callback = {
                        logger.log("Data cache cleared.")
                    }
                )
            }
        )
        addOnDestroyAction(
            clearImageCache.wrap {
                val framework = interactor.framework
                // The clearing work runs through the cache scheduler, and the message is logged
                // from onComplete.
                framework.imageCache.clear(
                    scheduler = framework.schedulers.cacheScheduler()::run,
                    onComplete = {
                        logger.log("Image cache cleared.")
                    }
                )
            }
        )
    }
}
