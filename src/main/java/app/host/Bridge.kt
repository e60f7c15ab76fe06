package app.host

import android.net.Uri
import app.account.AvatarState
import app.account.PasswordResetState
import app.account.ProfileInitState
import app.account.RegistrationData
import app.analytics.Analytics
import app.call2.ApiCall
import app.call2.ApiCall.ObservableCall
import core.model.error.ApiError
import app.config.ClientConfig
import app.config.Features
import app.config.SearchPreferences
import datamodels.LandingData
import datamodels.LoginResponse
import datamodels.Session
import app.destination.model.Location
import app.di.AppComponents
import app.logging.Logger
import app.model.Choice
import app.model.VisibilityMode
import app.navigation2.Destination
import app.profile3.User
import app.resource.ResourceError
import app.store.CacheHolder
import app.store.Cursor
import app.store.PageCursor
import app.store.ValueHandle
import app.store.ValueHolder
import settings.LocalSettings
import java.io.File

/** Assembly of the interfaces this module depends on. **/
interface Bridge {
    /**
     * Implemented by the auth providers in the base class; the name does not match what it serves.
     */
    val preferences: ResourceApi
    val framework: AppComponents
    /**
     * Backed by the album repository, which is built with the host's context provider.
     */
    val network: ContentRepository
    /**
     * Backed by the user cache; every call takes the item's integer id.
     */
    val settings: ItemApi
    /**
     * Backed by the storage limits object, which formats text and lists languages rather than
     * downloading.
     */
    val downloads: LocaleApi
    val tracker: Logger
    /**
     * Backed by the session provider; it both moves files and exposes login, registration and
     * avatar state.
     */
    val diskLimits: TransferApi
    /**
     * Backed by the notification read actions, which answer a single search call.
     */
    val deviceInfo: SearchApi
    /**
     * Backed by the app info provider, which exposes config, features and landing data.
     */
    val fileStore: DataStore

    interface ResourceApi {
        interface CacheApi {
            /**
             * The handler may be null; the call's result type is left open, and only failures are
             * typed as ApiError.
             */
            fun storeCache(key: String, value: String, handler: String?): ApiCall<*, ApiError>
            fun removeCache(key: String): ApiCall<*, ApiError>
            /**
             * The observed state is null when no password reset is in progress.
             */
            fun observeCache(): ValueHandle<PasswordResetState>
        }
        interface RequestApi {
            fun requestWithHeaders(email: String, hash: String?, code: String?): ApiCall<*, ApiError>
            fun requestWithParams(hash: String?, code: String?): ApiCall<*, ApiError>
            fun requestWithBody(newEmail: String, password: String?): ApiCall<*, ApiError>
            fun cancelRequests(): ApiCall<*, ApiError>
        }
        val requests: RequestApi
        val batches: CacheApi
    }
    interface ContentRepository {
        interface CacheSource {
            fun loadCache(key: String): ApiCall<*, ApiError>
            fun cacheKeys(): CacheHolder<String, Location>
            fun clearCache(key: String?): ApiCall<*, ApiError>
        }
        interface ListApi {
            /**
             * The handler and extra default to null, so callers may give only the key and the page
             * value.
             */
            fun listPage(key: String, value: Int, handler: String? = null, extra: String? = null): ObservableCall<*, ApiError>
            fun listFilter(filter: String, value: Int, sort: String? = null, filter2: String? = null): ObservableCall<*, ApiError>
            fun listById(id: Int, key: String): ObservableCall<*, ApiError>
            fun listByName(name: String): ObservableCall<*, ApiError>
        }
        interface UriApi {
            /**
             * By default a cached result may be reused; pass true for forceReload to skip it.
             */
            fun openUri(uri: Uri, forceReload: Boolean = false): ApiCall<Uri, ApiError>
            fun listUris(uri: String, list: List<String>): ApiCall<*, ApiError>
            fun copyToFile(uri: String, file: File): ApiCall<*, ApiError>
            /**
             * This one fails with ResourceError, not ApiError, unlike the other calls here.
             */
            fun readUri(uri: android.net.Uri): ApiCall<File, ResourceError>
            fun deleteUri(uri: String): ApiCall<*, ApiError>
            fun moveToFile(uri: String, file: File): ApiCall<*, ApiError>
            fun resolveUri(uri: String, param: String): ApiCall<*, ApiError>
        }

