package com.lanrinex.videoglancer;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Subclass of Glide's RequestOptions whose overrides each forward to a named method that
 * returns RequestOptions, so chained calls keep this type. Each named method casts the superclass
 * result, and that cast throws ClassCastException if the superclass returns an object of another
 * class.
 */
public final class RequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    public RequestOptions clone() {
        // clone() routes through copy(), so there is one copy path.
        return copy();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setFloatOption(sizeMultiplier);
    }

    @Override
    public RequestOptions placeholder(int errorId) {
        return setIntOption(errorId);
    }

    @Override
    public RequestOptions override(int overrideWidth, int overrideHeight) {
        return setIntPairOption(overrideWidth, overrideHeight);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return setDownsampleOption(downsampleStrategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        return setOptionValue(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        return setBitmapTransform(transformation);
    }

    @Override
    public RequestOptions apply(com.bumptech.glide.request.RequestOptions other) {
        return applyOptions(other);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return setTransformOption(priority);
    }

    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean isDiskCacheStrategySet) {
        return setBooleanOption(isDiskCacheStrategySet);
    }

    @Override
    public RequestOptions error(int error) {
        return setAltIntOption(error);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // diskCacheStrategy and signature reach different setDecodeOption overloads; the compiler picks one by
        // the argument's static type.
        return setDecodeOption(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key decodeOption) {
        return setDecodeOption(decodeOption);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return setClassOption(resourceClass);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return setAltBooleanOption(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return copyWithOptionD();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return copyWithOptionE();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return copyWithOptionF();
    }

    @Override
    public RequestOptions lock() {
        return copyWithOptionG();
    }

    @Override
    public RequestOptions autoClone() {
        return copyWithOptionH();
    }

    public final RequestOptions setFloatOption(float sizeMultiplier) {
        return (RequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final RequestOptions setBooleanOption(boolean isDiskCacheStrategySet) {
        return (RequestOptions) super.useUnlimitedSourceGeneratorsPool(isDiskCacheStrategySet);
    }

    public final RequestOptions setDecodeOption(DiskCacheStrategy diskCacheStrategy) {
        return (RequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final RequestOptions setTransformOption(Priority priority) {
        return (RequestOptions) super.priority(priority);
    }

    public final RequestOptions setIntOption(int errorId) {
        return (RequestOptions) super.placeholder(errorId);
    }

    public final RequestOptions setAltIntOption(int error) {
        return (RequestOptions) super.error(error);
    }

    public final RequestOptions setAltBooleanOption(boolean onlyRetrieveFromCache) {
        return (RequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final RequestOptions setIntPairOption(int overrideWidth, int overrideHeight) {
        return (RequestOptions) super.override(overrideWidth, overrideHeight);
    }

    public final RequestOptions setDecodeOption(Key decodeOption) {
        return (RequestOptions) super.signature(decodeOption);
    }

    public final RequestOptions copy() {
        return (RequestOptions) super.clone();
    }

    /**
     * T ties the value's type to the option's type parameter at compile time.
     */
    public final <T> RequestOptions setOptionValue(Option<T> option, T value) {
        return (RequestOptions) super.set(option, value);
    }

    public final RequestOptions setClassOption(Class<?> resourceClass) {
        return (RequestOptions) super.decode(resourceClass);
    }

    public final RequestOptions setDownsampleOption(DownsampleStrategy downsampleStrategy) {
        return (RequestOptions) super.downsample(downsampleStrategy);
    }

    public final RequestOptions copyWithOptionD() {
        return (RequestOptions) super.optionalCenterCrop();
    }

    public final RequestOptions copyWithOptionE() {
        return (RequestOptions) super.optionalFitCenter();
    }

    public final RequestOptions copyWithOptionF() {
        return (RequestOptions) super.optionalCenterInside();
    }

    public final RequestOptions setBitmapTransform(Transformation<Bitmap> transformation) {
        return (RequestOptions) super.transform(transformation);
    }

    /**
     * The result is always cast to RequestOptions, even though other may be any Glide RequestOptions.
     */
    public final RequestOptions applyOptions(com.bumptech.glide.request.RequestOptions other) {
        return (RequestOptions) super.apply(other);
    }

    public final RequestOptions copyWithOptionG() {
        return (RequestOptions) super.lock();
    }

    public final RequestOptions copyWithOptionH() {
        return (RequestOptions) super.autoClone();
    }
}
