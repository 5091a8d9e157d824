package com.lanrinex.videoglancer;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Request builder whose overrides forward to typed methods, so chained calls keep
 * GlideRequestBuilder<TranscodeType>.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions o) {
        return applyRequestOptions(o);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object o) {
        return loadModel(o);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return copy();
    }

    /**
     * Package-private; GlideRequestManager.asType creates instances.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int error) {
        // The typed setter exists only on RequestOptions. Options of that class are updated
        // directly; any other options in requestOptions are first copied into a new RequestOptions.
        if (this.getMutableOptions() instanceof RequestOptions) {
            this.requestOptions = ((RequestOptions) this.getMutableOptions()).setIntOption(error);
        } else {
            this.requestOptions = new RequestOptions().applyOptions(this.requestOptions).setIntOption(error);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int error) {
        if (this.getMutableOptions() instanceof RequestOptions) {
            this.requestOptions = ((RequestOptions) this.getMutableOptions()).setAltIntOption(error);
        } else {
            this.requestOptions = new RequestOptions().applyOptions(this.requestOptions).setAltIntOption(error);
        }

        return this;
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Unchecked cast: it throws ClassCastException if super.apply returns a builder of another
        // class.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }


    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
