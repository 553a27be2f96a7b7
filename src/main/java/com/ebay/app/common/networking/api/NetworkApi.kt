/*
 * Builds the app's single NetworkApi from a Kotlin DSL. configure runs a block on an ApiBuilder,
 * and its production and development blocks create EnvironmentBuilders. Their environment blocks
 * fill an EnvironmentContext, using endpoint and https sub-builders. Each finished environment
 * becomes an Endpoint filed by name in the shared endpoints map, and the result is installed as
 * the companion's instance. Values are read when each nested block builds, so outer settings
 * (auth, prefix, imageHost, basePath) must be set before the inner blocks that use them.
 * Credentials are copied downward at each level, so a change below never reaches the level above.
 */
package com.ebay.app.common.networking.api

import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.core.networking.api.ApiErrorDetail
import com.ebay.core.networking.api.CapiConfig
import com.ebay.core.networking.api.Endpoint
import com.ebay.core.networking.api.OauthConfig
import com.ebay.core.networking.api.PapiConfig

class NetworkApi private constructor(val apiConfig: ApiConfig, val endpoints: Map<String, Endpoint>) {

    companion object {
        /**
         * Only configure sets this. Reading it before configure has run throws
         * UninitializedPropertyAccessException, and a later configure replaces it.
         */
        @JvmStatic
        lateinit var instance: NetworkApi
            private set

        /**
         * Runs the block on a fresh builder, then builds and installs. apiConfig must be assigned
         * in the block, or reading it here throws.
         */
        fun configure(block: ApiBuilder.() -> Unit) {
            val builder = ApiBuilder()
            builder.block()
            NetworkApi(builder.apiConfig, builder.endpoints).run(::install)
        }

        private fun install(api: NetworkApi) {
            instance = api
        }
    }

    /**
     * Collects the API configuration, endpoints, credentials and auth settings; user authentication defaults to User ID
     */
    class ApiBuilder {

        lateinit var apiConfig: ApiConfig

        /**
         * These auth settings are read as each environment is built, not at the end of configure,
         * so set them before calling production or development.
         */
        var userAuthMethod: Endpoint.UserAuthenticationMethod = Endpoint.UserAuthenticationMethod.USER_ID

        var authValue: String = ""

        var httpAuthMethod: Endpoint.HttpAuthMethod = Endpoint.HttpAuthMethod.BASIC

        /**
         * Keyed by environment name, so an environment whose name repeats overwrites the earlier
         * one.
         */
        val endpoints: MutableMap<String, Endpoint> = mutableMapOf()

        /**
         * Seed list that each EnvironmentContext copies when it is created. Entries added here
         * later do not reach environments already made.
         */
        val credentials: MutableList<ApiErrorDetail> = mutableListOf(ApiErrorDetail("bogus", "bogus"))

        /** The production environments: one named "Production" unless its block names it. */
        fun production(block: EnvironmentBuilder.() -> Unit) {
            // The initializer runs before each environment's block, so a block that sets name
            // itself overrides "Production".
            EnvironmentBuilder(this, ProductionNameInitializer).block()
        }

        /** The development environments, each named by its block; they accept untrusted certificates. */
        fun development(block: EnvironmentBuilder.() -> Unit) {
            // SecureInitializer sets secure but no name, so every environment block here must
            // assign name, or filing the environment throws.
            EnvironmentBuilder(this, SecureInitializer).block()
        }
    }

    /**
     * Picks the API type that serves each feature area. Every area starts as CAPI except
     * trustAndSafety, which starts as MAPI.
     */
    class ApiConfigBuilder {
        var connectors: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var positioning: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var ecg: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var motors: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var userData: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var adDetails: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var adSubmission: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var messageBox: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var searchAgent: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var home: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var tags: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var postToFacebook: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var activeAds: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var salesHistory: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var login: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var deleteAccount: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var inAppMessaging: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var chatWebSocketFacade: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var myAdsMessagesOverview: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var shippingConfig: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var postImageUpload: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var postImageDelete: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var mailboxMyAdsUrl: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var ip: ApiConfig.ApiType = ApiConfig.ApiType.CAPI
        var trustAndSafety: ApiConfig.ApiType = ApiConfig.ApiType.MAPI


        /**
         * Switches exactly five areas to PAPI and leaves the others as they are. Assignments made
         * after this call can still change single areas.
         */
        fun usePapi() {
            connectors = ApiConfig.ApiType.PAPI
            ecg = ApiConfig.ApiType.PAPI
            activeAds = ApiConfig.ApiType.PAPI
            mailboxMyAdsUrl = ApiConfig.ApiType.PAPI
            ip = ApiConfig.ApiType.PAPI
        }

        /**
         * Sets the one area that is neither CAPI by default nor switched by usePapi (the last
         * argument of build(), the notification centre's).
         */
        fun setApiType(type: ApiConfig.ApiType) {
            trustAndSafety = type
        }

        /**
         * Arguments are positional and all of one type, so their order must match the ApiConfig
         * constructor. A swap between two areas would still compile.
         */
        fun build(): ApiConfig {
            return ApiConfig(connectors,
                    positioning,
                    ecg,
                    motors,
                    userData,
                    adDetails,
                    adSubmission,
                    messageBox,
                    searchAgent,
                    home,
                    tags,
                    postToFacebook,
                    activeAds,
                    salesHistory,
                    login,
                    deleteAccount,
                    inAppMessaging,
                    chatWebSocketFacade,
                    myAdsMessagesOverview,
                    shippingConfig,
                    postImageUpload,
                    postImageDelete,
                    mailboxMyAdsUrl,
                    ip,
                    trustAndSafety)
        }
    }

