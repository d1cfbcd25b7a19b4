/*
 * Provides the three history pages (chart, list and table) to a ViewPager. Each fragment is
 * created on first request and then kept in a field, so later calls for the same position return
 * the same instance. Tab titles come from the history_tabs string array, indexed by position.
 */
package com.landero.medicom.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landero.medicom.MediCom;
import com.landero.medicom.R;
import com.landero.medicom.activities.fragments.HistoryChartFragment;
import com.landero.medicom.activities.fragments.HistoryListFragment;
import com.landero.medicom.activities.fragments.HistoryTableFragment;

public class HistoryFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Start as null and are filled by getItem, one field for each page position.
     */
    Fragment hcf = null;
    Fragment hlf = null;
    Fragment htf = null;

    public HistoryFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the chart, 1 the list and 2 the table; any other position returns null.
        switch (position) {
            case 0:
                if (hcf == null) {
                    hcf = new HistoryChartFragment();
                }
                return hcf;
            case 1:
                if (hlf == null) {
                    hlf = new HistoryListFragment();
                }
                return hlf;
            case 2:
                if (htf == null) {
                    htf = new HistoryTableFragment();
                }
                return htf;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and the length of history_tabs; a shorter array makes
        // getPageTitle throw ArrayIndexOutOfBoundsException.
        return 3;
    }

    // Tab titles for TabLayout.setupWithViewPager, in the same order.
    @Override
    public CharSequence getPageTitle(int position) {
        return MediCom.getApplication().getResources().getStringArray(R.array.history_tabs)[position];
    }


}
