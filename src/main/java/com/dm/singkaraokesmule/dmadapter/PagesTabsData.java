/*
 * Pager adapter that serves each position straight from a fragment list, so tab i is list element
 * i and the tab count is the list size.
 */
package com.dm.singkaraokesmule.dmadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager over the given tab fragments, in list order.
 */
public class PagesTabsData extends FragmentPagerAdapter {

    private final ArrayList<Fragment> listFragment;

    public PagesTabsData(FragmentManager fm, ArrayList<Fragment> listFragment) {
        super(fm);
        // Stored, not copied, so later edits to the caller's list change what the pager serves.
        this.listFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }
}