    /**
     * Holds values shared by the environments of one production or development block, together
     * with the initializer that ApiBuilder passed in.
     */
    class EnvironmentBuilder(val apiContext: ApiBuilder, val initializer: EnvironmentContext.() -> Unit) {

        /**
         * prefix and imageHost are read when each environment() call builds its Endpoint, so
         * change them before the environment() calls they should affect.
         */
        var prefix: String = ""

        var imageHost: String = "images.example"

        /** Builds one environment's endpoint and files it under the environment's name. */
        fun environment(block: EnvironmentContext.() -> Unit) {
            val context = EnvironmentContext(this)
            // The initializer runs before the block so the block's own settings win. For example,
            // a production environment whose block sets name = "Staging" is filed as Staging.
            context.initializer()
            context.block()
            // Reading the lazy value here builds the Endpoint at once from the context's current
            // values. An unset name throws at this point.
            apiContext.endpoints[context.name] = context.classifiedsApiConstants
        }
    }

    /**
     * EnvironmentContext is used to build an Endpoint using EnvironmentBuilder
     */
    class EnvironmentContext(val environmentContext: EnvironmentBuilder) {

        lateinit var name: String

        var endpointConfig: CapiConfig? = null

        var endpointRequest: PapiConfig? = null

        /**
         * Stays null unless the environment block assigns it, because no builder in this file
         * fills it.
         */
        var endpointCallback: OauthConfig? = null

        /**
         * SecureInitializer sets this to true for development environments. Otherwise it stays
         * false unless a block sets it.
         */
        var secure: Boolean = false

        /**
         * Becomes the default host of the endpoint and https builders when they are created, so
         * assign it before calling either.
         */
        var basePath: String = ""

        var suffix: String = ""

        /**
         * A copy of the ApiBuilder's list taken when this context is created. Each endpoint
         * builder copies it again.
         */
        val credentials: MutableList<ApiErrorDetail> = environmentContext.apiContext.credentials.toMutableList()

        /** The classifieds API (gateway) of this environment. */
        fun endpoint(block: PortEndpointBuilder.() -> Unit) {
            // Replaces any earlier gateway config of this context. The block must set path, or
            // build throws.
            endpointConfig = PortEndpointBuilder(this).apply(block).build()
        }

        /** The platform API of this environment. */
        fun https(block: HttpsEndpointBuilder.() -> Unit) {
            // Replaces any earlier platform config. The block must set path, or build throws.
            endpointRequest = HttpsEndpointBuilder(this).apply(block).build()
        }

        // Built on first access from the settings collected above
        val classifiedsApiConstants: Endpoint by lazy {
            // Built from the settings-manager instance current when environment() forces this
            // value, right after the block ends.
            Endpoint(
                    AppSettingsManager.getInstance(),
                    environmentContext.apiContext.httpAuthMethod,
                    environmentContext.apiContext.userAuthMethod,
                    environmentContext.prefix,
                    secure,
                    suffix,
                    endpointConfig,
                    endpointRequest,
                    endpointCallback,
                    environmentContext.imageHost)
        }
    }

    /**
     * Builds the platform API config. The protocol is private and fixed at HTTPS.
     */
    class HttpsEndpointBuilder(endpointContext: EnvironmentContext) {

        private var protocol: Endpoint.Protocol = Endpoint.Protocol.HTTPS

        var host: String = endpointContext.basePath

        lateinit var path: String

        /**
         * Starts as a copy of the environment's credentials, so addCredentials here leaves the
         * environment and other builders untouched.
         */
        private val credentials: MutableList<ApiErrorDetail> = endpointContext.credentials.toMutableList()

        fun addCredentials(vararg credential: Pair<String, String>) {
            // Clearing first makes each call replace rather than append. A call with no pairs
            // leaves an empty list.
            credentials.clear()
            credentials.addAll(credential.map { ApiErrorDetail(it.first, it.second) })
        }

        fun build(): PapiConfig = PapiConfig(protocol, host, path, credentials)
    }

    /**
     * Works like HttpsEndpointBuilder, but also carries a port fixed at 443 and the ApiBuilder's
     * authValue.
     */
    class PortEndpointBuilder(private val endpointContext: EnvironmentContext) {

        private var protocol: Endpoint.Protocol = Endpoint.Protocol.HTTPS

        var host: String = endpointContext.basePath

        private var port: Int = 443

        lateinit var path: String

        private val credentials: MutableList<ApiErrorDetail> = endpointContext.credentials.toMutableList()

        fun addCredentials(vararg credential: Pair<String, String>) {
            // Each call replaces the whole list. With no arguments it empties the list.
            credentials.clear()
            credentials.addAll(credential.map { ApiErrorDetail(it.first, it.second) })
        }

        /**
         * authValue is read here, when the endpoint block finishes, so it must be set before that
         * block runs.
         */
        fun build(): CapiConfig = CapiConfig(
                protocol,
                host,
                port,
                path,
                endpointContext.environmentContext.apiContext.authValue,
                credentials)
    }
}
