/*
 * Helpers that the settings view models use. Extension properties reach the feature flags, the
 * local settings and the client config through the bridge. Factory functions turn analytics events
 * and an error sink into ApiError handlers for onError. LoadedValues wraps a cursor so that a
 * refresh passes on only non-null values.
 */
package app.settings

import app.analytics.Analytics
import app.binding.Bindable
import app.config.ClientConfig
import app.config.Features
import app.host.Bridge
import app.store.Cursor
import app.store.ValueHandle
import app.store.ValueHolder
import app.ui.base.ErrorSink
import core.model.error.ApiError
import settings.LocalSettings

/**
 * The feature flags, as the settings view models read them.
 */
internal val Bridge.DataStore.features: ValueHolder<Features>
    get() = getFeatures()

/**
 * The settings kept on this device.
 */
internal val Bridge.DataStore.settingsValue: ValueHandle<LocalSettings>
    get() = getLocalSettings()

/**
 * Runs [DeleteAccountAction] once the account is deleted.
 */
internal fun deleteAccountAction(viewModel: AccountSettingsViewModel) = DeleteAccountAction(viewModel).invoke(Unit)

/**
 * Wraps the events in a ReportApiErrorRef used as an ApiError handler. deleteAccount passes its
 * deleteTapped events.
 */
internal fun reportApiError(events: Analytics.PlainEvents): (ApiError) -> Unit = ReportApiErrorRef(events)

/**
 * Wraps the sink in a ReportErrorRef handler. deleteAccount chains it after the analytics handler.
 */
internal fun reportError(sink: ErrorSink): (ApiError) -> Unit = ReportErrorRef(sink)

/**
 * The client config.
 */
internal val Bridge.appConfig: Cursor<ClientConfig, ApiError>
    get() = fileStore.clientConfig()

/**
 * The values the cursor loads, each passed on only when there is one.
 */
internal fun <V> Cursor<V, *>.changes(): LoadedValues<V> = LoadedValues(this)

/**
 * Holds only the cursor and calls it on each refresh.
 */
internal class LoadedValues<V>(private val cursor: Cursor<V, *>) {
    /**
     * Loads the value, from the cache when it holds one, and passes it to [onValue]; a load that
     * ends without a value passes nothing.
     */
    fun refresh(onValue: (V) -> Unit) = cursor.refresh { value -> if (value != null) onValue(value) }
}

/**
 * Same as [Bindable.observe].
 */
internal fun <T> Bindable<T>.bind(update: (T) -> Unit): () -> Unit = observe(update)
