package com.solbenex.gaze.ui.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solbenex.gaze.ui.misc.SettingTabTypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter with one page per settings category. Pages follow the order of the map, and each
 * page is titled with its category's display name.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /** Categories, in page order */
    private List<SettingTabTypes> tabTypes = new ArrayList<>();

    /** Fragments, in page order */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * @param fm Fragment manager of the hosting activity
     * @param mapFragment The fragment of each settings category
     */
    public ViewPagerAdapter(FragmentManager fm, EnumMap<SettingTabTypes, Fragment> mapFragment) {
        super(fm);
        for (Map.Entry<SettingTabTypes, Fragment> entry : mapFragment.entrySet()) {
            tabTypes.add(entry.getKey());
            fragments.add(entry.getValue());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The title is the category's display name, e.g. "Camera".
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTypes.get(position).toString();
    }
}
