package com.ebay.app.common.networking;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.config.ApiConfig;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.ssl.client.ClientConfigurer;
import com.ebay.app.common.utils.XmlEscapeStringConverter;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds services for CAPI, configured with all necessary HTTP headers.
 */
public class CapiServiceFactory {

    private static HttpUrl baseUrl;

    /**
     * Guards the static client and base URL fields
     */
    private static final Object lock = new Object();

    /**
     * List of interceptors that will be added to each created service
     */
    private static final List<Interceptor> extraInterceptors = new ArrayList<>();

    private static OkHttpClient capiClient;
    private static OkHttpClient cachedCapiClient;

    public CapiService createCapiService() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(getCapiClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(AppExecutors.INSTANCE.getBackgroundCallBackExecutor())
                .addConverterFactory(createConverterFactory())
                .build()
                .create(CapiService.class);
    }

    /**
     * Creates the converter factory that will be used to serialize/deserialize API calls
     */
    private Converter.Factory createConverterFactory() {
        CompositeConverterFactory factory = new CompositeConverterFactory(
                new SafeSimpleXmlConverterFactory()
        );
        factory.addFactory(createTikXmlConverter());
        return factory;
    }

    private TikXmlDelegatingConverterFactory createTikXmlConverter() {
        return new TikXmlDelegatingConverterFactory(
                com.tickaroo.tikxml.retrofit.TikXmlConverterFactory.create(new com.tickaroo.tikxml.TikXml.Builder()
                        .addTypeConverter(String.class, new XmlEscapeStringConverter())
                        .exceptionOnUnreadXml(false)
                        .build())
        );
    }

    /**
     * Method to return the OkHttpClient for CAPI, which we then create the necessary CapiService with
     */
    private static OkHttpClient getCapiClient() {
        OkHttpClient client = capiClient;
        if (client == null) {
            synchronized (lock) {
                if (capiClient == null) {
                    capiClient = createClientBuilder().build();
                }
                client = capiClient;
            }
        }
        return client;
    }

    /**
     * Create a new OkHttpClient for CAPI, with all our necessary configuration applied
     */
    private static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        AppConfig.instanceOf().getNetworkingConfig().configureClient(builder);
        builder.authenticator(EcgAuthenticationManager.Companion.getInstance().getAuthenticator(ApiConfig.ApiType.CAPI));
        builder.interceptors().add(new CapiInterceptor());
        builder.interceptors().addAll(extraInterceptors);
        ClientConfigurer.configure(builder);
        return builder;
    }

    /**
     * Clears the cached clients and base URL, and clears the API session.
     */
    public static void resetClients() {
        synchronized (lock) {
            capiClient = null;
            cachedCapiClient = null;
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
        HttpUrl url = baseUrl;
        if (url == null) {
            synchronized (lock) {
                if (baseUrl == null) {
                    baseUrl = new EndpointUrlBuilder().buildBaseUrl();
                }
                url = baseUrl;
            }
        }
        return url;
    }
}
