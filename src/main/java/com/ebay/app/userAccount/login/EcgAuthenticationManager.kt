/*
 * Logs users in and keeps the tokens or credentials that authorize API calls, switching between
 * OAuth and legacy basic credentials through isOauthEnabled, which is checked throughout. Login
 * resolves the credentials, authenticates through one of two UserAuthenticationApi
 * implementations, and then stores the returned tokens with an expiry timestamp. Tokens live in
 * the shared-ID provider when it holds a token, and otherwise in the "LoginData" preferences; each
 * reader and writer makes that same choice, so the two stores are never mixed. The header and
 * authenticator getters read these stored values, and refreshAccessToken and syncBearerToken renew
 * them. Asynchronous work goes into one CompositeDisposable, which clearDisposables empties.
 */
package com.ebay.app.userAccount.login

import android.content.Context
import android.util.Patterns
import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.analytics.CrashReportingTracker
import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.networking.CapiServiceFactory
import com.ebay.app.common.networking.PapiServiceFactory
import com.ebay.app.common.networking.auth.CredentialRotatingAuthenticator
import com.ebay.app.common.networking.auth.OauthAuthenticator
import com.ebay.app.common.networking.api.OAuthErrorResponseParser
import com.ebay.app.common.networking.api.SimpleApiCallback
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.userAccount.EcgOauthTokenRefreshException
import com.ebay.app.userAccount.EcgTokenExchangeException
import com.ebay.app.userAccount.UserAuthenticationApi
import com.ebay.app.userAccount.authorization.AuthorizationService
import com.ebay.app.userAccount.authorization.EndpointAuthorization
import com.ebay.app.userAccount.authorization.SharedIdProvider
import com.ebay.app.userAccount.models.OauthAuthentication
import com.ebay.app.userAccount.models.UserAuthentication
import com.ebay.app.userAccount.models.mapping.OauthUserAuthenticationMapper
import com.ebay.core.logging.Logger
import com.ebay.core.networking.api.Endpoint
import com.ebay.core.networking.rx.NetworkCall
import com.ebay.core.networking.rx.SingleCallback
import com.belrevex.messageBox.extensions.addTo

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Every dependency has a default, so the companion's no-argument instance uses the shared
 * singletons. Passing a CalendarProvider with useFixedCalendar makes every expiry calculation use
 * one fixed time.
 */
