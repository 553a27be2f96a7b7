package com.ebay.app.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.j;

import java.io.File;

/**
 * A request builder whose option setters keep the request options as {@link GlideRequestOptions}.
 * If the existing options are an instance of {@link GlideRequestOptions}, they are used directly.
 * Otherwise, a new {@link GlideRequestOptions} is created and the other options are applied to it,
 * followed by the call to the corresponding method for setting the option.
 *
 * @param <TranscodeType> The type of resource that will be delivered by the request.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.h<TranscodeType> implements Cloneable {

    /**
     * Inherited methods forward to the typed versions below, so a chain keeps GlideRequestBuilder
     * as its type.
     */
    @Override
    public com.bumptech.glide.h a(float sizeMultiplier) {
        return sizeMultiplierFor(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.h a(j transitionOptions) {
        return transitionOptionsFor(transitionOptions);
    }

    @Override
    public com.bumptech.glide.h a(com.bumptech.glide.request.f requestListener) {
        return listenerFor(requestListener);
    }

    @Override
    public com.bumptech.glide.h a(com.bumptech.glide.request.g options) {
        return applyRequest(options);
    }

    @Override
    public com.bumptech.glide.h a(File file) {
        return loadFileFor(file);
    }

    @Override
    public com.bumptech.glide.h a(Integer resourceId) {
        return loadResourceFor(resourceId);
    }

    @Override
    public com.bumptech.glide.h a(Object o) {
        return loadObjectFor(o);
    }

    @Override
    public com.bumptech.glide.h a(String string) {
        return loadStringFor(string);
    }

    @Override
    public com.bumptech.glide.h b() {
        return cloneBuilderNow();
    }

    @Override
    public com.bumptech.glide.h b(com.bumptech.glide.request.f requestListener) {
        return addListenerFor(requestListener);
    }

    @Override
    public Object clone() {
        return cloneBuilderNow();
    }

    /**
     * Package-private, so code outside this package obtains builders through GlideRequests.
     */
    GlideRequestBuilder(e_2 glide, i requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean isSkipCached) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).dontAnimateFlag(isSkipCached);
        else
            b = new GlideRequestOptions().applyOption(b).dontAnimateFlag(isSkipCached);
        return this;
    }

    /**
     * b is replaced by a GlideRequestOptions in both branches, so after any setter here, later
     * setters take the first branch. The else branch copies b first so that earlier settings
     * survive the change of type.
     */
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.h strategy) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).diskCacheStrategyOption(strategy);
        else
            b = new GlideRequestOptions().applyOption(b).diskCacheStrategyOption(strategy);
        return this;
    }

    /**
     * Same pattern as diskCacheStrategy. The setter's return value is stored back in b rather than
     * assumed to be the same object.
     */
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).priorityOption(priority);
        else
            b = new GlideRequestOptions().applyOption(b).priorityOption(priority);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).placeholderOption(drawable);
        else
            b = new GlideRequestOptions().applyOption(b).placeholderOption(drawable);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholderResId(int resId) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).placeholderResIdOption(resId);
        else
            b = new GlideRequestOptions().applyOption(b).placeholderResIdOption(resId);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).errorOption(drawable);
        else
            b = new GlideRequestOptions().applyOption(b).errorOption(drawable);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).overrideSizeOption(width, height);
        else
            b = new GlideRequestOptions().applyOption(b).overrideSizeOption(width, height);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerInside() {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).centerInsideNow();
        else
            b = new GlideRequestOptions().applyOption(b).centerInsideNow();
        return this;
    }

    public GlideRequestBuilder<TranscodeType> circleCrop() {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).circleCropNow();
        else
            b = new GlideRequestOptions().applyOption(b).circleCropNow();
        return this;
    }

    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        if (a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).dontAnimateNow();
        else
            b = new GlideRequestOptions().applyOption(b).dontAnimateNow();
        return this;
    }


    /* Versions of the base methods that return this builder's type. */

    public GlideRequestBuilder<TranscodeType> applyRequest(com.bumptech.glide.request.g options) {
        // The casts assume super returns this builder or a copy of its class.
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptionsFor(j<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listenerFor(com.bumptech.glide.request.f<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> addListenerFor(com.bumptech.glide.request.f<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> sizeMultiplierFor(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> loadObjectFor(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.a(o);
    }

    public GlideRequestBuilder<TranscodeType> loadStringFor(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    public GlideRequestBuilder<TranscodeType> loadFileFor(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceFor(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    /**
     * The copy is cast back, so it must keep this class.
     */
    public GlideRequestBuilder<TranscodeType> cloneBuilderNow() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

}
