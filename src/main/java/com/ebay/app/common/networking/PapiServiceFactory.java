package com.ebay.app.common.networking;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.config.ApiConfig;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.ssl.client.ClientConfigurer;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds services for PAPI, configured with all necessary HTTP headers.
 */
public class PapiServiceFactory {

    private static volatile HttpUrl baseUrl;

    /**
     * Guards the static client and base URL fields
     */
    private static final Object lock = new Object();

    private static volatile OkHttpClient client;

    /**
     * List of interceptors that will be added to each created service
     */
    private static final List<Interceptor> extraInterceptors = new ArrayList<>();

    public PapiService createPapiService() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(AppExecutors.INSTANCE.getBackgroundCallBackExecutor())
                .client(getClient())
                .build()
                .create(PapiService.class);
    }

    public P2pPaymentsService createP2pPaymentsService() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(AppExecutors.INSTANCE.getBackgroundCallBackExecutor())
                .client(getClient())
                .build()
                .create(P2pPaymentsService.class);
    }

    /**
     * Method to return the OkHttpClient for PAPI, which we then create the necessary service with
     */
    private static OkHttpClient getClient() {
        OkHttpClient result = client;
        if (result == null) {
            synchronized (lock) {
                if (client == null) {
                    client = createClientBuilder().build();
                }
                result = client;
            }
        }
        return result;
    }

    /**
     * Create a new OkHttpClient for PAPI, with all our necessary configuration applied
     */
    private static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        AppConfig.instanceOf().getNetworkingConfig().configureClient(builder);
        builder.authenticator(EcgAuthenticationManager.Companion.getInstance().getAuthenticator(ApiConfig.ApiType.PAPI));
        builder.interceptors().add(new PapiInterceptor());
        builder.interceptors().addAll(extraInterceptors);
        ClientConfigurer.configure(builder);
        return builder;
    }

    /**
     * Clears the cached client and base URL, and clears the API session.
     */
    public static void resetClients() {
        synchronized (lock) {
            client = null;
            baseUrl = null;
            ApiRepositoryImpl.getDefault().clearSession();
        }
    }

    /**
     * Add an interceptor to be added to each request
     */
    public static void addInterceptor(Interceptor interceptor) {
        synchronized (lock) {
            if (!extraInterceptors.contains(interceptor)) {
                extraInterceptors.add(interceptor);
                resetClients();
            }
        }
    }

    /**
     * Remove an interceptor which will no longer be used during requests
     */
    public static void removeInterceptor(Interceptor interceptor) {
        synchronized (lock) {
            if (extraInterceptors.contains(interceptor)) {
                extraInterceptors.remove(interceptor);
                resetClients();
            }
        }
    }

    /**
     * Returns the base URL of the current endpoint for this service
     */
    private HttpUrl getBaseUrl() {
        HttpUrl result = baseUrl;
        if (result == null) {
            synchronized (lock) {
                if (baseUrl == null) {
                    baseUrl = new UrlBuilder().buildUrl();
                }
                result = baseUrl;
            }
        }
        return result;
    }

}
