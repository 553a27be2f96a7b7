/*
 * Registers the app's network settings in one NetworkApi.configure call. The call sets user-id
 * authentication and an API config built for PAPI. It also sets host, path and credential groups
 * for one production environment and two named development environments. Each environment pairs a
 * gateway endpoint with an optional https platform host.
 */
package com.ebay.vivanuncios.mx

import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.networking.api.NetworkApi
import com.ebay.core.networking.api.Endpoint

class NetworkSetup {

    companion object {
        /**
         * Lets Java code call NetworkSetup.install() directly, without going through Companion.
         */
        @JvmStatic
        fun install() {
            NetworkApi.configure {
                userAuthMethod = Endpoint.UserAuthenticationMethod.USER_ID
                authValue = "1.32"

                // run returns the result of build(), so the local value holds the finished config
                // after usePapi and setApiType have both been applied.
                val apiConfig = NetworkApi.ApiConfigBuilder().run {
                    usePapi()
                    setApiType(ApiConfig.ApiType.PAPI)
                    build()
                }
                // this. is needed because the local val apiConfig shadows the receiver's property,
                // and a bare name would not reach the receiver's field.
                this.apiConfig = apiConfig

                // Production has one environment with no name. Its endpoint block takes ten
                // credential pairs, and its https block points at the platform host with a single
                // pair.
                production {
                    prefix = "<PRODUCTION_APP_ID>"

                    environment {
                        suffix = "www.classifieds.example"

                        endpoint {
                            host = "gateway.classifieds.example"
                            path = "api/"
                            addCredentials(
                                    "<API_USER_1>" to "<API_PASSWORD>",
                                    "<API_USER_2>" to "<API_PASSWORD>",
                                    "<API_USER_3>" to "<API_PASSWORD>",
                                    "<API_USER_4>" to "<API_PASSWORD>",
                                    "<API_USER_5>" to "<API_PASSWORD>",
                                    "<API_USER_6>" to "<API_PASSWORD>",
                                    "<API_USER_7>" to "<API_PASSWORD>",
                                    "<API_USER_8>" to "<API_PASSWORD>",
                                    "<API_USER_9>" to "<API_PASSWORD>",
                                    "<API_USER_10>" to "<API_PASSWORD>")
                        }

                        https {
                            host = "platform.classifieds.example"
                            path = "papi/v1"
                            addCredentials("<PLATFORM_USER>" to "<PLATFORM_PASSWORD>")
                        }
                    }
                }

                // Only development sets an imageHost. Its two environments are told apart by name,
                // not by suffix, which they share.
                development {
                    prefix = "<DEVELOPMENT_APP_ID>"
                    imageHost = "images.dev.example"

                    environment {
                        name = "QA"
                        suffix = "www.classifieds-dev.example"

                        // The QA environment has an endpoint but no https block, so it defines no
                        // platform host.
                        endpoint {
                            host = "gateway.legacy-dev.example"
                            path = "api/"
                            addCredentials("<DEV_API_CREDENTIAL>" to "<DEV_API_CREDENTIAL>")
                        }
                    }

                    environment {
                        name = "Staging"
                        suffix = "www.classifieds-dev.example"

                        // Staging differs from QA in its gateway host, and it adds its own https
                        // platform entry.
                        endpoint {
                            host = "gateway.classifieds-dev.example"
                            path = "api/"
                            addCredentials("<DEV_API_CREDENTIAL>" to "<DEV_API_CREDENTIAL>")
                        }

                        https {
                            host = "platform.dev.example"
                            path = "papi/v1"
                            addCredentials("<DEV_PLATFORM_USER>" to "<PLATFORM_PASSWORD>")
                        }
                    }
                }
            }
        }
    }
}
