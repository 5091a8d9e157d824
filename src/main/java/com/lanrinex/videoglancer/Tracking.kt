/*
 * A top-level Kotlin helper that sends one built event hit through whichever tracker it is given,
 * such as the one App holds.
 */
package com.lanrinex.videoglancer

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

/**
 * Sends one analytics event hit with the given category, action and label.
 */
fun sendEvent(tracker: Tracker, category: String, action: String, label: String) {
  tracker.send(
      HitBuilders.EventBuilder()
          .setCategory(category)
          .setAction(action)
          .setLabel(label)
          .build()
  )
}
