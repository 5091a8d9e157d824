package com.lanrinex.videoglancer;

import android.content.Context;

/**
 * Request builder whose single-letter overrides forward to typed methods, so chained calls keep
 * GlideRequestBuilder<TranscodeType>.
 */
public class GlideRequestBuilder<TranscodeType> extends com.a.a.k<TranscodeType> implements Cloneable {

    @Override
    public com.a.a.k a(com.a.a.g.e_2 o) {
        return applyRequestOptions(o);
    }

    @Override
    public com.a.a.k a(Object o) {
        return loadModel(o);
    }

    @Override
    public com.a.a.k b() {
        return copy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Package-private; GlideRequestManager.asType creates instances.
     */
    GlideRequestBuilder(com.a.a.e_2 glide, com.a.a.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> applyIntOption(int error) {
        // The typed setter exists only on RequestOptions. Options of that class are updated
        // directly; any other options in b are first copied into a new RequestOptions.
        if (this.a() instanceof RequestOptions) {
            this.b = ((RequestOptions) this.a()).setIntOption(error);
        } else {
            this.b = new RequestOptions().applyOptions(this.b).setIntOption(error);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyAltIntOption(int error) {
        if (this.a() instanceof RequestOptions) {
            this.b = ((RequestOptions) this.a()).setAltIntOption(error);
        } else {
            this.b = new RequestOptions().applyOptions(this.b).setAltIntOption(error);
        }

        return this;
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(com.a.a.g.e_2 requestOptions) {
        // Unchecked cast: it throws ClassCastException if super.a returns a builder of another
        // class.
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }


    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
