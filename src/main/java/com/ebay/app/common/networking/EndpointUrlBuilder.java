/*
 * Builds the root HttpUrl for API calls from the endpoint's CAPI config: scheme, host and port,
 * followed by an optional base path normalized to end in a slash.
 */
package com.ebay.app.common.networking;

import android.text.TextUtils;

import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.core.networking.api.CapiConfig;
import com.ebay.core.networking.api.Endpoint;

import okhttp3.HttpUrl;

/**
 * Functions to find and build the proper URL for a given Endpoint.
 */
public class EndpointUrlBuilder {

    private Endpoint endpoint;

    public EndpointUrlBuilder() {
        this(AppSettingsManager.getInstance().getEndpoint());
    }

    EndpointUrlBuilder(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Build the base endpoint URL to use for API calls based on the current environment.
     */
    public HttpUrl buildBaseUrl() {
        CapiConfig capiConfig = endpoint.getCapiConfig();
        final HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(capiConfig.getProtocol().getValue())
                .host(capiConfig.getHost())
                .port(capiConfig.getPort());
        addBasePath(builder);
        return builder.build();
    }

    private void addBasePath(HttpUrl.Builder builder) {
        String basePath = endpoint.getCapiConfig().getPath();
        if (TextUtils.isEmpty(basePath)) return;
        if (basePath.startsWith("/")) {
            basePath = basePath.substring(1);
        }
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        builder
                .addPathSegments(basePath)
                .addPathSegment("");
    }
}
