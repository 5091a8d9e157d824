/*
 * Typed RequestOptions used by GlideRequestBuilder and GlideRequestManager. Each override passes
 * its arguments unchanged to the Glide method of the same name and returns that method's result,
 * adding no options of its own. GlideRequestBuilder's placeholder and error check for this class
 * before calling the typed setters, and GlideRequestManager.setRequestOptions copies other options
 * into it.
 */
package com.lanrinex.videoglancer;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Subclass of Glide's RequestOptions whose overrides return RequestOptions, so chained calls keep
 * this type. Each override casts the superclass result, and that cast throws ClassCastException if
 * the superclass returns an object of another class.
 */
public final class RequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * Typed clone for callers that copy options and keep chaining.
     */
    @Override
    public RequestOptions clone() {
        return (RequestOptions) super.clone();
    }

    /**
     * The float goes to Glide unchanged; no range check happens here.
     */
    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return (RequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        // placeholder and error take an Android resource id; these are the two typed setters that
        // GlideRequestBuilder calls.
        return (RequestOptions) super.placeholder(resourceId);
    }

    @Override
    public RequestOptions override(int overrideWidth, int overrideHeight) {
        return (RequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (RequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        // Option and Object are raw here, so the compiler does not check that value matches the
        // option's type.
        return (RequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        // Raw Transformation type, so there is no compile-time check on the resource type it
        // transforms.
        return (RequestOptions) super.transform(transformation);
    }

    /**
     * The result is always cast to RequestOptions, even though other may be any Glide RequestOptions.
     */
    @Override
    public RequestOptions apply(com.bumptech.glide.request.RequestOptions other) {
        return (RequestOptions) super.apply(other);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (RequestOptions) super.priority(priority);
    }

    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedPool) {
        return (RequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedPool);
    }

    @Override
    public RequestOptions error(int error) {
        return (RequestOptions) super.error(error);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (RequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return (RequestOptions) super.signature(signature);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        // Raw Class, so any resource class is accepted at compile time.
        return (RequestOptions) super.decode(resourceClass);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (RequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (RequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (RequestOptions) super.optionalFitCenter();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (RequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions lock() {
        // lock and autoClone change how Glide treats later changes to these options; the override
        // only narrows the return type.
        return (RequestOptions) super.lock();
    }

    @Override
    public RequestOptions autoClone() {
        return (RequestOptions) super.autoClone();
    }
}
