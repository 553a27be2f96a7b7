package com.ebay.app.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.i;

import java.io.File;

/**
 * This class extends the Glide {@link com.bumptech.glide.i} class so that this specific
 * implementation can be used in the application.
 * <p>
 * It creates {@link GlideRequestBuilder}s for requests and keeps the request options
 * as {@link GlideRequestOptions}.
 */
public class GlideRequests extends i {

    /**
     * Overrides forward to typed methods so that callers get GlideRequestBuilder and GlideRequests
     * back.
     */
    @Override
    public com.bumptech.glide.h a(File file) {
        return loadFileBuilder(file);
    }

    @Override
    public com.bumptech.glide.h a(Class transcodeClass) {
        return createBuilder(transcodeClass);
    }

    @Override
    public com.bumptech.glide.h a(Integer resourceId) {
        return loadResourceBuilder(resourceId);
    }

    @Override
    public com.bumptech.glide.h a(String string) {
        return loadStringBuilder(string);
    }

    @Override
    public i b(com.bumptech.glide.request.g options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.h f() {
        return asBitmapBuilder();
    }

    @Override
    public com.bumptech.glide.h g() {
        return asDrawableBuilder();
    }

    public GlideRequests(
            e_2 glide,
            com.bumptech.glide.c.h lifecycle,
            m treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> createBuilder(Class<ResourceType> transcodeClass) {
        // Builders are created with this instance as their request manager.
        return new GlideRequestBuilder<>(a, this, transcodeClass, b);
    }

    /* overriding with more specific type to ensure methods return specific types */

    public GlideRequests applyOptions(com.bumptech.glide.request.g options) {
        return (GlideRequests) super.b(options);
    }

    public GlideRequestBuilder<Bitmap> asBitmapBuilder() {
        // These casts hold only while the superclass builds through the overridden a(Class), which
        // always returns a GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<Drawable> asDrawableBuilder() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    public GlideRequestBuilder<Drawable> loadStringBuilder(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    public GlideRequestBuilder<Drawable> loadFileBuilder(File file) {
        return (GlideRequestBuilder<Drawable>) super.a(file);
    }

    public GlideRequestBuilder<Drawable> loadResourceBuilder(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    /**
     * Options stored here are always GlideRequestOptions. Any other instance is first applied to a
     * new GlideRequestOptions, which is stored instead.
     */
    @Override
    protected void a(com.bumptech.glide.request.g toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new GlideRequestOptions().applyOption(toSet));
        }
    }
}
