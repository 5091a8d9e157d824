package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.maps.MapsKtKt;

/**
 * The rules the video list and the settings rest on: name order, preference defaults, and map
 * copies.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fileNamesSortByNameIgnoringCaseAndFolder() {
        List<File> files = new ArrayList<>(Arrays.asList(new File("/x/b.mp4"), new File("/y/Camera"),
                new File("/a/c.MP4"), new File("/z/apple")));
        Collections.sort(files, FileNameComparator.INSTANCE);
        assertEquals(Arrays.asList("apple", "b.mp4", "c.MP4", "Camera"), names(files));
        assertEquals(0, FileNameComparator.INSTANCE.compare(new File("/p/Movies"), new File("/q/movies")));
    }

    @Test
    public void prefsDefaultsBeforeAnySetMatchTheSettingsDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.Companion prefs = AppPrefs.Companion;
        assertEquals(context.getResources().getInteger(R.integer.pref_change_speed_single_finger) / 10f,
                prefs.getSingleFingerSpeed(context), 0f);
        assertEquals(context.getResources().getInteger(R.integer.pref_change_speed_double_finger) / 10f,
                prefs.getDoubleFingerSpeed(context), 0f);
        assertEquals(context.getResources().getInteger(R.integer.pref_forward_rewind_single_finger),
                prefs.getSingleFingerSeek(context));
        assertEquals(context.getResources().getInteger(R.integer.pref_forward_rewind_double_finger),
                prefs.getDoubleFingerSeek(context));
        assertTrue(prefs.isWifiOnly(context));
        assertTrue(prefs.getSaveDirectory(context).endsWith("/" + Environment.DIRECTORY_DOWNLOADS));
        assertTrue(prefs.isFirstOpen());
        assertEquals(0, prefs.getDownloadCount());
        assertTrue(prefs.consumeFirstLoadFfmpeg());
        assertFalse(prefs.consumeFirstLoadFfmpeg());

        // Speed steps are stored in tenths by the settings screen
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_key_change_speed_single_finger), 15).commit();
        assertEquals(1.5f, prefs.getSingleFingerSpeed(context), 0f);
    }

    @Test
    public void toMapCopiesZeroOneOrManyEntriesInOrder() {
        assertTrue(MapsKtKt.toMap(new HashMap<String, Integer>()).isEmpty());

        Map<String, Integer> one = new HashMap<>();
        one.put("a", 1);
        Map<String, Integer> oneCopy = MapsKtKt.toMap(one);
        one.put("a", 2);
        assertEquals(Collections.singletonMap("a", 1), oneCopy);

        Map<String, Integer> many = new LinkedHashMap<>();
        many.put("c", 3);
        many.put("a", 1);
        many.put("b", 2);
        Map<String, Integer> manyCopy = MapsKtKt.toMap(many);
        many.remove("a");
        assertEquals(Arrays.asList("c", "a", "b"), new ArrayList<>(manyCopy.keySet()));
        assertEquals(Arrays.asList(3, 1, 2), new ArrayList<>(manyCopy.values()));
    }
}
