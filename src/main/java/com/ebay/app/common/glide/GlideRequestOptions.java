/*
 * Subclass of Glide's RequestOptions in which every setter has a final twin returning
 * GlideRequestOptions, so option chains keep this type. Each overridden base setter forwards to
 * its twin, and each twin calls the matching super method and casts the result, so the cast
 * succeeds only if the base setter returns an instance of this class. GlideRequestBuilder and
 * GlideRequests call applyOption to copy plain RequestOptions into a new GlideRequestOptions, and
 * the builder's setters then work on that copy through these twins.
 */
package com.ebay.app.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request options whose setters return {@link GlideRequestOptions}. The inherited methods of
 * {@link com.bumptech.glide.request.RequestOptions} are overridden to delegate to these typed versions.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * Forwards to sizeMultiplierOption. The twin calls super.sizeMultiplier by name; calling
     * sizeMultiplier on this would return here and recurse.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float sizeMultiplier) {
        return sizeMultiplierOption(sizeMultiplier);
    }

    /**
     * The int overload maps to placeholderResIdOption and the Drawable overload below maps to
     * placeholderOption, keeping the id and Drawable forms on separate paths.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int resId) {
        return placeholderResIdOption(resId);
    }

    /**
     * Width and height reach the base override unchanged.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        return overrideSizeOption(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(Drawable drawable) {
        return placeholderOption(drawable);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(Priority priority) {
        return priorityOption(priority);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option key, Object value){
        return setOptionValue(key, value);
    }

    /**
     * The strategy goes to the base downsample through downsampleOption.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions downsample(DownsampleStrategy downsampleStrategy){
        return downsampleOption(downsampleStrategy);
    }

    /**
     * applyOption, reached from here, is also what GlideRequestBuilder and GlideRequests call to
     * copy plain RequestOptions into a fresh GlideRequestOptions.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.RequestOptions options){
        return applyOption(options);
    }

    /**
     * The boolean is passed through unchanged to the base skipMemoryCache.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean isSkipCached){
        return skipMemoryCacheOption(isSkipCached);
    }

    /**
     * clone() goes through cloneOptionsNow, so it returns the result of super.clone()
     * cast to this class.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions clone(){
        return cloneOptionsNow();
    }

    /**
     * Each crop or fit override forwards to a twin ending in Now that takes no arguments and calls
     * the base method of the same name.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop(){
        return centerCropNow();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerInside() {
        return centerInsideNow();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter(){
        return fitCenterNow();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop(){
        return circleCropNow();
    }

    /**
     * error(int) and error(Drawable) go to separate twins, errorResIdOption and errorOption, so
     * the id and Drawable forms stay apart.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions error(int resId){
        return errorResIdOption(resId);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(Drawable drawable){
        return errorOption(drawable);
    }

    /**
     * The key goes unchanged to the base signature through signatureOption.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions signature(com.bumptech.glide.load.Key key){
        return signatureOption(key);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy){
        return diskCacheStrategyOption(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(com.bumptech.glide.load.Transformation transformation){
        return transformOption(transformation);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontTransform(){
        return dontTransformNow();
    }

    /**
     * The raw Class argument is passed on to decodeTypeOption as Class<?>.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class clazz){
        return decodeTypeOption(clazz);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop(){
        return optionalCenterCropNow();
    }


    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate(){
        return dontAnimateNow();
    }

    /**
     * Whatever its parameter name, the flag is passed by dontAnimateFlag to the base
     * onlyRetrieveFromCache, not to dontAnimate.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean doNotAnimate){
        return dontAnimateFlag(doNotAnimate);
    }

    /**
     * The resource id goes unchanged to the base fallback.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions fallback(int resourceId){
        return fallbackResIdOption(resourceId);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalFitCenter(){
        return optionalFitCenterNow();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterInside(){
        return optionalCenterInsideNow();
    }

    /**
     * The flag goes unchanged to the base useAnimationPool.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions useAnimationPool(boolean flag){
        return useAnimationPoolOption(flag);
    }

    /**
     * Each typed method calls the super setter of the same option.
     */
    public final GlideRequestOptions sizeMultiplierOption(float value) {
        // Casts the super result; if the base setter returned a plain RequestOptions here, this
        // line would throw ClassCastException.
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    public final GlideRequestOptions skipMemoryCacheOption(boolean value) {
        // Same cast requirement; the boolean is forwarded unchanged.
        return (GlideRequestOptions) super.skipMemoryCache(value);
    }

    public final GlideRequestOptions dontAnimateFlag(boolean value) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(value);
    }

    public final GlideRequestOptions diskCacheStrategyOption(com.bumptech.glide.load.engine.DiskCacheStrategy h) {
        // The strategy h is passed as given to the base diskCacheStrategy.
        return (GlideRequestOptions) super.diskCacheStrategy(h);
    }

    public final GlideRequestOptions priorityOption(Priority value) {
        return (GlideRequestOptions) super.priority(value);
    }

    public final GlideRequestOptions placeholderOption(Drawable value) {
        return (GlideRequestOptions) super.placeholder(value);
    }

    public final GlideRequestOptions placeholderResIdOption(int value) {
        // Resolves to the base placeholder(int) because value is an int, while placeholderOption
        // above resolves to placeholder(Drawable).
        return (GlideRequestOptions) super.placeholder(value);
    }

    public final GlideRequestOptions errorResIdOption(int value) {
        // Resolves to the base error(int); errorOption below takes the Drawable overload.
        return (GlideRequestOptions) super.error(value);
    }

    public final GlideRequestOptions errorOption(Drawable value) {
        return (GlideRequestOptions) super.error(value);
    }

    public final GlideRequestOptions fallbackResIdOption(int value) {
        return (GlideRequestOptions) super.fallback(value);
    }

    public final GlideRequestOptions useAnimationPoolOption(boolean value) {
        return (GlideRequestOptions) super.useAnimationPool(value);
    }

    public final GlideRequestOptions overrideSizeOption(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions signatureOption(com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    public final GlideRequestOptions cloneOptionsNow() {
        // Calls super.clone(), not clone(), because the clone override routes here and calling
        // clone() would loop.
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Typed so that the value must match the option's type parameter. The override taking a raw Option
     * skips that check.
     */
    public final <T> GlideRequestOptions setOptionValue(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions decodeTypeOption(Class<?> clazz) {
        // The class is passed unchanged to the base decode.
        return (GlideRequestOptions) super.decode(clazz);
    }

    public final GlideRequestOptions downsampleOption(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public final GlideRequestOptions centerCropNow() {
        // The twins ending in Now take no arguments and apply the named base transform to these
        // options.
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions centerInsideNow() {
        return (GlideRequestOptions) super.centerInside();
    }

    public final GlideRequestOptions fitCenterNow() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions circleCropNow() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public final GlideRequestOptions dontTransformNow() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public final GlideRequestOptions optionalCenterCropNow() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    /**
     * Only Bitmap transformations belong here. The raw-typed override of transform passes any Transformation through
     * unchecked.
     */
    public final GlideRequestOptions transformOption(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    public final GlideRequestOptions dontAnimateNow() {
        // Sets the base dontAnimate on these options and casts the result.
        return (GlideRequestOptions) super.dontAnimate();
    }

    public final GlideRequestOptions applyOption(com.bumptech.glide.request.RequestOptions options) {
        // Merges the given options into this instance through the base apply and returns the cast
        // result.
        return (GlideRequestOptions) super.apply(options);
    }

    public final GlideRequestOptions optionalFitCenterNow() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public final GlideRequestOptions optionalCenterInsideNow() {
        // optionalCenterInside twin; like the others it casts the base result.
        return (GlideRequestOptions) super.optionalCenterInside();
    }
}