class EcgAuthenticationManager(
    private val appSettings: AppSettingsManager = AppSettingsManager.getInstance(),
    private val appInstance: AppInstance = AppInstance.getInstance(),
    private val firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig(),
    private val disposables: CompositeDisposable = CompositeDisposable(),
    private val stateUtils: StateUtils = StateUtils(),
    private val capiAuthenticator: CredentialRotatingAuthenticator =
        CredentialRotatingAuthenticator(ApiConfig.ApiType.CAPI),
    private val papiAuthenticator: CredentialRotatingAuthenticator =
        CredentialRotatingAuthenticator(ApiConfig.ApiType.PAPI),
    private val localCalendar: CalendarProvider = CalendarProvider(),
    private val sharedIdContentProvider: SharedIdProvider = SharedIdProvider.getProvider()
) {
    // Supplies the current calendar, or the given fixed calendar when useFixedCalendar is set
    class CalendarProvider(
        private val useFixedCalendar: Boolean = false,
        private val calendar: Calendar = Calendar.getInstance()
    ) {
        fun getCalendar(): Calendar {
            return if (useFixedCalendar) {
                calendar
            } else {
                Calendar.getInstance()
            }
        }
    }

    /**
     * Set only by storeOauthToken after a token is stored while OAuth is enabled, and never reset
     * in this class. getUserAuthentication returns null until it is true.
     */
    private var authenticated: Boolean = false

    /**
     * Appended in list order to each OkHttp builder that addInterceptors receives.
     */
    private val interceptors = mutableListOf<Interceptor>()

    /**
     * OAuth uses EndpointAuthorization; otherwise AuthorizationService is used, and only it
     * receives userType and isDeferredUser. The call fails early with a network-failure error when
     * either resolved value is empty, for example under OAuth with a non-email user name and
     * nothing saved by storeCredentials.
     */
    fun login(userName: String, password: String, userType: String?, isDeferredUser: Boolean,
              callback: SimpleApiCallback<UserAuthentication>) {
        val authorizationImpl: UserAuthenticationApi = if (isOauthEnabled()) {
            EndpointAuthorization(appSettings = appSettings)
        } else {
            AuthorizationService(userType, isDeferredUser)
        }

        val credentials = resolveCredentials(userName, password)
        if (credentials.first.isEmpty() || credentials.second.isEmpty()) {
            callback.onFail(ApiError.networkFailure())
            return
        }

        // On success the token is stored on the io scheduler, and callback.onSuccess runs only
        // after that store completes, so the caller can read the new token at once.
        authorizationImpl.authenticate(credentials.first, credentials.second)
            .subscribeWith(request { builder ->
                builder.setOnNextHandler { authentication ->
                    updateOauthToken(authentication).subscribeOn(Schedulers.io())
                        .subscribe { callback.onSuccess(authentication) }.addTo(disposables)

                    // Runs right after the store is scheduled, without waiting for it. Under OAuth
                    // it resets the CAPI and PAPI client factories.
                    clearNotificationSubscriptions()
                }
                builder.setNetworkFailureHandler { callback.onFail(ApiError.networkFailure()) }
                builder.setErrorHandler { apiError -> callback.onFail(apiError) }
            })
            .addTo(disposables)
    }

    private fun updateOauthToken(authentication: UserAuthentication): Completable {
        return Completable.fromCallable {
            storeOauthToken(authentication.toOauthAuthentication())
        }
    }

    /**
     * Prefers the OAuth response carried by the login result. Otherwise it builds a storable
     * record from the flat access token, refresh token, session state and expiry seconds.
     */
    private fun UserAuthentication.toOauthAuthentication(): OauthAuthentication? {
        oauthResponse?.let {
            return it
        } ?: run {
            return OauthAuthentication.authenticationForStorage(accessToken, refreshToken,
                sessionState = sessionState, expirationTimeInSeconds = tokenExpirationTime)
        }
    }

    /**
     * Blocks the calling thread while the refresh request executes, and returns "" whenever no
     * token is obtained. A still-valid token comes back in getBearerToken's "Bearer "-prefixed
     * form, while a freshly refreshed token comes back as the plain access token.
     */
    fun refreshAccessToken(): String {
        // While the post-logout notification unsubscribe is pending, no refresh call is made and
        // nothing is stored.
        if (stateUtils.isInitNotificationUnsubscribed) {
            Logger.logDebug("EcgAuthManager",
                "Not refreshing token as notification unsubscribe after logout is not complete")
            return ""
        }
        val refreshToken = getRefreshToken()
        if (isOauthEnabled() && refreshToken.isNotEmpty()) {
            // True while the stored expiry lies after now. For example, with expiry 1,000,000 ms
            // and now 900,000 ms the cached token is returned with no network call.
            if (isAccessTokenExpired()) {
                Logger.logDebug("EcgAuthManager", "Not refreshing token as access token has not expired")
                return getBearerToken()
            }

            Logger.logDebug("EcgAuthManager", "Making refresh token call for oauth")
            val response = EndpointAuthorization(appSettings = appSettings)
                .requestOauthToken(refreshToken)
                .execute()
            if (response.isSuccessful) {
                val authentication = response.body()
                // The response is also saved through stateUtils only when the shared-ID provider
                // holds no token. storeOauthToken then writes it to the active store, with the
                // expiry counted from the current calendar time.
                if (!sharedIdContentProvider.hasToken()) {
                    stateUtils.saveOauthAuthentication(authentication)
                }
                storeOauthToken(authentication, localCalendar.getCalendar().timeInMillis)
                return authentication?.accessToken ?: ""
            }
            // A failed response is reported with its HTTP code and message, and the method falls
            // through to return "".
            CrashReportingTracker.logException(
                EcgOauthTokenRefreshException(
                    "Token refresh failed, code: " + response.code() + ", message: " + response.message(),
                    IllegalStateException()
                )
            )
        } else {
            Logger.logDebug("EcgAuthManager", "Not refreshing token as oauth is not enabled/refresh token is empty")
        }
        return ""
    }

    /**
     * Reads the bearer token off the main thread. If none is stored, it exchanges the legacy
     * xEcgtoken for OAuth tokens, starting that exchange from the main-thread observer. Errors
     * from the read are passed to NoOpErrorConsumer.
     */
    fun syncBearerToken(xEcgtoken: String) {
        // if OAuth is not enabled do not proceed further
        if (!isOauthEnabled()) {
            return
        }

        Single.fromCallable { getBearerToken() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { if (it.isEmpty()) { refreshOauthToken(xEcgtoken) } }, NoOpErrorConsumer)
            .addTo(disposables)
    }

    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * With OAuth enabled and a refresh token, or a synced shared-ID token, the OAuth authenticator
     * is returned. Otherwise the credential-rotating authenticator for the given API type is
     * returned.
     */
    fun getAuthenticator(apiType: ApiConfig.ApiType): Authenticator {
        return if (isOauthEnabled() && hasRefreshToken()) {
            OauthAuthenticator()
        } else {
            getAuthenticatorFor(apiType)
        }
    }

    fun addInterceptors(builder: OkHttpClient.Builder) {
        if (interceptors.isNotEmpty()) {
            interceptors.forEach {
                builder.interceptors().add(it)
            }
        }
    }

    /**
     * A bearer token wins when present. Basic credentials are built for BASIC, or for OAUTH with
     * no bearer token; that includes OAUTH while the remote flag is off, because getBearerToken
     * then returns "". Any other auth method with no bearer token yields "".
     */
    fun getAuthorizationHeader(apiType: ApiConfig.ApiType): String {
        val bearerToken = getBearerToken()

        val basicCredentials = buildBasicCredentials(apiType, bearerToken.isEmpty())

        return if (bearerToken.isNotEmpty()) bearerToken else basicCredentials
    }

    /**
     * Whether the session can be used: always with the legacy login, and with OAuth only while a
     * bearer token is held.
     */
    fun hasValidSession(): Boolean = !isOauthEnabled() || !hasNoBearerToken()

    /**
     * Always true when OAuth is disabled, because getBearerToken returns "" in that case.
     */
    fun hasNoBearerToken(): Boolean {
        return getBearerToken().isEmpty()
    }

    /**
     * These saved values are what resolveCredentials returns for a non-email user name.
     * storeOauthToken removes them once a token is stored.
     */
    fun storeCredentials(userName: String, password: String) {
        if (!isOauthEnabled()) {
            return
        }
        appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE).edit().apply {
            putString(KEY_OAUTH_USER_NAME, userName)
            putString(KEY_OAUTH_PASSWORD, password)
            apply()
        }
    }

    /**
     * Trades the legacy token for OAuth tokens and stores them. Failures only reach crash
     * reporting, and no caller is notified.
     */
    private fun refreshOauthToken(xEcgtoken: String) {
        EndpointAuthorization(appSettings = appSettings)
            .loginWithEcgToken(xEcgtoken)
            .subscribeWith(NetworkCall.singleRequest {
                it.setOnNextHandler { authentication ->
                    updateOauthToken(authentication)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                        .addTo(disposables)
                }
                it.setNetworkFailureHandler {
                    CrashReportingTracker.logException(
                        toTokenExchangeException(ApiError.networkFailure())
                    )
                }
                it.setErrorHandler { apiError -> CrashReportingTracker.logException(toTokenExchangeException(apiError)) }
            })
            .addTo(disposables)
    }
    /**
     * A null error yields "Code: -1, Message: ".
     */
    private fun toTokenExchangeException(apiError: ApiError?): EcgTokenExchangeException {
        val errorData = "Code: ${apiError?.httpCode ?: -1}, " +
                "Message: ${apiError?.message ?: ""}"
        return EcgTokenExchangeException(errorData)
    }

    /**
     * Needs both conditions: the endpoint's auth method is OAUTH and the remote flag
     * "bUseOpenIdConnect" is true.
     */
    private fun isOauthEnabled() = appSettings.getEndpoint().httpAuthMethod == Endpoint.HttpAuthMethod.OAUTH
            && firebaseConfig.getBoolean("bUseOpenIdConnect")

    private fun resolveCredentials(userName: String, password: String): Pair<String, String> {
        if (isOauthEnabled() && !userName.isEmailAddress()) {
            with(appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)) {
                return Pair(getString(KEY_OAUTH_USER_NAME, "") ?: "", getString(KEY_OAUTH_PASSWORD, "") ?: "")
            }
        }
        return Pair(userName, password)
    }

    private fun String.isEmailAddress(): Boolean {
        return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    /**
     * The "Bearer " prefix is added only to a non-empty token, so "" always means no token. For
     * example, a stored "xyz" returns "Bearer xyz".
     */
    private fun getBearerToken(): String {
        if (!isOauthEnabled()) {
            return ""
        }

        val bearerToken: String

        if (sharedIdContentProvider.hasToken()) {
            bearerToken = sharedIdContentProvider.getOauthAuthentication()?.accessToken ?: ""
        } else {
            val preferences = appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
            bearerToken = preferences.getString(OAUTH_ACCESS_TOKEN, "") ?: ""
        }

        return if (bearerToken.isNotEmpty()) {
            "Bearer $bearerToken"
        } else {
            bearerToken
        }
    }

    /**
     * The username comes from the authenticator's current credentials' message and the password
     * from their code, with null becoming "". Credentials.basic encodes the pair as an HTTP Basic
     * header value.
     */
    private fun buildBasicCredentials(apiType: ApiConfig.ApiType, bearerTokenMissing: Boolean): String {
        val httpMethod = appSettings.getEndpoint().httpAuthMethod
        return if (httpMethod == Endpoint.HttpAuthMethod.BASIC ||
            (httpMethod == Endpoint.HttpAuthMethod.OAUTH && bearerTokenMissing)) {
            val authenticator = getAuthenticatorFor(apiType)
            val username = authenticator.currentCredentials().message
                ?: ""
            val password = authenticator.currentCredentials().code
                ?: ""
            Logger.logDebug("EcgAuthManager", "basic credentials: username '$username' password '***'")

            Credentials.basic(username, password)
        } else {
            ""
        }
    }

    /**
     * CAPI maps to its own authenticator; PAPI and every other ApiType share the PAPI one.
     */
    private fun getAuthenticatorFor(type: ApiConfig.ApiType): CredentialRotatingAuthenticator {
        return when (type) {
            ApiConfig.ApiType.CAPI -> capiAuthenticator
            ApiConfig.ApiType.PAPI -> papiAuthenticator
            else -> papiAuthenticator
        }
    }

    /**
     * When the shared-ID provider holds a token, its sync state decides the answer rather than
     * whether a refresh token exists.
     */
    private fun hasRefreshToken(): Boolean {
        if (sharedIdContentProvider.hasToken()) {
            return sharedIdContentProvider.isSynced()
        } else {
            val preferences = appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
            val refreshToken = preferences.getString(OAUTH_REFRESH_TOKEN, "")

            return !refreshToken.isNullOrEmpty()
        }
    }

    /**
     * The provider is read before hasToken is checked, but its refresh token is used only when
     * hasToken is true. Missing values become "".
     */
    private fun getRefreshToken(): String {
        val preferences = appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
        val authentication = sharedIdContentProvider.getOauthAuthentication()
        return if (sharedIdContentProvider.hasToken()) {
            authentication?.refreshToken ?: ""
        } else {
            preferences.getString(OAUTH_REFRESH_TOKEN, "") ?: ""
        }
    }

    /**
     * Stores nothing when authentication is null or OAuth is disabled. The saved value is
     * fetchTime plus validity, so it is an expiry timestamp, for example 3600 s gives +3,570,000
     * ms and 45 s gives +60,000 ms.
     */
    private fun storeOauthToken(authentication: OauthAuthentication?, fetchTime: Long = localCalendar
        .getCalendar().timeInMillis) {
        val oauthAuthentication = authentication.takeIf {
            isOauthEnabled()
        }
        oauthAuthentication?.let {
            // Validity is shortened by 30 seconds; lifetimes of 60 seconds or less are stored as 60 seconds
            val actualTokenValidity = if (it.expirationTimeInSeconds > 60) ((it.expirationTimeInSeconds - 30L) * 1000) else 60 * 1000L

            // The saved login credentials are removed in both branches. In the shared-ID branch
            // the preference editor only carries those removals.
            with(appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE).edit()) {
                if (sharedIdContentProvider.hasToken()) {
                    sharedIdContentProvider.storeOauth(authentication,
                        fetchTime + actualTokenValidity)
                } else {
                    putString(OAUTH_ACCESS_TOKEN, it.accessToken)
                    putString(OAUTH_REFRESH_TOKEN, it.refreshToken)
                    putLong(OAUTH_TOKEN_FETCH_TIME, fetchTime + actualTokenValidity)
                }

                remove(KEY_OAUTH_USER_NAME)
                remove(KEY_OAUTH_PASSWORD)
                apply()
            }
            // Set after any successful store, whichever store was used.
            authenticated = true
        }
    }

    /**
     * Compares the stored expiry with now. A missing timestamp reads as 0, which gives false, so
     * refreshAccessToken goes on to make the network call.
     */
    private fun isAccessTokenExpired(): Boolean {
        val fetchTime = localCalendar.getCalendar().timeInMillis
        val tokenFetchTime = getTokenFetchTime()
        return tokenFetchTime > fetchTime
    }

    private fun clearNotificationSubscriptions() {
        if (isOauthEnabled()) {
            CapiServiceFactory.resetClients()
            PapiServiceFactory.resetClients()
        }
    }

    /**
     * Preferences without a stored value return 0.
     */
    private fun getTokenFetchTime(): Long {
        return if (sharedIdContentProvider.hasToken()) {
            sharedIdContentProvider.getTimestamp()
        } else {
            appInstance.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
                .getLong(OAUTH_TOKEN_FETCH_TIME, 0L)
        }
    }

    /**
     * Returns a mapped authentication only when this instance has stored a token, OAuth is
     * enabled, and the shared-ID provider holds a record with a non-null access token. Tokens kept
     * in preferences always give null here.
     */
    fun getUserAuthentication(): UserAuthentication? {
        if (!authenticated) {
            return null
        }
        if (!isOauthEnabled()) {
            return null
        }
        if (sharedIdContentProvider.hasToken()) {
            sharedIdContentProvider.getOauthAuthentication()?.let {
                if (it.accessToken != null) {
                    return OauthUserAuthenticationMapper().mapFromRaw(it)
                } else {
                    return null
                }
            } ?: run {
                return null
            }
        } else {
            return null
        }
    }

    companion object {
        private const val KEY_PREF_NAME = "LoginData"
        private const val KEY_OAUTH_USER_NAME = "oauthUserName"
        private const val KEY_OAUTH_PASSWORD = "oauthUserPwd"
        private const val OAUTH_ACCESS_TOKEN = "oauthAccessToken"
        private const val OAUTH_REFRESH_TOKEN = "oauthRefreshToken"
        private const val OAUTH_TOKEN_FETCH_TIME = "oauthTokenFetchTime"

        /**
         * Lazily creates one shared instance with all default dependencies.
         */
        val instance: EcgAuthenticationManager by lazy {
            EcgAuthenticationManager()
        }

        /**
         * Lets the block set the handlers on a builder whose errors are parsed by
         * OAuthErrorResponseParser, then builds the SingleCallback.
         */
        private fun <T> request(builderBlock: (NetworkCall.SingleBuilder<T>) -> Unit): SingleCallback<T> {
            val builder = NetworkCall.SingleBuilder<T>(OAuthErrorResponseParser())
            builderBlock.invoke(builder)
            return builder.build()
        }
    }

    /**
     * Supplying this as the onError consumer means errors from the token read in syncBearerToken
     * end here and are discarded.
     */
    private object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ignore(t)
        }

        private fun ignore(t: Throwable) {
            // NO OP
        }
    }
}
