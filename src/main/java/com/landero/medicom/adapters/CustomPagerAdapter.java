/*
 * Serves the pages of a ViewPager from the constants of Common.CustomPagerEnum. Each position
 * picks the enum constant at that index, which gives the layout to inflate and the string resource
 * for the tab title. Each page view is added to the pager when it is created and removed when it
 * is destroyed.
 */
package com.landero.medicom.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landero.medicom.util.Common;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;

    @Override
    public int getCount() {
        // The page count follows the number of enum constants, so adding a constant adds a page.
        return Common.CustomPagerEnum.values().length;
    }

    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        Common.CustomPagerEnum customPagerEnum = Common.CustomPagerEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false, then added by hand, so the inflated view itself is
        // returned as the page key.
        ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutID(), collection, false);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    // Tab titles for TabLayout.setupWithViewPager.
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(Common.CustomPagerEnum.values()[position].getTitleID());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }
}