        /**
         * The handler may rewrite the cached user before the call, and returning null from it is
         * allowed.
         */
        fun fetchContent(key: String, value: Any?, handler: ((User) -> User?)? = null): ApiCall<User, ApiError>
        /**
         * The progress callback receives two Long values, as done and total.
         */
        fun writeFile(file: File, progress: (Long, Long) -> Unit): ApiCall<*, ApiError>
        fun storeEntry(choices: VisibilityMode): ApiCall<*, ApiError>
        fun observeResources(): PageCursor<User, ApiError>

        val preferences: CacheSource
        val resources: ListApi
        val entries: Cursor<Map<String, List<Choice>>, ApiError>
        val uris: UriApi
    }
    interface LocaleApi {
        interface Formatter {
            fun formatName(name: String): String
            /**
             * Set abbreviated to true for a shorter form; it defaults to false.
             */
            fun formatDouble(value: Double, abbreviated: Boolean = false): String
            fun formatInt(value: Int): String
            fun formatCount(count: Int): String
            fun formatMap(map: Map<String, List<Choice>>, point: User, excluded: String): String
        }
        interface LanguageSource {
            data class Language(val iso: String, val display: String)
            val languages: List<Language>
            val availableLanguages: List<Language>
        }
        /**
         * The data arguments fill the format placeholders of the string resource with that id, in
         * order.
         */
        fun formatString(id: Int, vararg data: Any?): String
        fun formatLanguages(excluded: String, languages: List<Pair<String, Int>>, shortForm: Boolean): CharSequence
        fun setLocale(destination: Destination)

        val formatter: Formatter
        val languageSource: LanguageSource
    }
    interface ItemApi {
        interface Editor {
            fun putTriple(key: String, token: String, id: String)
            fun putString(text: String)
            fun putFile(file: File, name: String)
            fun putFlag(flag: Boolean)
            fun commit(): ApiCall<*, ApiError>
        }
        fun observeItem(id: Int): Cursor<User, ApiError>
        fun loadItem(id: Int): ApiCall<*, ApiError>
        fun refreshItem(id: Int): ApiCall<*, ApiError>
        fun updateItem(id: Int): ApiCall<*, ApiError>
        fun removeItem(id: Int): ApiCall<*, ApiError>
        fun restoreItem(id: Int): ApiCall<*, ApiError>
        fun markItem(id: Int): ApiCall<*, ApiError>
        /**
         * Changes made through the editor take effect only when commit() is called.
         */
        fun getEditor(id: Int): Editor
        fun clearItem(id: Int): ApiCall<*, ApiError>
        fun syncItem(id: Int): ApiCall<*, ApiError>
    }
    interface SearchApi {
        fun search(query: String, what: String): ApiCall<*, ApiError>
    }
    interface DataStore {
        fun observeSizes(): ValueHandle<SearchPreferences>
        fun observeChanges(): ValueHolder<Features>
        fun observeBatches(): ValueHandle<LocalSettings>
        fun observeEvictions(): Cursor<ClientConfig, ApiError>

        /**
         * A size in bytes paired with its label.
         */
        val sizeLabels: Pair<Long, String>
        val clock: Analytics
        val cacheEntries: Cursor<LandingData, ApiError>
    }
    interface TransferApi {
        fun moveFile(destination: String, source: String): ApiCall<LoginResponse, ApiError>
        /**
         * mimeType is passed as an Int code, not as a text type.
         */
        fun downloadFile(url: String, fileName: String, resourceName: String, mimeType: Int): ApiCall<LoginResponse, ApiError>
        fun uploadFile(file: File, progress: (Long, Long) -> Unit): ApiCall<User, ApiError>
        fun deleteFile(fileName: String): ApiCall<*, ApiError>
        fun observeProgress(): ValueHandle<RegistrationData?>
        fun observeQueue(): ValueHandle<AvatarState?>
        fun observeErrors(): ValueHandle<ProfileInitState?>
        /**
         * Unlike the other observers here, this returns a holder, and its session is never null.
         */
        fun observeTransfers(): ValueHolder<Session>
    }
}
