/*
 * Hosts a two-tab screen, UPCOMING and HISTORY, whose pages come from ReminderPager on a
 * ViewPager; tab taps and swipes are wired both ways so the tab strip and the current page stay in
 * step.
 */
package com.devs.todotaskreminder.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.adapter.ReminderPager;

public class FragReminders extends Fragment {

    private static final String TAG = FragReminders.class.getSimpleName();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reminders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = new Bundle();
        // An empty Bundle is handed on to the pager.
        setViewPager(view, bundle);

    }

    private void setViewPager(View view, Bundle bundle) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("UPCOMING"));
        tabLayout.addTab(tabLayout.newTab().setText("HISTORY"));
        final ViewPager viewPager = view.findViewById(R.id.view_pager);
        ReminderPager reminderPager =
                new ReminderPager(getChildFragmentManager(), tabLayout.getTabCount(), bundle);
        viewPager.setAdapter(reminderPager);
        // Swipes move the selected tab, and the listener below makes tab taps move the page, which
        // completes the two-way link.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
