package com.lanrinex.videoglancer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Request manager that hands out GlideRequestBuilder instances instead of the base builder type.
 */
public class GlideRequestManager extends com.a.a.l {

    @Override
    public com.a.a.k a(Class cls) {
        return asType(cls);
    }

    @Override
    public com.a.a.k a(Object obj) {
        return load(obj);
    }

    @Override
    public com.a.a.k f() {
        return asBitmap();
    }

    @Override
    public com.a.a.k g() {
        return asDrawable();
    }

    public GlideRequestManager(com.a.a.e_2 glide, com.a.a.d.h treeNode, com.a.a.d.m requestTracker,
                        Context context) {
        super(glide, treeNode, requestTracker, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Going by the constructor's argument order, inherited field a is passed as glide and b as
        // context.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    @Override
    protected void a(com.a.a.g.e_2 toSet) {
        // Options that are not already RequestOptions are wrapped in a new one, so every value
        // stored through this method is a RequestOptions.
        if (toSet instanceof RequestOptions) {
            super.a(toSet);
        } else {
            super.a(new RequestOptions().applyOptions(toSet));
        }
    }

}
