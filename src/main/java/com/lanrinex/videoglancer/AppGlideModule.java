package com.lanrinex.videoglancer;

/**
 * Empty subclass; all behaviour comes from com.bumptech.glide.module.AppGlideModule.
 */
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {}
