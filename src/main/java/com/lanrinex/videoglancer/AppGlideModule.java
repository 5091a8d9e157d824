package com.lanrinex.videoglancer;

/**
 * Empty subclass; all behaviour comes from com.a.a.e.a_2.
 */
public final class AppGlideModule extends com.a.a.e.a_2 {}
