package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.ebay.app.common.glide.EcgGlideModule;
import com.ebay.app.common.glide.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's Glide module with Glide, which looks this class up by name at its start (the
 * registration that Glide's annotation processor writes): EcgGlideModule's options and components
 * apply, and request managers are the app's GlideRequests, which GlideHelper casts them to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final EcgGlideModule appGlideModule = new EcgGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
