/*
 * Shows the info pages in a ViewPager inside the navigation base layout, with a TabLayout bound to
 * it.
 */
package com.landero.medicom.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.adapters.CustomPagerAdapter;

public class InfoActivity extends NavigationActivity
{

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this);
        viewPager.setAdapter(customPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Builds the tabs from the adapter's pages and keeps tab selection and the swiped page in
        // sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getContentAreaLayoutId() {
        return R.layout.activity_info_content;
    }
}
