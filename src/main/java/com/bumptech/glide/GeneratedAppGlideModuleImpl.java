/*
 * Connects Glide's startup to the app's own module. Every options, components and manifest call is
 * passed unchanged to one AppGlideModule instance. The request manager factory makes Glide build
 * GlideRequestManager objects instead of plain RequestManager ones. No module class is excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.lanrinex.videoglancer.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide loads by this name when it starts (what Glide's annotation processor writes for
 * an app module): it applies the app's AppGlideModule and has Glide build GlideRequestManager
 * instances, which ImageLoader.with returns.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The one delegate all overrides below forward to, so the real module behaviour lives in that
     * class.
     */
    private final com.lanrinex.videoglancer.AppGlideModule appGlideModule =
            new com.lanrinex.videoglancer.AppGlideModule();

    public GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module that Glide finds by parsing the manifest is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The cast in ImageLoader.with depends on this factory, because every manager Glide
        // creates for a context comes from here.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
