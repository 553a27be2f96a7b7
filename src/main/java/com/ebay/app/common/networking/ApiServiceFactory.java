/*
 * Builds Retrofit service instances that all share one lazily built OkHttpClient. The client holds
 * the registered interceptors, then a timing interceptor, and is then passed to ClientConfigurer.
 * It is created with double-checked locking on a volatile field. Adding or removing an
 * interceptor, or calling invalidateClient, clears the cached client under the same lock, so the
 * next createService builds a fresh client from the current list.
 */
package com.ebay.app.common.networking;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.ebay.app.common.networking.ssl.client.ClientConfigurer;

public class ApiServiceFactory {
    private static volatile OkHttpClient client;
    private static final Object lock = new Object();
    private static final List<Interceptor> interceptors = new ArrayList<>();

    private static OkHttpClient obtainClient() {
        // Reads the volatile field once, so the common path takes no lock; the second check inside
        // the lock makes racing threads build only one client.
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

    private static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Registered interceptors run before the timing interceptor, in the order they were added.
        builder.interceptors().addAll(interceptors);
        builder.interceptors().add(new TimingInterceptor());
        ClientConfigurer.configure(builder);

        return builder;
    }

    public static void invalidateClient() {
        synchronized (lock){
            client = null;
        }
    }

    public static void addInterceptor(Interceptor interceptor) {
        synchronized (lock){
            // A duplicate is ignored and keeps the cached client.
            if(!interceptors.contains(interceptor)) {
                interceptors.add(interceptor);
                client = null;
            }
        }
    }

    public static void removeInterceptor(Interceptor interceptor) {
        synchronized (lock){
            if(interceptors.contains(interceptor)) {
                interceptors.remove(interceptor);
                client = null;
            }
        }
    }

    /**
     * Each call builds a new Retrofit instance but reuses the cached client.
     */
    public TreebayService createService() {
        Retrofit retrofit = new Retrofit.Builder()
                // Dummy URL.
                .baseUrl("http://somerandomurl.bogus")
                .addConverterFactory(GsonConverterFactory.create())
                .client(obtainClient())
                .build();

        return retrofit.create(TreebayService.class);
    }
}
