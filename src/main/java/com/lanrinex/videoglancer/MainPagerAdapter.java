package com.lanrinex.videoglancer;

import android.view.ViewGroup;

/**
 * Fixed three-page adapter. The count from b(), the switch in a(int) and the titles array length
 * must stay in step.
 */
public class MainPagerAdapter extends android.support.v4.a.r {

    private final String[] titles = new String[3];

    public MainPagerAdapter(android.support.v4.a.n fm) {
        super(fm);
    }

    @Override
    public android.support.v4.a.i a(int position) {
        switch (position) {
            case 0:
                return VideoListFragment.Companion.newInstance();
            case 1:
                return WebVideoFragment.COMPANION.newInstance("");
            case 2:
                return MarkGroupFragment.Companion.newInstance();
            default:
                // Positions outside 0..2 get null.
                return null;
        }
    }

    @Override
    public Object a(ViewGroup container, int position) {
        String title;
        android.support.v4.a.i fragment = (android.support.v4.a.i) super.a(container, position);
        // Each title is read from the fragment once, the first time its page is created, and
        // cached. getPageTitle returns "" until then, and an index outside 0..2 throws.
        if (titles[position] == null) {
            title = fragment.k();
            titles[position] = title;
        }
        return fragment;
    }

    public String getPageTitle(int position) {
        if (titles[position] == null) {
            return "";
        } else {
            return titles[position];
        }
    }

    @Override
    public int b() {
        return 3;
    }

}
