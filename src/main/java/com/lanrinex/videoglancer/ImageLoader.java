/*
 * A static wrapper over Glide.with that hands callers the typed manager without a cast of their
 * own.
 */
package com.lanrinex.videoglancer;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The app's Glide entry. Glide makes its request managers through the app module's factory
 * (com.bumptech.glide.GeneratedAppGlideModuleImpl), so each one is a GlideRequestManager.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static GlideRequestManager with(Context context) {
        // Throws ClassCastException if Glide builds its managers through any factory other than
        // the app module's.
        return (GlideRequestManager) Glide.with(context);
    }
}
