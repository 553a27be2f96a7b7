/*
 * RequestManager subclass whose builder-producing methods return GlideRequestBuilder and whose
 * stored request options are kept as GlideRequestOptions. The overridden base methods forward to
 * typed twins that call super and cast. as() is routed to createBuilder, which constructs a
 * GlideRequestBuilder directly, so the casts in asBitmapBuilder, asDrawableBuilder and the load
 * twins hold only if the base methods obtain their builders through as().
 */
package com.ebay.app.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * This class extends the Glide {@link com.bumptech.glide.RequestManager} class so that this specific
 * implementation can be used in the application.
 * <p>
 * It creates {@link GlideRequestBuilder}s for requests and keeps the request options
 * as {@link GlideRequestOptions}.
 */
public class GlideRequests extends RequestManager {

    @Override
    public GlideRequestBuilder<Drawable> load(File file) {
        return loadFileBuilder(file);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> transcodeClass) {
        // The builders this class makes itself come from here, with this manager passed in as the
        // builder's request manager.
        return createBuilder(transcodeClass);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return loadResourceBuilder(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return loadStringBuilder(string);
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return asBitmapBuilder();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return asDrawableBuilder();
    }

    public GlideRequests(
            Glide glide,
            com.bumptech.glide.manager.Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> createBuilder(Class<ResourceType> transcodeClass) {
        return new GlideRequestBuilder<>(glide, this, transcodeClass, context);
    }

    /* overriding with more specific type to ensure methods return specific types */

    public GlideRequests applyOptions(com.bumptech.glide.request.RequestOptions options) {
        // Returns the manager cast to GlideRequests, which holds if the base method returns this.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    public GlideRequestBuilder<Bitmap> asBitmapBuilder() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> asDrawableBuilder() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> loadStringBuilder(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    public GlideRequestBuilder<Drawable> loadFileBuilder(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    public GlideRequestBuilder<Drawable> loadResourceBuilder(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
        // Any value that is not a GlideRequestOptions, null included since instanceof is false for
        // null, is copied into a fresh GlideRequestOptions before it is stored, so whatever this
        // method stores is a GlideRequestOptions.
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOption(toSet));
        }
    }
}
