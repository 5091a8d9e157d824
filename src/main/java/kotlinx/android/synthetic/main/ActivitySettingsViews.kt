// The view of layout/activity_settings that SettingsActivity reads through the
// kotlinx.android.synthetic import (see ActivityMainViews.kt).
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.support.v7.widget.Toolbar
import com.lanrinex.videoglancer.R

/**
 * Looked up anew on every read; it throws NullPointerException if the current content view has no
 * such id.
 */
val Activity.toolbar_settings: Toolbar get() = findViewById(R.id.toolbar_settings)!!
