package com.lanrinex.videoglancer;

import android.graphics.Bitmap;

import com.a.a.i_2;

/**
 * Subclass of com.a.a.g.e_2 whose single-letter overrides each forward to a named method that
 * returns RequestOptions, so chained calls keep this type. Each named method casts the superclass
 * result, and that cast throws ClassCastException if the superclass returns an object of another
 * class.
 */
public final class RequestOptions extends com.a.a.g.e_2 implements Cloneable {
    @Override
    public com.a.a.g.e_2 a() {
        // Both a() and clone() route through copy(), so there is one copy path.
        return copy();
    }

    @Override
    public com.a.a.g.e_2 a(float sizeMultiplier) {
        return setFloatOption(sizeMultiplier);
    }

    @Override
    public com.a.a.g.e_2 a(int errorId) {
        return setIntOption(errorId);
    }

    @Override
    public com.a.a.g.e_2 a(int overrideWidth, int overrideHeight) {
        return setIntPairOption(overrideWidth, overrideHeight);
    }

    @Override
    public com.a.a.g.e_2 a(com.a.a.c.d.a.j downsampleStrategy) {
        return setDownsampleOption(downsampleStrategy);
    }

    @Override
    public com.a.a.g.e_2 a(com.a.a.c.i option, Object value) {
        return setOptionValue(option, value);
    }

    @Override
    public com.a.a.g.e_2 a(com.a.a.c.m transformation) {
        return setBitmapTransform(transformation);
    }

    @Override
    public com.a.a.g.e_2 a(com.a.a.g.e_2 other) {
        return applyOptions(other);
    }

    @Override
    public com.a.a.g.e_2 a(i_2 priority) {
        return setTransformOption(priority);
    }

    @Override
    public com.a.a.g.e_2 a(boolean isDiskCacheStrategySet) {
        return setBooleanOption(isDiskCacheStrategySet);
    }

    @Override
    public com.a.a.g.e_2 b(int error) {
        return setAltIntOption(error);
    }

    @Override
    public com.a.a.g.e_2 b(com.a.a.c.b.h diskCacheStrategy) {
        // The two b overloads reach different setDecodeOption overloads; the compiler picks one by
        // the argument's static type.
        return setDecodeOption(diskCacheStrategy);
    }

    @Override
    public com.a.a.g.e_2 b(com.a.a.c.h decodeOption) {
        return setDecodeOption(decodeOption);
    }

    @Override
    public com.a.a.g.e_2 b(Class resourceClass) {
        return setClassOption(resourceClass);
    }

    @Override
    public com.a.a.g.e_2 b(boolean onlyRetrieveFromCache) {
        return setAltBooleanOption(onlyRetrieveFromCache);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // CloneNotSupportedException is never raised by this body, because copy() declares no
        // checked exception.
        return copy();
    }

    @Override
    public com.a.a.g.e_2 d() {
        return copyWithOptionD();
    }

    @Override
    public com.a.a.g.e_2 e() {
        return copyWithOptionE();
    }

    @Override
    public com.a.a.g.e_2 f() {
        return copyWithOptionF();
    }

    @Override
    public com.a.a.g.e_2 g() {
        return copyWithOptionG();
    }

    @Override
    public com.a.a.g.e_2 h() {
        return copyWithOptionH();
    }

    public final RequestOptions setFloatOption(float sizeMultiplier) {
        return (RequestOptions) super.a(sizeMultiplier);
    }

    public final RequestOptions setBooleanOption(boolean isDiskCacheStrategySet) {
        return (RequestOptions) super.a(isDiskCacheStrategySet);
    }

    public final RequestOptions setDecodeOption(com.a.a.c.b.h diskCacheStrategy) {
        return (RequestOptions) super.b(diskCacheStrategy);
    }

    public final RequestOptions setTransformOption(i_2 priority) {
        return (RequestOptions) super.a(priority);
    }

    public final RequestOptions setIntOption(int errorId) {
        return (RequestOptions) super.a(errorId);
    }

    public final RequestOptions setAltIntOption(int error) {
        return (RequestOptions) super.b(error);
    }

    public final RequestOptions setAltBooleanOption(boolean onlyRetrieveFromCache) {
        return (RequestOptions) super.b(onlyRetrieveFromCache);
    }

    public final RequestOptions setIntPairOption(int overrideWidth, int overrideHeight) {
        return (RequestOptions) super.a(overrideWidth, overrideHeight);
    }

    public final RequestOptions setDecodeOption(com.a.a.c.h decodeOption) {
        return (RequestOptions) super.b(decodeOption);
    }

    public final RequestOptions copy() {
        return (RequestOptions) super.a();
    }

    /**
     * T ties the value's type to the option's type parameter at compile time.
     */
    public final <T> RequestOptions setOptionValue(com.a.a.c.i<T> option, T value) {
        return (RequestOptions) super.a(option, value);
    }

    public final RequestOptions setClassOption(Class<?> resourceClass) {
        return (RequestOptions) super.b(resourceClass);
    }

    public final RequestOptions setDownsampleOption(com.a.a.c.d.a.j downsampleStrategy) {
        return (RequestOptions) super.a(downsampleStrategy);
    }

    public final RequestOptions copyWithOptionD() {
        return (RequestOptions) super.d();
    }

    public final RequestOptions copyWithOptionE() {
        return (RequestOptions) super.e();
    }

    public final RequestOptions copyWithOptionF() {
        return (RequestOptions) super.f();
    }

    public final RequestOptions setBitmapTransform(com.a.a.c.m<Bitmap> transformation) {
        return (RequestOptions) super.a(transformation);
    }

    /**
     * The result is always cast to RequestOptions, even though other may be any com.a.a.g.e_2.
     */
    public final RequestOptions applyOptions(com.a.a.g.e_2 other) {
        return (RequestOptions) super.a(other);
    }

    public final RequestOptions copyWithOptionG() {
        return (RequestOptions) super.g();
    }

    public final RequestOptions copyWithOptionH() {
        return (RequestOptions) super.h();
    }
}
