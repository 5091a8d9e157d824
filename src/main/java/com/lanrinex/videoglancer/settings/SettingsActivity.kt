/*
 * Hosts the settings screen: it sets up the toolbar with an Up button, places a SettingsFragment
 * in the content frame under a fixed tag, and answers billing callbacks from BaseActivity. A
 * billing change can reveal the fragment's get-pro entry, and a click on that entry comes back
 * here through showGetProDialog to open the purchase dialog.
 */
package com.lanrinex.videoglancer.settings

import android.os.Bundle
import android.view.MenuItem
import com.lanrinex.videoglancer.R
import com.lanrinex.videoglancer.VideoUtils
import com.lanrinex.videoglancer.billing.BaseActivity
import com.lanrinex.videoglancer.billing.ProDialogFragment
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {
    // Shared by the transaction in onCreate and the lookup in onBillingStateChanged, so both must
    // use this same value.
    private val fragmentTag = "setting_frag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(toolbar_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        fragmentManager.beginTransaction().apply {
            replace(R.id.content_frame, SettingsFragment.create(), fragmentTag)
            commit()
        }
    }

    override fun onBillingStateChanged(pro: Boolean, justAcquiredThePrize: Boolean) {
        if (VideoUtils.isNetworkAvailable(this) && !justAcquiredThePrize) {
            // Requires the fragment added in onCreate to be attached under fragmentTag, because
            // the cast is not nullable.
            val fragment = fragmentManager.findFragmentByTag(fragmentTag) as SettingsFragment
            fragment.showGetProPreference()
        }
    }


    // Reuses a single dialog instance across calls and does nothing for pro users.
    fun showGetProDialog() {
        if (null == proDialog) {
            proDialog = ProDialogFragment()
        }

        if (!isPro()) {
            proDialog.show(supportFragmentManager, "tag_acquire_dialog")
            if (mBillingManager != null && mBillingManager.connectionState > -1) {
                proDialog.setBillingListener(this)
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }


}
