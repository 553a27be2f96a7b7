package com.ebay.app.common.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.EbayImageUrlOptimizer;
import com.ebay.core.logging.Logger;

import java.io.InputStream;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

/**
 * A Glide ModelLoader that decorates the existing ModelLoader with a function that optimizes
 * any incoming url for the requested width and height.
 */
public class OptimizedUrlLoader implements ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> {
    /**
     * Static, so every loader shares one optimizer instance.
     */
    private static final EbayImageUrlOptimizer urlOptimizer = new EbayImageUrlOptimizer();
    // The delegated ModelLoader which we are wrapping. Refer to eCGGlideModule factory.
    ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> delegate;

    /**
     * All Http based configurations are contained in okhttp3.
     * Configre okhttp3 and pass that client to OkHttpUrlLoader.
     */

    //Static references for the OkHttp client to enable re-use across image requests
    private static OkHttpClient client;
    /**
     * Guards the lazy creation of client so that concurrent callers build it only once.
     */
    private static final Object clientLock = new Object();

    public OptimizedUrlLoader(ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> delegate) {
        this.delegate = delegate;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(com.bumptech.glide.load.model.GlideUrl model, int width, int height, com.bumptech.glide.load.Options options) {
        if (AppSettingsManager.getInstance().isDebugEnabled()) {
            Logger.logDebug(OptimizedUrlLoader.class.getSimpleName(), "Loading " + model + "W: " + width + " H: " + height);
        }
        // Decorate incoming Glide url object with additional Ebay image appendages
        String optimizedUrl = urlOptimizer.optimize(model.toStringUrl(), width, height);

        // Convert to Glide url object and send off to Glide so it can cache and decode
        com.bumptech.glide.load.model.GlideUrl optimizedUrlObject = new com.bumptech.glide.load.model.GlideUrl(optimizedUrl);

        if (AppSettingsManager.getInstance().isDebugEnabled()) {
            Logger.logDebug(OptimizedUrlLoader.class.getSimpleName(), "Changed to " + optimizedUrlObject + "W: " + width + " H: " + height);
        }
        // Only the optimized url goes on, so the delegate never sees the original. The same image
        // at different sizes therefore becomes different requests.
        return delegate.buildLoadData(optimizedUrlObject, width, height, options);
    }

    @Override
    public boolean handles(com.bumptech.glide.load.model.GlideUrl model) {
        // Returns true for every model of this type, so all of them pass through the optimizer.
        return true;
    }


    /**
     * Returns the shared client, building it on the first call. Both the null check and the
     * assignment happen under clientLock.
     */
    private static OkHttpClient buildClient() {
        // Build the OKhttp client instance
        synchronized (clientLock) {
            if (client == null) {

                final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                // Builds the array of additional cipherSuites for the connection specs
                CipherSuite[] cipherSuites = new CipherSuite[]{
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256
                };


                // The six GCM suites are put ahead of each library list, and the library's own
                // order follows them.
                final CipherSuite[] array = ConnectionSpec.MODERN_TLS.cipherSuites().toArray(new CipherSuite[0]);
                ConnectionSpec.Builder modernTLSBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                modernTLSBuilder.cipherSuites(mergeCipherSuites(cipherSuites, array));

                final CipherSuite[] compatibleArray = ConnectionSpec.COMPATIBLE_TLS.cipherSuites().toArray(new CipherSuite[0]);
                ConnectionSpec.Builder compatibleTLSBuilder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
                compatibleTLSBuilder.cipherSuites(mergeCipherSuites(cipherSuites, compatibleArray));

                // Specs are offered in this order. CLEARTEXT keeps plain http urls loadable, which
                // OkHttp otherwise refuses.
                clientBuilder.connectionSpecs(Util.immutableList(modernTLSBuilder.build(), compatibleTLSBuilder.build(), ConnectionSpec.CLEARTEXT));

                client = clientBuilder.build();
            }
        }
        return client;
    }

    /**
     * A utility method for merging two arrays of ciphers suites used to configure the
     * connection specs of the client
     *
     * @param a - A filled or empty array, or null
     * @param b - A filled or empty array, or null
     * @return the union of two separate array into one array, or null if both are null
     */
    private static CipherSuite[] mergeCipherSuites(CipherSuite[] a, CipherSuite[] b) {
        // Inputs are never returned as they are. If one side is null, the result is a clone of the
        // other, so callers can't change the inputs through the result.
        if (a != null && b == null)
            return a.clone();
        if (a == null && b != null)
            return b.clone();
        if (a == null && b == null)
            return null;
        // The order is a, then b. E.g. 6 extra suites and a list of 10 give 16 entries, with
        // duplicates kept.
        CipherSuite[] merged = new CipherSuite[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }


    /**
     * A Glide factory for optimizedUrlLoader. Wraps the OkHttp url loader factory
     * and decorates its loaders with a loader that does image optimization.
     */
    public static class Factory implements ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, InputStream> {
        // Take the OkHttp glide factory and wrap in this factory to return a loader
        private com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory factory = new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(buildClient());

        @Override
        public ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Every loader wraps what the OkHttp factory returns for the same multiFactory.
            return new OptimizedUrlLoader(factory.build(multiFactory));
        }

        @Override
        public void teardown() {
            // Forwarded to the wrapped factory.
            factory.teardown();
        }
    }
}
