/*
 * Starts the local VideoInfoServer on a free port and publishes its address in the
 * videoinfo.base_url system property. It then builds the package's launcher activity to resumed
 * under Robolectric and prints every visible, non-empty text on its window, followed by the bottom
 * navigation's selected page. The server is started and the property set before the activity is
 * built, so the address holds the real port; the server is stopped at the end.
 */
package com.lanrinex.videoglancer;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videoinfo.VideoInfoServer;

/**
 * The start, not a test: runs the app in Robolectric, its host here. It starts the video-info
 * stand-in on loopback, points the app at it, launches the manifest's launcher activity to resumed
 * and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; getPort then reports the one taken.
        VideoInfoServer server = new VideoInfoServer(0);
        server.start();
        System.setProperty("videoinfo.base_url", "http://127.0.0.1:" + server.getPort() + "/");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launch intent, not a fixed name, so the run follows
        // whichever activity is declared as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();

        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView(), "  ");
        BottomNavigationView nav = activity.findViewById(R.id.nav_bottom);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Relies on the launcher layout having nav_bottom and view_pager. Pager pages count from
        // 0, so the first page prints as page 0.
        System.out.println("Selected page: " + nav.getMenu().findItem(nav.getSelectedItemId()).getTitle()
                + " (page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + ")");
        server.stop();
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text the user
        // cannot see is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Children reuse the same indent, so the output is one flat list in tree order rather than
        // a nested outline.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
