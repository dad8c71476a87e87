/*
 * Supplies the reminder pager's pages: position 0 builds a new FragUpcoming and position 1 a new
 * FragHistory, each time the pager asks. The page count is the tab count passed in. A count above
 * two would make getItem return null for the extra positions.
 */
package com.devs.todotaskreminder.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.devs.todotaskreminder.fragments.FragHistory;
import com.devs.todotaskreminder.fragments.FragUpcoming;

public class ReminderPager extends FragmentStatePagerAdapter {

    /**
     * Returned by getCount, so it sets how many positions getItem is asked for.
     */
    private int tabCount;
    private Bundle bundle;

//    provides the fragment pages to viewpager

    public ReminderPager(FragmentManager fm, int tabCount, Bundle bundle) {
        super(fm);
        this.tabCount = tabCount;
        this.bundle = bundle;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new FragUpcoming();
                break;
            case 1:
                fragment = new FragHistory();
                break;
        }

        return fragment;
    }
}
