/*
 * Runs SettingsActivity, the how-to page and ProDialogFragment under Robolectric against the test
 * BillingClient, whose purchases are set per SkuType through setTestPurchases and emptied after
 * every test. Helpers find a preference row by key in the settings fragment's ListView, click it,
 * drain the main looper and return the Intent the click started. The pro dialog's RecyclerView
 * rows are read back as text and tapped through their buy buttons. RecordingBillingManager is put
 * into the activity's mBillingManager field by reflection, so the subscription flows a tap starts
 * can be compared.
 */
package com.lanrinex.videoglancer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanrinex.videoglancer.billing.BaseActivity;
import com.lanrinex.videoglancer.billing.BillingManager;
import com.lanrinex.videoglancer.billing.ProDialogFragment;
import com.lanrinex.videoglancer.settings.SettingsActivity;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings (with the how-to page) and the pro dialog, on the billing stand-in (unpaid unless a test sets
 * purchases).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both purchase types are emptied so one test's owned items never make a later test's activity
     * start as pro.
     */
    @After
    public void resetBilling() {
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, new ArrayList<Purchase>());
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, new ArrayList<Purchase>());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as fragment transactions
        // has finished before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsActivity start() {
        // setup() takes the activity through create, start and resume; idle then flushes what
        // those steps posted.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ListView prefList(SettingsActivity activity) {
        // The preferences live in a framework fragment tagged setting_frag, so the framework
        // fragment manager is used here, while the pro dialog lives in the support one.
        return activity.getFragmentManager().findFragmentByTag("setting_frag").getView()
                .findViewById(android.R.id.list);
    }

    // The list position of the preference row with the key, or -1 when it is not listed.
    private static int position(SettingsActivity activity, int keyRes) {
        ListView list = prefList(activity);
        // Rows are matched by key, not title. The instanceof check skips list items that are not a
        // Preference.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && activity.getString(keyRes).equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static Preference row(SettingsActivity activity, int keyRes) {
        int i = position(activity, keyRes);
        // Returns null for a key that is not listed, so tests can assert an entry is hidden.
        return i < 0 ? null : (Preference) prefList(activity).getAdapter().getItem(i);
    }

    private static Intent click(SettingsActivity activity, int keyRes) {
        int i = position(activity, keyRes);
        // Clicking at the row's position makes the list treat it as a tap on that preference; idle
        // lets its handler run before the started Intent is read.
        prefList(activity).performItemClick(null, i, i);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void stepSummariesFollowChangesAndDownloadSettingsAreKept() {
        SettingsActivity activity = start();
        assertEquals("0.1x per step", row(activity, R.string.pref_key_change_speed_single_finger).getSummary());
        assertEquals("0.3x per step", row(activity, R.string.pref_key_change_speed_double_finger).getSummary());
        assertEquals("5 seconds per step", row(activity, R.string.pref_key_forward_rewind_single_finger).getSummary());
        assertEquals("10 seconds per step", row(activity, R.string.pref_key_forward_rewind_double_finger).getSummary());

        // What a step preference writes when the user moves it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(R.string.pref_key_change_speed_double_finger), 15)
                .putInt(activity.getString(R.string.pref_key_forward_rewind_single_finger), 20)
                .commit();
        // Speed steps are stored in tenths: the 15 written above shows as 1.5x, and AppPrefs
        // returns 1.5f. The seek step 20 is shown unscaled as 20 seconds. Both summaries follow
        // the stored values without restarting the activity.
        assertEquals("1.5x per step", row(activity, R.string.pref_key_change_speed_double_finger).getSummary());
        assertEquals("20 seconds per step", row(activity, R.string.pref_key_forward_rewind_single_finger).getSummary());
        assertEquals(1.5f, AppPrefs.Companion.getDoubleFingerSpeed(activity), 0.001f);

        // Wi-Fi only starts on, and clicking its row flips the stored value.
        assertTrue(AppPrefs.isWifiOnly(activity));
        click(activity, R.string.pref_key_wifi_only);
        assertFalse(AppPrefs.isWifiOnly(activity));

        // The save directory defaults to a path ending in /Download, and its row's summary is the
        // path itself.
        assertTrue(AppPrefs.getSaveDirectory(activity).endsWith("/Download"));
        assertEquals(AppPrefs.getSaveDirectory(activity), row(activity, R.string.pref_key_save_directory).getSummary());
        click(activity, R.string.pref_key_save_directory);
        // The chooser is looked up under the empty tag, the tag it is shown with here.
        DirectoryChooserFragment chooser =
                (DirectoryChooserFragment) activity.getFragmentManager().findFragmentByTag("");
        assertTrue(chooser.getDialog().isShowing());
        // Calls the chooser's listener directly, as picking a folder would. The path must then be
        // stored, shown as the summary, and the dialog removed.
        chooser.getDirectoryChooserListener().onSelectDirectory("/sdcard/Movies/Saved");
        idle();
        assertEquals("/sdcard/Movies/Saved", AppPrefs.getSaveDirectory(activity));
        assertEquals("/sdcard/Movies/Saved", row(activity, R.string.pref_key_save_directory).getSummary());
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void directoryChooserLeftOpenAcrossARotationSavesAndCloses() {
        // The controller is kept so the same activity can be recreated, as a rotation does.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        click(controller.get(), R.string.pref_key_save_directory);
        // recreate destroys the activity and builds a new one from its saved state. The chooser
        // comes back in the new activity, and selecting a folder there must still save the path
        // and dismiss the dialog.
        SettingsActivity rotated = controller.recreate().get();
        idle();
        DirectoryChooserFragment chooser =
                (DirectoryChooserFragment) rotated.getFragmentManager().findFragmentByTag("");
        chooser.getDirectoryChooserListener().onSelectDirectory("/sdcard/Movies/Kept");
        idle();
        assertEquals("/sdcard/Movies/Kept", AppPrefs.getSaveDirectory(rotated));
        assertNull(rotated.getFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void aboutEntriesStartTheirIntents() {
        SettingsActivity activity = start();
        // Each about entry starts an Intent. The review entry uses a view action on the app's
        // store page.
        Intent review = click(activity, R.string.pref_key_review);
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.videoglancer", review.getDataString());

        Intent howTo = click(activity, R.string.pref_key_how_to_use);
        assertEquals(HowToUseActivity.class.getName(), howTo.getComponent().getClassName());
        // The how-to page is started from the exact Intent the click produced.
        HowToUseActivity page = Robolectric.buildActivity(HowToUseActivity.class, howTo).setup().get();
        // content view > ScrollView > the title and the text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup texts = (ViewGroup) scroll.getChildAt(0);
        // The title and body are the first two children of the ScrollView's child, so a change to
        // that layout breaks these lookups.
        assertEquals("How to use", ((TextView) texts.getChildAt(0)).getText().toString());
        assertTrue(((TextView) texts.getChildAt(1)).getText().toString()
                .startsWith("Videos lists the folders on this device that hold videos"));

        // Mail goes through a chooser wrapping an ACTION_SENDTO mailto Intent, with the support
        // address as the single EXTRA_EMAIL entry.
        Intent chooser = click(activity, R.string.pref_key_contact_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals("https://twitter.com/example_dev",
                click(activity, R.string.pref_key_contact_twitter).getDataString());
        // The contact link depends on the default locale: Traditional Chinese gets a separate
        // account. The default is restored in finally so later tests keep their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        try {
            assertEquals("https://twitter.com/example_dev_zh",
                    click(activity, R.string.pref_key_contact_twitter).getDataString());
        } finally {
            Locale.setDefault(locale);
        }

        Intent plus = click(activity, R.string.pref_key_contact_google_plus);
        assertEquals(Intent.ACTION_VIEW, plus.getAction());
        assertTrue(plus.getDataString().startsWith("https://plus.google.com/"));
    }

    @Test
    public void getProEntryAppearsOnBillingStateOnlyWhileOnline() {
        // The application's ConnectivityManager is driven through its shadow; the original network
        // info is kept to restore it.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the Get Pro entry is left out of the list entirely, so row
        // returns null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(row(start(), R.string.pref_key_get_pro));

        // Restoring the network and starting a new activity makes the entry appear, titled Get
        // Pro.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals("Get Pro", row(start(), R.string.pref_key_get_pro).getTitle());
    }

    /** Records the purchase flows the dialog starts, then lets the stand-in answer them. */
    static class RecordingBillingManager extends BillingManager {
        /**
         * Each flow is recorded as "sku oldSkus type", e.g. "pro null inapp" when nothing is being
         * replaced.
         */
        final List<String> flows = new ArrayList<>();

        RecordingBillingManager(BaseActivity activity) {
            super(activity, activity);
        }

        @Override
        public void startSubscriptionChange(String skuId, ArrayList<String> oldSkus, String skuType) {
            // Recorded before calling super, so the attempt is logged whatever the flow does next;
            // oldSkus prints as null or as a list such as [yearly_pro].
            flows.add(skuId + " " + oldSkus + " " + skuType);
            super.startSubscriptionChange(skuId, oldSkus, skuType);
        }
    }

    private static RecordingBillingManager recordFlows(SettingsActivity activity) {
        RecordingBillingManager manager = new RecordingBillingManager(activity);
        // Replaces the private field by reflection, so the name must match the activity's field;
        // idle lets work posted by the new manager run first.
        ReflectionHelpers.setField(activity, "mBillingManager", manager);
        idle();
        return manager;
    }

    private static DialogFragment showDialog(SettingsActivity activity) {
        // Built and shown directly rather than from Settings, because an owner never gets the
        // dialog from there; the activity is set as billing listener before show.
        ProDialogFragment dialog = new ProDialogFragment();
        dialog.setBillingListener(activity);
        dialog.show(activity.getSupportFragmentManager(), "pro");
        idle();
        return dialog;
    }

    // Each row as "name | price | button" (the header: its name only).
    private static List<String> rows(DialogFragment dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.rv_sku);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            TextView price = list.getChildAt(i).findViewById(R.id.tv_price);
            TextView buy = list.getChildAt(i).findViewById(R.id.btn_buy);
            // The header row has no price view, so only its name is kept, e.g. "Get Pro". Product
            // rows read like "Pro | $4.99 | Buy".
            rows.add(price == null ? name.getText().toString()
                    : name.getText() + " | " + price.getText() + " | " + buy.getText());
        }
        return rows;
    }

    private static void buy(DialogFragment dialog, int position) {
        RecyclerView list = dialog.getView().findViewById(R.id.rv_sku);
        // Position indexes the RecyclerView's current children, so 1 is the first product under
        // the header.
        list.getChildAt(position).findViewById(R.id.btn_buy).performClick();
        idle();
    }

    @Test
    public void getProListsProductsAndBuyingStaysUnpaid() throws Exception {
        SettingsActivity activity = start();
        RecordingBillingManager billing = recordFlows(activity);
        // Clicking Get Pro adds the dialog to the support fragment manager under
        // tag_acquire_dialog.
        click(activity, R.string.pref_key_get_pro);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_acquire_dialog");
        List<String> rows = rows(dialog);
        // One header plus three products: the one-time Pro, then the yearly and quarterly
        // subscriptions. Prices are matched by pattern because they come from billing.
        assertEquals(4, rows.size());
        assertEquals("Get Pro", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).matches("Pro \\| \\$\\d+\\.99 \\| Buy"));
        assertTrue(rows.get(2), rows.get(2).matches("Yearly Pro \\| \\$\\d+\\.99 \\| Buy"));
        assertTrue(rows.get(3), rows.get(3).matches("Quarterly Pro \\| \\$\\d+\\.99 \\| Buy"));

        // Buying the one-time item starts an inapp flow, and buying quarterly starts a subs flow,
        // both with null oldSkus since nothing is owned. No purchase comes back, so the user stays
        // unpaid and the button still reads Buy.
        buy(dialog, 1);
        buy(dialog, 3);
        assertEquals(List.of("pro null inapp", "quarterly_pro null subs"), billing.flows);
        assertFalse(activity.isPro());
        assertTrue(rows(dialog).get(1).endsWith("| Buy"));

        // Billing answers again; a tap before the rows are laid out anew has no row to buy.
        activity.onPurchasesUpdated(new ArrayList<Purchase>(), false);
        buy(dialog, 1);
        // Still two flows: the tap after the update started none.
        assertEquals(2, billing.flows.size());
    }

    @Test
    public void ownersGetToastOrSubscriptionChange() throws Exception {
        // Owning the inapp pro item makes the next started activity a pro user.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, List.of(new Purchase("pro")));
        SettingsActivity owner = start();
        // A pro user is not offered the dialog from Settings.
        owner.showGetProDialog();
        idle();
        assertNull(owner.getSupportFragmentManager().findFragmentByTag("tag_acquire_dialog"));

        RecordingBillingManager billing = recordFlows(owner);
        DialogFragment dialog = showDialog(owner);
        // An owned product shows Owned instead of Buy. Tapping it toasts and starts no flow.
        assertTrue(rows(dialog).get(1).endsWith("| Owned"));
        buy(dialog, 1);
        assertEquals("You already own this", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), billing.flows);

        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, new ArrayList<Purchase>());
        // With only the yearly subscription owned, the one-time product is still Buy, the yearly
        // row is Owned, and the other subscription offers Change.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, List.of(new Purchase("yearly_pro")));
        SettingsActivity subscriber = start();
        billing = recordFlows(subscriber);
        dialog = showDialog(subscriber);
        List<String> rows = rows(dialog);
        assertTrue(rows.get(1).endsWith("| Buy"));
        assertTrue(rows.get(2).endsWith("| Owned"));
        assertTrue(rows.get(3).endsWith("| Change"));
        // Change passes the owned item as oldSkus, so the flow replaces yearly_pro with
        // quarterly_pro.
        buy(dialog, 3);
        assertEquals(List.of("quarterly_pro [yearly_pro] subs"), billing.flows);
    }
}
