package com.ebay.app.common.networking.ssl;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import okhttp3.OkHttpClient;

/**
 * One implementation supplies both the OkHttp client settings and the decision for every SSL error
 * a WebView reports.
 */
public interface SslCallbacks {

    /**
     * Customize {@code clientBuilder} with appropriate SSL settings for the implementation
     */
    void configureClient(OkHttpClient.Builder clientBuilder);

    /**
     * Handle an SSL error received by a WebView.
     * <p>
     * It is up to the implementation to invoke {@link SslErrorHandler#cancel()} or {@link SslErrorHandler#proceed()}
     * appropriately before this method returns.
     */
    void onReceivedSslError(boolean displayWebView, SslErrorHandler handler, SslError error);
}
