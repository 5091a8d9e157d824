/*
 * Builds the settings list from the prefs XML resource and keeps its summaries in step with stored
 * values. onCreate hides the get-pro entry, fills summaries for the two speed and two
 * forward/rewind gesture settings from the default shared preferences, attaches one shared click
 * listener to the action entries and prepares a directory chooser. While the fragment is started,
 * it listens for preference changes and rewrites the matching summary. The chooser reports back
 * through onSelectDirectory or onCancelChooser, which dismiss it, and a selection is also stored.
 * The hosting SettingsActivity calls showGetProPreference to bring back the hidden entry and
 * handles that entry's click.
 */
package com.lanrinex.videoglancer.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.content.SharedPreferences
import com.lanrinex.videoglancer.AppPrefs
import com.lanrinex.videoglancer.HowToUseActivity
import com.lanrinex.videoglancer.R
import com.lanrinex.videoglancer.util.getIntegerRes
import net.rdrei.android.dirchooser.DirectoryChooserConfig
import net.rdrei.android.dirchooser.DirectoryChooserFragment
import java.util.Locale

class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener,
        DirectoryChooserFragment.OnFragmentInteractionListener {
    /**
     * Parent of the get-pro entry, kept so the entry can be removed in onCreate and added back by
     * showGetProPreference.
     */
    private lateinit var mCategoryGetPro: PreferenceCategory
    /**
     * Held while detached from the screen so the same Preference object can be re-added later.
     */
    private lateinit var mPrefGetPro: Preference
    private lateinit var mPrefReview: Preference
    private lateinit var mPrefHowToUse: Preference
    private lateinit var mPrefContactEmail: Preference
    private lateinit var mPrefContactTwitter: Preference
    private lateinit var mPrefContactGooglePlus: Preference
    private lateinit var mPrefSaveDirectory: Preference

    /**
     * Set in onCreate, either to a restored chooser or to a new one, and cleared in onDestroy, so
     * every use goes through a null-safe call.
     */
    private var directoryChooser: DirectoryChooserFragment? = null


    companion object {
        /**
         * Takes no arguments, so every instance starts the same and all state is built in
         * onCreate.
         */
        fun create(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.prefs)

        // The get-pro entry starts hidden: it is taken out of its category here and reappears only
        // through showGetProPreference.
        mCategoryGetPro =
                findPreference(getString(R.string.pref_category_key_get_pro)) as PreferenceCategory
        mPrefGetPro = findPreference(getString(R.string.pref_key_get_pro))
        mCategoryGetPro.removePreference(mPrefGetPro)

        val prefChangeSpeedSingleFinger = findPreference(getString(R.string.pref_key_change_speed_single_finger))
        val prefChangeSpeedDoubleFinger = findPreference(getString(R.string.pref_key_change_speed_double_finger))
        val prefForwardRewindSingleFinger = findPreference(getString(R.string.pref_key_forward_rewind_single_finger))
        val prefForwardRewindDoubleFinger = findPreference(getString(R.string.pref_key_forward_rewind_double_finger))

        // Speeds are stored as integers in tenths and shown divided by 10, so a stored 15 becomes
        // "1.5". A missing key falls back to the integer resource default.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        prefChangeSpeedSingleFinger.summary = getString(R.string.pref_speed_summary, (sharedPref.getInt(
                getString(R.string.pref_key_change_speed_single_finger),
                getIntegerRes(this, R.integer.pref_change_speed_single_finger)).toFloat() / 10).toString())
        prefChangeSpeedDoubleFinger.summary = getString(R.string.pref_speed_summary, (sharedPref.getInt(
                getString(R.string.pref_key_change_speed_double_finger),
                getIntegerRes(this, R.integer.pref_change_speed_double_finger)).toFloat() / 10).toString())
        // Forward/rewind values are shown as the stored integer unchanged, so a stored 10 stays
        // "10".
        prefForwardRewindSingleFinger.summary = getString(R.string.pref_forward_rewind_summary, sharedPref.getInt(
                getString(R.string.pref_key_forward_rewind_single_finger),
                getIntegerRes(this, R.integer.pref_forward_rewind_single_finger)).toString())
        prefForwardRewindDoubleFinger.summary = getString(R.string.pref_forward_rewind_summary, sharedPref.getInt(
                getString(R.string.pref_key_forward_rewind_double_finger),
                getIntegerRes(this, R.integer.pref_forward_rewind_double_finger)).toString())

        mPrefReview = findPreference(getString(R.string.pref_key_review))
        mPrefHowToUse = findPreference(getString(R.string.pref_key_how_to_use))
        mPrefSaveDirectory = findPreference(getString(R.string.pref_key_save_directory))
        mPrefContactEmail = findPreference(getString(R.string.pref_key_contact_email))
        mPrefContactTwitter = findPreference(getString(R.string.pref_key_contact_twitter))
        mPrefContactGooglePlus = findPreference(getString(R.string.pref_key_contact_google_plus))


        // mPrefGetPro gets the listener even while detached, so its click works as soon as
        // showGetProPreference re-adds it.
        setClickListeners(mPrefGetPro, mPrefReview, mPrefHowToUse, mPrefSaveDirectory,
                mPrefContactEmail, mPrefContactTwitter, mPrefContactGooglePlus)

        // The summary is read from AppPrefs here, and onSelectDirectory updates both together so
        // they stay in agreement.
        mPrefSaveDirectory.summary = AppPrefs.getSaveDirectory(activity)

        // This fragment implements the chooser's listener and is set as its target, so
        // onSelectDirectory and onCancelChooser receive the result. A chooser left open across a
        // rotation is restored under its tag; that one is kept and told to report here, so it is
        // the one dismissed.
        val config = DirectoryChooserConfig.builder()
                .newDirectoryName("NewFolder")
                .build()
        directoryChooser = (fragmentManager.findFragmentByTag("") as? DirectoryChooserFragment)
                ?.apply { setDirectoryChooserListener(this@SettingsFragment) }
                ?: DirectoryChooserFragment.newInstance(config)
        directoryChooser?.setTargetFragment(this@SettingsFragment, 0)
    }

    /**
     * One listener compares the clicked key with each key string resource in turn. Returning true
     * marks the click as handled. A key that matches nothing returns false, which leaves the
     * default preference handling in place.
     */
    private fun setClickListeners(vararg preferences: Preference) {

        val onClickListener = Preference.OnPreferenceClickListener { preference ->
            when {
                preference.key == getString(R.string.pref_key_get_pro) -> {
                    (activity as SettingsActivity).showGetProDialog()
                    return@OnPreferenceClickListener true
                }
                preference.key == getString(R.string.pref_key_review) -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoglancer")
                    startActivity(intent)
                    return@OnPreferenceClickListener true
                }
                preference.key == getString(R.string.pref_key_how_to_use) -> {
                    startActivity(Intent(activity, HowToUseActivity::class.java))
                    return@OnPreferenceClickListener true
                }
                preference.key == getString(R.string.pref_key_save_directory) -> {
                    // Shows the instance kept in directoryChooser under the same tag that onCreate
                    // looks up, so a chooser still open after recreation is found again.
                    directoryChooser?.show(fragmentManager, "")
                    return@OnPreferenceClickListener true
                }
                preference.key == getString(R.string.pref_key_contact_email) -> {
                    // ACTION_SENDTO with a mailto URI limits the matches to mail apps. The address
                    // and subject come from string resources, and the system chooser lets the user
                    // pick the app.
                    val contactEmailIntent = Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "", null))
                            .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_email_address)))
                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_title))
                    startActivity(Intent.createChooser(contactEmailIntent, getString(R.string.intent_title_send_email)))
                    return@OnPreferenceClickListener true
                }
                preference.key == getString(R.string.pref_key_contact_twitter) -> {
                    val contactTwitterIntent = Intent(Intent.ACTION_VIEW)
                    // The language is read from Locale.getDefault() at click time, so a locale
                    // change applies from the next click on. For example, "zh" matches the check
                    // below and "en" does not.
                    val language = Locale.getDefault().language
                    // Chinese locales get a separate account
                    if (language.startsWith("zh")) {
                        contactTwitterIntent.data = Uri.parse("https://twitter.com/example_dev_zh")
                    } else {
                        contactTwitterIntent.data = Uri.parse("https://twitter.com/example_dev")
                    }
                    startActivity(contactTwitterIntent)
                    return@OnPreferenceClickListener true
                }


                preference.key == getString(R.string.pref_key_contact_google_plus) -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://plus.google.com/u/0/000000000000000000000")
                    startActivity(intent)
                    return@OnPreferenceClickListener true
                }
                else -> return@OnPreferenceClickListener false

            }
        }
        preferences.forEach { it.onPreferenceClickListener = onClickListener }
    }


    /**
     * Receives changes only while registered, from onStart to onStop. Speed keys get the same
     * tenths formatting as in onCreate, forward/rewind keys get the plain integer, and any other
     * key is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences?, key: String?) {
        val editor = sharedPref?.edit()
        sharedPref?.let {
            // A null SharedPreferences skips the whole body, and a non-null one always yields an
            // editor, which is why editor can be forced with !! inside this block.
            if (key == getString(R.string.pref_key_change_speed_single_finger) ||
                    key == getString(R.string.pref_key_change_speed_double_finger)) {
                editor!!.putInt(key, sharedPref.getInt(key, 0)).apply()
                val preference = findPreference(key)
                preference.summary = getString(R.string.pref_speed_summary, ((sharedPref.getInt(key,
                        getIntegerRes(this, R.integer.pref_change_speed_single_finger)).toFloat()) / 10).toString())
            } else if (key == getString(R.string.pref_key_forward_rewind_single_finger) ||
                    key == getString(R.string.pref_key_forward_rewind_double_finger)) {
                editor!!.putInt(key, sharedPref.getInt(key, 0)).apply()
                val preference = findPreference(key)
                preference.summary = getString(R.string.pref_forward_rewind_summary, (sharedPref.getInt(key,
                        getIntegerRes(this, R.integer.pref_forward_rewind_double_finger))).toString())
            }
        }
    }

    // Puts back the "get pro" entry removed in onCreate
    fun showGetProPreference() {
        mCategoryGetPro.addPreference(mPrefGetPro)
    }

    /**
     * Saves the chosen path and shows it as the summary, so the screen matches AppPrefs without
     * reloading.
     */
    override fun onSelectDirectory(path: String) {
        directoryChooser?.dismiss()
        mPrefSaveDirectory.summary = path
        AppPrefs.setSaveDirectory(activity, path)
    }

    /**
     * Cancelling only closes the chooser; the stored directory and its summary stay unchanged.
     */
    override fun onCancelChooser() {
        directoryChooser?.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means summaries update only while the
        // fragment is started, and no callbacks reach a stopped fragment.
        PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this)
    }


    override fun onStop() {
        // Unregisters before super.onStop, mirroring the registration made after super.onStart.
        PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Drops the chooser reference so the destroyed fragment no longer holds the dialog; the
        // next onCreate finds or builds one again.
        directoryChooser = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
