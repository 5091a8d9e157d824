/*
 * Hosts three ViewPager pages, switched by the bottom navigation bar: video list at 0, web at 1
 * and mark list at 2. It finds each page fragment through the tag its adapter reports, and uses
 * that to route back presses, URLs to open and VIP ad updates. A URL from a plain-text share or
 * from openUrl is kept in pendingUrl, and the web tab is then selected. Download-state broadcasts
 * reach the activity only after registerDownloadReceiver is called, and onDestroy unregisters that
 * receiver.
 */
package com.lanrinex.videoglancer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.LocalBroadcastManager
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import com.applovin.sdk.AppLovinSdk
import com.lanrinex.videoglancer.billing.BaseActivity
import com.lanrinex.videoglancer.settings.SettingsActivity
import com.lanrinex.videoglancer.util.logInfo
import com.lanrinex.videoglancer.util.showLongToast
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

private typealias WebFragment = WebVideoFragment

class MainActivity : BaseActivity() {

    // Updated from the download state broadcasts
    private var downloading = false
    /**
     * Written by the download receiver. The flag is true while the last state received was
     * downloading, loading or converting.
     */
    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }
    fun isDownloading() = downloading

    /**
     * The activity finds page fragments by this adapter's tags, and an empty tag for page 1 is
     * taken to mean the web page does not exist yet.
     */
    private val fragmentAdapter = MainPagerAdapter(supportFragmentManager)

    /**
     * Holds the latest URL to open. Each share or openUrl call replaces it, and nothing here
     * clears it.
     */
    private var pendingUrl: String? = null

    private lateinit var mDownloadM3u8Receiver: BroadcastReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar_main)

        nav_bottom.setOnNavigationItemSelectedListener(navListener)

        val viewPager = view_pager
        viewPager.adapter = fragmentAdapter

        AppLovinSdk.initializeSdk(this)

        // Share to app
        if (intent.action == Intent.ACTION_SEND
                && intent.type == "text/plain"
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            // Only a plain-text share with a non-null EXTRA_TEXT is accepted, and the whole text
            // is used as the URL.
            pendingUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
            sendPendingUrl()
        }

        // Sent after the pager adapter is attached, so local listeners can react once the activity
        // has set itself up.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent("intent_action_activity_created"))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_file_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item or any other id falls through to the default handling, and the superclass
        // result is returned in every case.
        when (item?.itemId) {
            R.id.action_settings -> startActivity(
                    Intent(this@MainActivity, SettingsActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val viewPager = view_pager
        // Back goes to the current page first. Page 0 moves up in the video list and page 1 lets
        // the web page handle it, and the activity's default back runs only when the page reports
        // it did nothing.
        when (viewPager.currentItem) {
            0 -> {
                val fragment = supportFragmentManager
                        .findFragmentByTag(fragmentAdapter.getFragmentTag(0))
                        as VideoListFragment
                if (!fragment.goUp()) {
                    super.onBackPressed()
                }
            }
            1 -> {
                val fragment = supportFragmentManager
                        .findFragmentByTag(fragmentAdapter.getFragmentTag(1))
                        as WebFragment
                val handled = fragment.handleBackPress()
                if (!handled) {
                    super.onBackPressed()
                }
            }
            else -> super.onBackPressed()
        }
    }

    private fun sendPendingUrl() {
        // With no tag yet, the adapter builds the web page and the URL stays in pendingUrl instead
        // of being passed on.
        if (fragmentAdapter.getFragmentTag(1).isEmpty()) {
            logInfo("send, no frag")
            fragmentAdapter.getItem(1) as WebFragment
        } else {
            logInfo("send, exist frag")
            val fragment = supportFragmentManager
                    .findFragmentByTag(fragmentAdapter.getFragmentTag(1))
                    as WebFragment
            // Both callers set pendingUrl to a non-null value just before this runs, so the !!
            // holds.
            fragment.openUrl(pendingUrl!!)
        }
        // Selecting the web item runs navListener, which shows the toolbar and moves the pager to
        // page 1.
        nav_bottom.selectedItemId = R.id.nav_web
    }

    fun toggleSoftInput(show: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Hiding uses the
            // pager's window token rather than a focused view.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } else {
            imm.hideSoftInputFromWindow(view_pager.windowToken, 0)
        }
    }

    fun openUrl(url: String) {
        pendingUrl = url
        sendPendingUrl()
    }

    fun getPendingUrl() = pendingUrl

    /**
     * Both pages receive the OR of the two flags. Each page is updated only if its fragment
     * already exists under its tag and has the expected type.
     */
    override fun refreshFragments(vipEnabled: Boolean, vipVideoListCourseEnabled: Boolean) {
        // Refresh web showInterstitial
        val webFragment = supportFragmentManager
                .findFragmentByTag(fragmentAdapter.getFragmentTag(1))
        if (webFragment != null && webFragment is WebFragment) {
            webFragment.showInterstitialAd(vipEnabled || vipVideoListCourseEnabled)
        }

        // Refresh markList ads
        val markListFragment = supportFragmentManager
                .findFragmentByTag(fragmentAdapter.getFragmentTag(2))
        if (markListFragment != null && markListFragment is MarkGroupFragment) {
            markListFragment.updateAdVisibility(vipEnabled || vipVideoListCourseEnabled)
        }
    }

    fun registerDownloadReceiver() {
        // This guard ensures that repeated calls register only one receiver.
        if (::mDownloadM3u8Receiver.isInitialized) return
        mDownloadM3u8Receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent or a missing extra becomes "", which matches no branch and leaves
                // the flag unchanged.
                val state = intent?.getStringExtra("extra_download_state") ?: ""
                logInfo("mDownloadM3u8Receiver: $state")
                when (state) {
                    "void" -> {
                        setDownloading(false)
                    }
                    "downloading", "loading", "converting" -> {
                        setDownloading(true)
                    }
                    "complete", "error", "cancel", "error_link" -> {
                        // Each final state clears the flag, empties the temp folder under filesDir
                        // and shows a toast. "error" is the only state that reaches the generic
                        // error message.
                        setDownloading(false)
                        val tempDir = filesDir.absolutePath + "/temp"
                        VideoUtils.deleteFilesInDirectory(File(tempDir))

                        val resId = when (state) {
                            "complete" -> R.string.toast_downloading_completed
                            "cancel" -> R.string.toast_downloading_cancelled
                            "error_link" -> R.string.toast_error_cannot_recognize_m3u8
                            else -> R.string.toast_download_state_error
                        }
                        showLongToast(this@MainActivity, resId)
                    }
                }
            }
        }

        val filter = IntentFilter("intent_action_service_download_state")
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadM3u8Receiver, filter)
    }

    /**
     * Every known item returns true so it shows as selected. The toolbar appears only on the web
     * page, the keyboard is hidden when moving to the other two pages, and pages change without
     * smooth scrolling.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.nav_video_list -> {
                supportActionBar?.hide()
                view_pager.setCurrentItem(0, false)
                toggleSoftInput(false)
                true
            }
            R.id.nav_web -> {
                supportActionBar?.show()
                view_pager.setCurrentItem(1, false)
                true
            }
            R.id.nav_mark_list -> {
                supportActionBar?.hide()
                toggleSoftInput(false)
                view_pager.setCurrentItem(2, false)
                true
            }
            else -> false
        }
    }

    override fun onStop() {
        // Hides the keyboard before stopping, so one forced up by toggleSoftInput does not stay
        // visible.
        toggleSoftInput(false)
        super.onStop()
    }

    override fun onDestroy() {
        // The receiver exists only if registerDownloadReceiver ran, so unregistering is skipped
        // otherwise.
        if (::mDownloadM3u8Receiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadM3u8Receiver)
        }
        super.onDestroy()
    }
}
