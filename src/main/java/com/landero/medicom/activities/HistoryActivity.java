/*
 * Shows history as a tabbed ViewPager whose pages come from HistoryFragmentAdapter. onCreate
 * resets three static fields, period DAY, part of day ALL and today's date, which any class can
 * read without an instance. Selecting a page calls onResumeFragment on that item, so every item
 * must implement FragmentLifecycle.
 */
package com.landero.medicom.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.adapters.HistoryFragmentAdapter;
import com.landero.medicom.util.DateUtils;

import java.util.Calendar;

public class HistoryActivity extends NavigationActivity
{
    /**
     * Static, so these values outlive the activity instance and are reset to defaults on every
     * onCreate.
     */
    public static DateUtils.Period currentInterval;
    public static DateUtils.PeriodOfDay currentPartOfDay;
    public static Calendar currentDate;
    ViewPager viewPager = null;

    HistoryFragmentAdapter historyFragmentAdapter;

    /**
     * Lets a page refresh when its tab is selected, since selecting an already created page does
     * not recreate it.
     */
    public interface FragmentLifecycle
    {
        public void onResumeFragment();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        currentPartOfDay = DateUtils.PeriodOfDay.ALL;
        currentInterval = DateUtils.Period.DAY;
        currentDate = Calendar.getInstance();
        viewPager = (ViewPager)findViewById(R.id.pager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        historyFragmentAdapter = new HistoryFragmentAdapter(fragmentManager);

        viewPager.setAdapter(historyFragmentAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((FragmentLifecycle)historyFragmentAdapter.getItem(position)).onResumeFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getContentAreaLayoutId()
    {
        return R.layout.activity_history_content;
    }
}
