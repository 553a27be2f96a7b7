package com.ebay.app.common.networking.ssl.client;

import com.ebay.app.common.config.AppConfig;

import okhttp3.OkHttpClient;

/**
 * Applies the app's SSL settings (AppConfig's networking configuration) to an HTTP client being
 * built.
 */
public final class ClientConfigurer {

    private ClientConfigurer() {
    }

    public static void configure(OkHttpClient.Builder builder) {
        AppConfig.instanceOf().getNetworkingConfig().configureClient(builder);
    }
}
