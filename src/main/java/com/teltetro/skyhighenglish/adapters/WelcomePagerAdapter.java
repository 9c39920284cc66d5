/*
 * Pages through a fixed array of views that are already built, in a ViewPager. instantiateItem
 * adds the view for a position to the container and returns that same view as the page key.
 * destroyItem removes it again, and isViewFromObject matches by identity.
 */
package com.teltetro.skyhighenglish.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class WelcomePagerAdapter extends PagerAdapter {

    private final View[] layouts;

    public WelcomePagerAdapter(View[] layouts) {
        this.layouts = layouts;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // init the layouts
        container.addView(layouts[position]);
        // Returning the view itself as the key is what lets isViewFromObject compare with ==.
        return layouts[position];
    }

    @Override
    public int getCount() {
        // The page count is fixed by the array passed in at construction.
        return layouts.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // remove page on pager position changed
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
