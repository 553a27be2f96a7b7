package com.ebay.app.common.networking;

import android.text.TextUtils;

import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.core.networking.api.PapiConfig;

import okhttp3.HttpUrl;

/**
 * Class that builds the root URL for API calls.
 *
 */
public class UrlBuilder
{
    /**
     * Read again on every buildUrl call, so the URL follows whatever this config returns at that
     * moment.
     */
    private PapiConfig config;

    public UrlBuilder() {
        this(AppSettingsManager.getInstance().getEndpoint().getPapiConfig());
    }

    public UrlBuilder(PapiConfig config) {
        this.config = config;
    }

    /**
     * Returns the URL for use with Retrofit's baseUrl method.
     *
     * @return the URL
     */
    public HttpUrl buildUrl() {
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(config.getProtocol().getValue())
                .host(config.getHost())
                .port(config.getPort());
        appendPath(builder);

        return builder.build();
    }

    /**
     * A null or empty path leaves the URL at the host root. For example "api/v1/" loses its
     * trailing slash, becomes segments "api" and "v1", and then the empty segment turns it into
     * ".../api/v1/", the trailing slash that Retrofit's baseUrl needs.
     */
    private void appendPath(HttpUrl.Builder builder) {
        String path = config.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        } else if (path.endsWith("/")) {
            path = path.substring(0, path.length() -1);
        }

        String[] segments = path.split("/");
        for (String segment : segments) {
            builder.addPathSegment(segment);
        }
        // Require a trailing slash for baseUrl.
        builder.addPathSegment("");
    }
}
