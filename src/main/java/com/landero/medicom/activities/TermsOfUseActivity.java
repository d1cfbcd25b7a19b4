/*
 * Shows the terms of use as swipeable pages from CustomTermsAdapter in a ViewPager, with a
 * TabLayout linked to the pager so tabs and pages stay in step.
 */
package com.landero.medicom.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.adapters.CustomTermsAdapter;

public class TermsOfUseActivity extends NavigationActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Views are looked up after super.onCreate, which expects the base class to have set the
        // layout returned below.
        viewPager = (ViewPager) findViewById(R.id.viewPagerTerms);
        CustomTermsAdapter customAdapter = new CustomTermsAdapter(this);
        viewPager.setAdapter(customAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabLayoutTerms);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getContentAreaLayoutId() {

        return R.layout.activity_terms_of_use;
    }
}
