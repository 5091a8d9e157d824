package com.lanrinex.videoglancer;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Request builder whose overrides return GlideRequestBuilder<TranscodeType>, so chained calls keep
 * that type.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; GlideRequestManager.as creates instances.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // The typed setter exists only on RequestOptions. Options of that class are updated
        // directly; any other options in requestOptions are first copied into a new RequestOptions.
        if (this.getMutableOptions() instanceof RequestOptions) {
            this.requestOptions = ((RequestOptions) this.getMutableOptions()).placeholder(resourceId);
        } else {
            this.requestOptions = new RequestOptions().apply(this.requestOptions).placeholder(resourceId);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int error) {
        if (this.getMutableOptions() instanceof RequestOptions) {
            this.requestOptions = ((RequestOptions) this.getMutableOptions()).error(error);
        } else {
            this.requestOptions = new RequestOptions().apply(this.requestOptions).error(error);
        }

        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Unchecked cast: it throws ClassCastException if super.apply returns a builder of another
        // class.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
