/*
 * The file-level JVM name makes Java code see these functions as statics of CommonUtilsExt, so
 * they do not clash with the CommonUtilsKt class they call. Extension forms pass their receiver as
 * the first argument. Each return type is whatever the called Java method returns.
 */
@file:JvmName("CommonUtilsExt")

package com.lanrinex.videoglancer.util

import android.content.Context
import android.preference.PreferenceFragment
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics

// The Kotlin forms of the helpers in CommonUtilsKt and AnalyticsKt, in the shapes the Kotlin
// callers use them. Each one only passes its arguments on to the Java static.

fun logInfo(msg: String) = CommonUtilsKt.logInfo(msg)

fun logError(msg: String) = CommonUtilsKt.logError(msg)

fun View.show() = CommonUtilsKt.show(this)

fun View.hide() = CommonUtilsKt.hide(this)

fun showShortToast(context: Context, resId: Int) = CommonUtilsKt.showShortToast(context, resId)

// Same JVM signature as the plain form above, so it takes another JVM name.
@JvmName("showShortToastOn")
fun Context.showShortToast(resId: Int) = CommonUtilsKt.showShortToast(this, resId)

fun showLongToast(context: Context, resId: Int) = CommonUtilsKt.showLongToast(context, resId)

@JvmName("showLongToastOn")
fun Context.showLongToast(resId: Int) = CommonUtilsKt.showLongToast(this, resId)

/**
 * Takes the platform PreferenceFragment, not the support-library one.
 */
fun getIntegerRes(fragment: PreferenceFragment, resId: Int) = CommonUtilsKt.getIntegerRes(fragment, resId)

fun isYoutubeStream(site: String, streamUrl: String) = CommonUtilsKt.isYoutubeStream(site, streamUrl)

fun FirebaseAnalytics.logDownload(site: String) = AnalyticsKt.logDownload(this, site)
