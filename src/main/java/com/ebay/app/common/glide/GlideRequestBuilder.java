/*
 * Subclass of Glide's request builder whose chained calls return GlideRequestBuilder, so callers
 * can keep chaining the extra setters declared here. Each overridden base method forwards to a
 * public typed twin that calls the matching super method and casts the result. The option setters
 * (memory and disk cache, priority, placeholder, error, size, crop and animation) store their
 * result in the inherited requestOptions field, and on first use they convert it by copying the
 * current options into a new GlideRequestOptions. The constructor is package-private, so only code
 * in this package, such as GlideRequests.createBuilder, can create these builders.
 */
package com.ebay.app.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import java.io.File;

/**
 * A request builder whose option setters keep the request options as {@link GlideRequestOptions}.
 * If the existing options are an instance of {@link GlideRequestOptions}, they are used directly.
 * Otherwise, a new {@link GlideRequestOptions} is created and the other options are applied to it,
 * followed by the call to the corresponding method for setting the option.
 *
 * @param <TranscodeType> The type of resource that will be delivered by the request.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Forwards to sizeMultiplierFor. The twin calls super.thumbnail by name; calling thumbnail on
     * this would come straight back here and recurse without end.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return sizeMultiplierFor(sizeMultiplier);
    }

    /**
     * Same forwarding pattern as thumbnail: the twin names super, not this, so the two methods do
     * not call each other in a loop.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return transitionOptionsFor(transitionOptions);
    }

    /**
     * Forwards to listenerFor, which returns the base listener result cast to this builder type.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return listenerFor(requestListener);
    }

    /**
     * This path does not run the instanceof conversion used by the option setters below, so
     * options passed here are handed to the base apply as they are.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions options) {
        return applyRequest(options);
    }

    /**
     * Each load overload forwards to its own twin, so the overload the caller picked is kept when
     * the super call is made; File, Integer and String calls never pass through load(Object).
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return loadFileFor(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return loadResourceFor(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object o) {
        return loadObjectFor(o);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return loadStringFor(string);
    }

    /**
     * Goes through cloneBuilderNow; the cast there needs the base clone to yield an object of this
     * runtime class.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneBuilderNow();
    }

    /**
     * Forwards to addListenerFor, which calls the base addListener and casts the result.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return addListenerFor(requestListener);
    }

    /**
     * Arguments go unchanged to the base builder.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The test reads getMutableOptions(), while the else branch copies the requestOptions field
     * into a fresh GlideRequestOptions before setting the flag. Example: if requestOptions is a
     * plain RequestOptions with a placeholder set, skipMemoryCache(true) stores a
     * GlideRequestOptions that carries that placeholder plus the skip flag.
     */
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean isSkipCached) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(isSkipCached);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).skipMemoryCache(isSkipCached);
        // Returns this builder, not the options object, so the caller keeps chaining on the
        // builder.
        return this;
    }

    /**
     * requestOptions is replaced by a GlideRequestOptions in both branches, so after any setter here, later
     * setters take the first branch. The else branch copies requestOptions first so that earlier settings
     * survive the change of type.
     */
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategyOption(strategy);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).diskCacheStrategyOption(strategy);
        return this;
    }

    /**
     * Same pattern as diskCacheStrategy. The setter's return value is stored back in requestOptions rather than
     * assumed to be the same object.
     */
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).priorityOption(priority);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).priorityOption(priority);
        return this;
    }

    /**
     * Drawable placeholder; the int overload below stores a resource id instead, through
     * placeholderResIdOption.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholderOption(drawable);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).placeholderOption(drawable);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resId) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholderResIdOption(resId);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).placeholderResIdOption(resId);
        return this;
    }

    /**
     * Only the Drawable form of error is offered on this builder; the options class also has
     * errorResIdOption for resource ids.
     */
    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).errorOption(drawable);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).errorOption(drawable);
        return this;
    }

    /**
     * Width and height go to overrideSizeOption, which passes them unchanged to the base override.
     */
    public GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).overrideSizeOption(width, height);
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).overrideSizeOption(width, height);
        return this;
    }

    /**
     * Same conversion pattern; centerInsideNow applies the base centerInside to the options
     * object, not to this builder.
     */
    public GlideRequestBuilder<TranscodeType> centerInside() {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).centerInsideNow();
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).centerInsideNow();
        return this;
    }

    /**
     * Same conversion pattern as centerInside, with circleCropNow as the typed setter.
     */
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).circleCropNow();
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).circleCropNow();
        return this;
    }

    /**
     * Same conversion pattern; dontAnimateNow sets the flag on the options, and the builder is
     * returned.
     */
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        if (getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).dontAnimateNow();
        else
            requestOptions = new GlideRequestOptions().applyOption(requestOptions).dontAnimateNow();
        return this;
    }


    /* Versions of the base methods that return this builder's type. */

    public GlideRequestBuilder<TranscodeType> applyRequest(com.bumptech.glide.request.RequestOptions options) {
        // Each twin below calls its super method by name and casts. The casts hold only while the
        // base methods return this builder or another GlideRequestBuilder; otherwise a
        // ClassCastException is thrown at the call.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptionsFor(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listenerFor(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> addListenerFor(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * The multiplier is passed as given to the base thumbnail.
     */
    public GlideRequestBuilder<TranscodeType> sizeMultiplierFor(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> loadObjectFor(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    public GlideRequestBuilder<TranscodeType> loadStringFor(String string) {
        // The String reaches the base load(String) overload because overloads are chosen by the
        // static argument type.
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    public GlideRequestBuilder<TranscodeType> loadFileFor(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceFor(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> cloneBuilderNow() {
        // Calls super.clone(), not clone(), because clone() is overridden above to call this
        // method.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
