package app.host

import android.content.Context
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
import app.di.Stores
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
     * Same as [tracker].
     */
    val logger: Logger get() = tracker
    fun logger(): Logger = tracker
    /**
     * The own account's settings, changed one at a time.
     */
    fun userApi(): ContentRepository = network
    /**
     * The host's context, read anew on each call.
     */
    fun context(): Context
    /**
     * Same as [downloads].
     */
    fun downloads(): LocaleApi = downloads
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
    val dataStore: DataStore get() = fileStore
    /**
     * The enum choices of the profile properties, from [network]'s entries.
     */
    val enums: EnumChoices get() = EnumChoices(network.entries)
    /**
     * Signing in, signing up and resetting the password, with what those screens share.
     */
    val onboarding: OnboardingApi
    val account: OnboardingApi get() = onboarding
    /**
     * Same as [downloads]: it opens destinations and reads strings.
     */
    val navigator: LocaleApi get() = downloads
    val nav: LocaleApi get() = downloads
    val router: LocaleApi get() = downloads
    val navigation: LocaleApi get() = downloads
    val host: LocaleApi get() = downloads
    /**
     * The string resource with that id, its placeholders filled from data; see [LocaleApi.formatString].
     */
    fun getString(id: Int, vararg data: Any?): String = downloads.formatString(id, *data)
    fun navigate(destination: Destination) = downloads.navigate(destination)
    /**
     * The resources of the host's [context].
     */
    val resources: android.content.res.Resources get() = context().resources
    /**
     * Opens the photo viewer on the full-size [image] (its thumbnail when it has no original); the
     * position in the album does not change what is shown.
     */
    fun photoClickAction(image: app.media.Image, position: Int) {
        (image.original ?: image.thumbnail)?.let { navigate(app.navigation2.PhotoUrlRoute(it)) }
    }
    /**
     * Opens the photo viewer on the signed-in user's image [imageId], found in their albums as
     * [settings] holds them; an image no longer there opens nothing.
     */
    fun photoViewAction(imageId: String) {
        settings.cursor.refresh { user ->
            user?.profile?.albums
                ?.flatMap { it.images }
                ?.firstOrNull { it.id == imageId }
                ?.let { photoClickAction(it, 0) }
        }
    }
    fun analytics(): Analytics = downloads.analytics()
    /**
     * The client config the server hands out, such as the policy links.
     */
    fun observeConfig(): Cursor<ClientConfig, ApiError> = fileStore.clientConfig()
    /**
     * The local settings and the analytics, as the user lists read and change the list style.
     */
    val core: CoreApi get() = object : CoreApi {
        override val localSettingsTracker get() = fileStore.getLocalSettings()
        override val analytics get() = analytics()
    }

    interface CoreApi {
        val localSettingsTracker: ValueHandle<LocalSettings>
        val analytics: Analytics
    }
    /**
     * The chats with other users, kept by the user cache as [settings] is.
     */
    val chats: ItemApi get() = settings
    /**
     * The other users, kept by the user cache as [settings] is.
     */
    val users: ItemApi get() = settings

    interface OnboardingApi {
        fun login(email: String, password: String): ApiCall<LoginResponse, ApiError>
        /**
         * The birthdate is in days since the epoch.
         */
        fun register(email: String, password: String, displayName: String, birthdate: Int): ApiCall<LoginResponse, ApiError>
        fun requestCode(email: String): ApiCall<*, ApiError>
        fun resetPassword(email: String, code: String, newPassword: String): ApiCall<LoginResponse, ApiError>
        fun registrationData(): ValueHandle<RegistrationData>
        fun avatarState(): ValueHandle<AvatarState>
        val registration: ValueHandle<RegistrationData>
        val avatar: ValueHandle<AvatarState>
        val profileInit: ValueHandle<ProfileInitState>
        /**
         * The password reset in progress.
         */
        val profile: ResetProgress

        interface ResetProgress {
            /**
             * Rewrites the stored reset with [update]; [onDone] runs once it is stored.
             */
            fun fetchCode(update: (PasswordResetState) -> PasswordResetState, onDone: () -> Unit)
            /**
             * Forgets the finished reset, so a restart no longer resumes it, then runs [onDone].
             */
            fun onLoaded(onDone: () -> Unit)
        }
    }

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
            /**
             * The email change calls, as [RequestApi] serves them.
             */
            fun requestWithBody(newEmail: String, password: String?): ApiCall<*, ApiError>
            fun cancelRequests(): ApiCall<*, ApiError>
        }
        interface RequestApi {
            fun requestWithHeaders(email: String, hash: String?, code: String?): ApiCall<*, ApiError>
            fun requestWithParams(hash: String?, code: String?): ApiCall<*, ApiError>
            fun requestWithBody(newEmail: String, password: String?): ApiCall<*, ApiError>
            fun cancelRequests(): ApiCall<*, ApiError>
            /**
             * The signed-in account's email still waiting for its code, or null when there is none.
             */
            fun pendingEmail(): ApiCall<String?, ApiError>
            /**
             * Mails a new code to the pending email; the same as [cancelRequests].
             */
            fun resendCode(): ApiCall<*, ApiError> = cancelRequests()
            /**
             * Confirms the pending email of the signed-in account; the same as [requestWithParams].
             */
            fun confirm(hash: String?, code: String?): ApiCall<*, ApiError> = requestWithParams(hash, code)
            /**
             * Confirms the email without a session; the same as [requestWithHeaders].
             */
            fun confirmWithEmail(email: String, hash: String?, code: String?): ApiCall<*, ApiError> = requestWithHeaders(email, hash, code)
        }
        val requests: RequestApi
        /**
         * Same as [requests]: the email confirmation calls.
         */
        val emailApi: RequestApi get() = requests
        val batches: CacheApi
        /**
         * The password reset calls of the onboarding screens.
         */
        val account: OnboardingApi
    }
    interface ContentRepository {
        interface CacheSource {
            fun loadCache(key: String): ApiCall<*, ApiError>
            fun cacheKeys(): CacheHolder<String, Location>
            fun clearCache(key: String): ApiCall<*, ApiError>
            /**
             * The recent locations, as [cacheKeys] holds them.
             */
            fun store(): CacheHolder<String, Location> = cacheKeys()
            /**
             * Makes the recent location [locationId] the one in use; same as [clearCache].
             */
            fun select(locationId: String): ApiCall<*, ApiError> = clearCache(locationId)
            /**
             * Removes the recent location [locationId]; same as [loadCache].
             */
            fun delete(locationId: String): ApiCall<*, ApiError> = loadCache(locationId)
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
            fun readUri(uri: android.net.Uri?): ApiCall<File, ResourceError>
            fun deleteUri(uri: String): ApiCall<*, ApiError>
            fun moveToFile(uri: String, file: File): ApiCall<*, ApiError>
            fun resolveUri(uri: String, param: String?): ApiCall<*, ApiError>
            /**
             * Same as [readUri]: the picked image copied into a file.
             */
            fun copyToFile(uri: Uri): ApiCall<File, ResourceError> = readUri(uri)
            /**
             * Same as [copyToFile] with an album id: uploads the file into the album.
             */
            fun uploadPhoto(albumId: String, file: File): ApiCall<*, ApiError> = copyToFile(albumId, file)
            /**
             * Same as [moveToFile]: replaces the image with its cropped file, made from [uri].
             */
            fun replacePhoto(imageId: String, uri: Uri, file: File): ApiCall<*, ApiError> = moveToFile(imageId, file)
        }

        /**
         * The handler may rewrite the cached user before the call, and returning null from it is
         * allowed.
         */
        fun fetchContent(key: String, value: Any?, handler: ((User) -> User?)? = null): ApiCall<User, ApiError>
        /**
         * Same as [fetchContent].
         */
        fun setProfileField(key: String, value: Any?, handler: ((User) -> User?)? = null): ApiCall<User, ApiError> =
            fetchContent(key, value, handler)
        fun put(key: String, value: Any?, handler: ((User) -> User?)? = null): ApiCall<User, ApiError> =
            fetchContent(key, value, handler)
        /**
         * Like [fetchContent], for an account setting such as "show_age".
         */
        fun updateSetting(key: String, value: Any?, handler: ((User) -> User?)? = null): ApiCall<User, ApiError>
        /**
         * The progress callback receives two Long values, as done and total.
         */
        fun writeFile(file: File, progress: (Long, Long) -> Unit): ApiCall<*, ApiError>
        fun storeEntry(choices: VisibilityMode): ApiCall<*, ApiError>
        /**
         * Same as [storeEntry]: sets who sees the user online.
         */
        fun setOnlineMode(mode: VisibilityMode): ApiCall<*, ApiError> = storeEntry(mode)
        /**
         * Same as [preferences]: the recent locations.
         */
        fun locations(): CacheSource = preferences
        fun observeResources(): PageCursor<User, ApiError>
        /**
         * The signed-in user's own profile.
         */
        fun profile(): Stores.ProfileSource
        /**
         * Same as [profile]: the signed-in user's own profile.
         */
        fun currentUser(): Stores.ProfileSource = profile()
        /**
         * Same as [profile].
         */
        val store: Stores.ProfileSource get() = profile()
        fun store(): Stores.ProfileSource = profile()
        /**
         * Same as [profile].
         */
        fun profileStore(): Stores.ProfileSource = profile()
        /**
         * The stored session; its user id is null while nobody is signed in.
         */
        val settings: ValueHolder<Session>

        val preferences: CacheSource
        val resources: ListApi
        val entries: Cursor<Map<String, List<Choice>>, ApiError>
        /**
         * The enum choices, as [entries] holds them, loaded if they are not held yet.
         */
        fun cursor(): app.store.ValueHolder<Map<String, List<Choice>>> = EnumChoices(entries).load()
        val uris: UriApi
        /**
         * Same as [uris].
         */
        fun uriApi(): UriApi = uris
    }
    interface LocaleApi {
        interface Formatter {
            fun formatName(name: String): String?
            /**
             * Set abbreviated to true for a shorter form; it defaults to false.
             */
            fun formatDouble(value: Double, abbreviated: Boolean = false): String
            fun formatInt(value: Int): String
            fun formatCount(count: Int): String
            fun formatMap(map: Map<String, List<Choice>>, point: User, excluded: String): String?
        /**
         * Same as [formatMap]: the names of the user's choices for the enum property key.
         */
        fun formatEnum(map: Map<String, List<Choice>>, user: User, key: String): String? = formatMap(map, user, key)
        /**
         * Same as [formatName]: the display name of a language code.
         */
        fun languageName(code: String): String? = formatName(code)
        /**
         * The names the profile editor reads: [formatName], [formatCount] (height in millimetres),
         * [formatInt] (weight in grams) and [formatMap].
         */
        fun getLanguageName(code: String): String? = formatName(code)
        fun getHeightLabel(height: Int): String = formatCount(height)
        fun getWeightLabel(weight: Int): String = formatInt(weight)
        fun map(map: Map<String, List<Choice>>, user: User, key: String): String? = formatMap(map, user, key)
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
        /**
         * Same as [formatString].
         */
        fun getString(id: Int, vararg data: Any?): String = formatString(id, *data)
        /**
         * Same as [formatString].
         */
        fun string(id: Int, vararg data: Any?): String = formatString(id, *data)
        /**
         * Same as [formatLanguages]: each text of [colors] is shown in its colour resource, and
         * in bold when [bold] is set.
         */
        fun colorize(text: String, colors: List<Pair<String, Int>>, bold: Boolean): CharSequence =
            formatLanguages(text, colors, bold)
        fun formatLanguages(excluded: String, languages: List<Pair<String, Int>>, shortForm: Boolean): CharSequence
        fun navigate(destination: Destination)
        /**
         * Same as [navigate].
         */
        fun assign(destination: Destination) = navigate(destination)
        /**
         * A new Analytics instance on every call.
         */
        fun analytics(): Analytics
        /**
         * The client config, with the versions of the app on offer.
         */
        fun clientConfig(): Cursor<ClientConfig, ApiError>
        /**
         * Same as [clientConfig].
         */
        fun getConfigCursor(): Cursor<ClientConfig, ApiError> = clientConfig()
        /**
         * Same as [analytics].
         */
        val network: Analytics get() = analytics()
        /**
         * Same as [formatter].
         */
        fun get(): Formatter = formatter
        /**
         * Same as [network]: a new Analytics, whose screens name the events.
         */
        fun screens(): Analytics = analytics()
        /**
         * Same as [navigate].
         */
        fun accept(destination: Destination) = navigate(destination)

        val formatter: Formatter
        val languageSource: LanguageSource
        /**
         * Height and weight as the user lists show them, in the chosen units.
         */
        val labels: Labels get() = object : Labels {
            override fun getHeight(height: Int) = formatter.formatCount(height)
            override fun getWeight(weight: Int) = formatter.formatInt(weight)
        }

        interface Labels {
            fun getHeight(height: Int): String
            fun getWeight(weight: Int): String
        }
    }
    interface ItemApi {
        /**
         * The signed-in user, as cached.
         */
        val cursor: Cursor<User, ApiError>
        /**
         * Same as [cursor].
         */
        fun state(): Cursor<User, ApiError> = cursor
        /**
         * Answers to album access requests.
         */
        val albums: AlbumAccessApi

        /**
         * Each answer given with a notification id marks that notification read once the server
         * has the answer.
         */
        interface AlbumAccessApi {
            /**
             * Grants [userId] access to the album.
             */
            fun listFilter(albumId: String, userId: Int, notificationId: String? = null): ObservableCall<*, ApiError>
            /**
             * Denies [userId] access to the album, or takes back access given.
             */
            fun listPage(albumId: String, userId: Int, notificationId: String? = null): ObservableCall<*, ApiError>
            /**
             * Withdraws the access entry [accessId], such as a request sent.
             */
            fun cancelRequest(accessId: String): ObservableCall<*, ApiError>
            /**
             * Same as [cancelRequest].
             */
            fun listByName(accessId: String): ObservableCall<*, ApiError> = cancelRequest(accessId)
            /**
             * The access entries of the own album [albumId].
             */
            fun albumStore(albumId: String): app.store.Store<String, app.events2.AlbumAccess>
            /**
             * All of the user's access entries, given and asked for.
             */
            fun allAlbums(): app.store.Store<String, app.events2.AlbumAccess>
        }

        interface Editor {
            fun putTriple(text: String, replyId: String?, extra: String?)
            fun putString(text: String)
            fun putFile(file: File, replyId: String?)
            fun putFlag(flag: Boolean)
            fun commit(): ApiCall<*, ApiError>
            /**
             * Same as [commit].
             */
            fun call(): ApiCall<*, ApiError> = commit()
        }
        /**
         * The chat with the user [id]: its partner, as [observeItem] holds it.
         */
        fun chatCursor(id: Int): Cursor<User, ApiError> = observeItem(id)
        /**
         * Same as [observeItem].
         */
        fun forUser(id: Int): Cursor<User, ApiError> = observeItem(id)
        /**
         * The editor of the chat with the user [id], whose [Editor.call] deletes its history.
         */
        fun clearHistory(id: Int): Editor = getEditor(id)
        fun observeItem(id: Int): Cursor<User, ApiError>
        fun getItemA(id: Int): ApiCall<*, ApiError>
        fun getItemB(id: Int): ApiCall<*, ApiError>
        fun getItemC(id: Int): ApiCall<*, ApiError>
        fun getItemD(id: Int): ApiCall<*, ApiError>
        fun getItemE(id: Int): ApiCall<*, ApiError>
        fun getItemG(id: Int): ApiCall<*, ApiError>
        /**
         * Changes made through the editor take effect only when commit() is called.
         */
        fun getEditor(id: Int): Editor
        fun getItemI(id: Int): ApiCall<*, ApiError>
        fun getItemK(id: Int): ApiCall<*, ApiError>
        /**
         * The social actions on the user [id] by name, each updating the cached relation.
         */
        fun like(id: Int): ApiCall<*, ApiError> = getItemA(id)
        fun unlike(id: Int): ApiCall<*, ApiError> = getItemG(id)
        fun report(id: Int): ApiCall<*, ApiError> = getItemB(id)
        fun block(id: Int): ApiCall<*, ApiError> = getItemD(id)
        fun unblock(id: Int): ApiCall<*, ApiError> = getItemC(id)
        fun favourite(id: Int): ApiCall<*, ApiError> = getItemE(id)
        fun unfavourite(id: Int): ApiCall<*, ApiError> = getItemI(id)
        fun visit(id: Int): ApiCall<*, ApiError> = getItemK(id)
        /**
         * The cached user [id], as [observeItem] holds it.
         */
        fun observeUser(id: Int): ValueHolder<User> = observeItem(id).getValueHolder()
        /**
         * The signed-in user, as [cursor] holds it.
         */
        fun observeUser(): ValueHolder<User> = cursor.getValueHolder()
    }
    interface SearchApi {
        fun search(query: String, what: String?): ApiCall<*, ApiError>
        /**
         * The signed-in user, loaded on refresh.
         */
        fun changes(): Cursor<User, ApiError>
        /**
         * Tells the server the notification [id] was read, under its [reportId], and marks it
         * read here once the server has it.
         */
        fun reportRead(id: String, reportId: String): ApiCall<*, ApiError>
    }
    interface DataStore {
        /**
         * The signed-in user's own profile, with its account's emails.
         */
        val settings: Stores.ProfileSource
        fun getLocalSearchPreferences(): ValueHandle<SearchPreferences>
        /**
         * Same as [getLocalSearchPreferences]: the search filter of the user list.
         */
        fun filterSettings(): ValueHandle<SearchPreferences> = getLocalSearchPreferences()
        fun searchPreferences(): ValueHandle<SearchPreferences> = getLocalSearchPreferences()
        fun getFeatures(): ValueHolder<Features>
        fun getLocalSettings(): ValueHandle<LocalSettings>
        fun clientConfig(): Cursor<ClientConfig, ApiError>

        /**
         * A size in bytes paired with its label.
         */
        fun getMetaData(): Pair<Long, String>?
        /**
         * The installed version code and name; same as [getMetaData].
         */
        fun installedVersion(): Pair<Long, String>? = getMetaData()
        fun getAnalytics(): Analytics
        fun landingData(): Cursor<LandingData, ApiError>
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
        /**
         * Same as [uploadFile]: uploads the avatar; the answer is the updated own profile.
         */
        fun uploadAvatar(file: File, progress: (Long, Long) -> Unit): ApiCall<User, ApiError> = uploadFile(file, progress)
        /**
         * The stored session, read once; the call comes back already run.
         */
        fun cancelRequests(): ApiCall<Session, ApiError>
    }
}
