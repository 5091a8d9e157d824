package com.lanrinex.videoglancer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Fixed three-page adapter. getCount(), the switch in getItem and the fragmentTags array length
 * must stay in step.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final String[] fragmentTags = new String[3];

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return VideoListFragment.Companion.newInstance();
            case 1:
                return WebVideoFragment.Companion.newInstance("");
            case 2:
                return MarkGroupFragment.Companion.newInstance();
            default:
                // Positions outside 0..2 get null.
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Each tag is read from the fragment once, the first time its page is created, and
        // cached. getFragmentTag returns "" until then, and an index outside 0..2 throws.
        if (fragmentTags[position] == null) {
            fragmentTags[position] = fragment.getTag();
        }
        return fragment;
    }

    public String getFragmentTag(int position) {
        if (fragmentTags[position] == null) {
            return "";
        } else {
            return fragmentTags[position];
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

}
