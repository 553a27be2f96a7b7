package com.ebay.app.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request options whose setters return {@link GlideRequestOptions}. The inherited methods of
 * {@link com.bumptech.glide.request.g} are overridden to delegate to these typed versions.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.g implements Cloneable {

    /**
     * Inherited setters are redirected to the typed methods below. Those call the same super
     * method, so the option that is set stays the same and only the returned type differs.
     */
    @Override
    public com.bumptech.glide.request.g a(float sizeMultiplier) {
        return sizeMultiplierOption(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.request.g a(int resId) {
        return placeholderResIdOption(resId);
    }

    @Override
    public com.bumptech.glide.request.g a(int width, int height) {
        return overrideSizeOption(width, height);
    }

    @Override
    public com.bumptech.glide.request.g a(Drawable drawable) {
        return placeholderOption(drawable);
    }

    @Override
    public com.bumptech.glide.request.g a(Priority priority) {
        return priorityOption(priority);
    }

    @Override
    public com.bumptech.glide.request.g a(com.bumptech.glide.load.d key, Object value){
        return setOptionValue(key, value);
    }

    @Override
    public com.bumptech.glide.request.g a(DownsampleStrategy downsampleStrategy){
        return downsampleOption(downsampleStrategy);
    }

    @Override
    public com.bumptech.glide.request.g a(com.bumptech.glide.request.g options){
        return applyOption(options);
    }

    @Override
    public com.bumptech.glide.request.g a(boolean isSkipCached){
        return skipMemoryCacheOption(isSkipCached);
    }

    /**
     * b() and clone() both go through cloneOptionsNow, so each returns the result of super.b()
     * cast to this class.
     */
    @Override
    public com.bumptech.glide.request.g b(){
        return cloneOptionsNow();
    }

    /**
     * Clone Options
     * @return a clone of these options
     */
    @Override
    public Object clone() {
        return cloneOptionsNow();
    }

    @Override
    public com.bumptech.glide.request.g e(){
        return centerCropNow();
    }

    @Override
    public com.bumptech.glide.request.g f() {
        return centerInsideNow();
    }

    @Override
    public com.bumptech.glide.request.g g(){
        return fitCenterNow();
    }

    @Override
    public com.bumptech.glide.request.g h(){
        return circleCropNow();
    }

    @Override
    public com.bumptech.glide.request.g b(int resId){
        return errorResIdOption(resId);
    }

    @Override
    public com.bumptech.glide.request.g b(Drawable drawable){
        return errorOption(drawable);
    }

    @Override
    public com.bumptech.glide.request.g b(com.bumptech.glide.load.c key){
        return signatureOption(key);
    }

    @Override
    public com.bumptech.glide.request.g b(com.bumptech.glide.load.engine.h strategy){
        return diskCacheStrategyOption(strategy);
    }

    @Override
    public com.bumptech.glide.request.g b(com.bumptech.glide.load.h transformation){
        return transformOption(transformation);
    }

    @Override
    public com.bumptech.glide.request.g i(){
        return dontTransformNow();
    }

    @Override
    public com.bumptech.glide.request.g b(Class clazz){
        return decodeTypeOption(clazz);
    }

    @Override
    public com.bumptech.glide.request.g j(){
        return optionalCenterCropNow();
    }


    @Override
    public com.bumptech.glide.request.g k(){
        return dontAnimateNow();
    }

    @Override
    public com.bumptech.glide.request.g b(boolean doNotAnimate){
        return dontAnimateFlag(doNotAnimate);
    }

    @Override
    public com.bumptech.glide.request.g c(int resourceId){
        return fallbackResIdOption(resourceId);
    }

    @Override
    public com.bumptech.glide.request.g l(){
        return optionalFitCenterNow();
    }

    @Override
    public com.bumptech.glide.request.g m(){
        return optionalCenterInsideNow();
    }

    @Override
    public com.bumptech.glide.request.g c(boolean flag){
        return useAnimationPoolOption(flag);
    }

    /**
     * The super overloads a, b and c differ only by letter and parameter type. a(boolean),
     * b(boolean) and c(boolean) are different methods, as are a(int), b(int) and c(int). The typed
     * name here is the only record of which option each one sets, so swapping a letter silently
     * sets another option.
     */
    public final GlideRequestOptions sizeMultiplierOption(float value) {
        // The cast assumes super returns this object or another instance of this class. The same
        // holds for every typed method below.
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions skipMemoryCacheOption(boolean value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions dontAnimateFlag(boolean value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions diskCacheStrategyOption(com.bumptech.glide.load.engine.h h) {
        return (GlideRequestOptions) super.b(h);
    }

    public final GlideRequestOptions priorityOption(Priority value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions placeholderOption(Drawable value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions placeholderResIdOption(int value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions errorResIdOption(int value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions errorOption(Drawable value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions fallbackResIdOption(int value) {
        return (GlideRequestOptions) super.c(value);
    }

    public final GlideRequestOptions useAnimationPoolOption(boolean value) {
        return (GlideRequestOptions) super.c(value);
    }

    public final GlideRequestOptions overrideSizeOption(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions signatureOption(com.bumptech.glide.load.c key) {
        return (GlideRequestOptions) super.b(key);
    }

    public final GlideRequestOptions cloneOptionsNow() {
        return (GlideRequestOptions) super.b();
    }

    /**
     * Typed so that the value must match the option's type parameter. The override taking a raw d
     * skips that check.
     */
    public final <T> GlideRequestOptions setOptionValue(com.bumptech.glide.load.d<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions decodeTypeOption(Class<?> clazz) {
        return (GlideRequestOptions) super.b(clazz);
    }

    public final GlideRequestOptions downsampleOption(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public final GlideRequestOptions centerCropNow() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions centerInsideNow() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions fitCenterNow() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions circleCropNow() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions dontTransformNow() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions optionalCenterCropNow() {
        return (GlideRequestOptions) super.j();
    }

    /**
     * Only Bitmap transformations belong here. The raw-typed override of b passes any h through
     * unchecked.
     */
    public final GlideRequestOptions transformOption(com.bumptech.glide.load.h<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    public final GlideRequestOptions dontAnimateNow() {
        return (GlideRequestOptions) super.k();
    }

    public final GlideRequestOptions applyOption(com.bumptech.glide.request.g options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions optionalFitCenterNow() {
        return (GlideRequestOptions) super.l();
    }

    public final GlideRequestOptions optionalCenterInsideNow() {
        return (GlideRequestOptions) super.m();
    }
}
