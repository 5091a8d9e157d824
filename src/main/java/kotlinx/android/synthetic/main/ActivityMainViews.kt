// The views of layout/activity_main that MainActivity reads through the kotlinx.android.synthetic
// import. The kotlin-android-extensions compiler plugin that used to generate these refuses to run
// on Kotlin 1.9, so they are written out here.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.lanrinex.videoglancer.R

/**
 * Each read calls findViewById again, with no caching. The !! throws NullPointerException when the
 * current content view lacks the id, as before setContentView. The two properties below behave the
 * same way.
 */
val Activity.toolbar_main: Toolbar get() = findViewById(R.id.toolbar_main)!!
val Activity.nav_bottom: BottomNavigationView get() = findViewById(R.id.nav_bottom)!!
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)!!
