package com.syneria.application.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syneria.application.base.BasePager;

import java.util.ArrayList;

/**
 * Shows each pager's mRootView as one page of the main ViewPager.
 */
public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<BasePager> list;

    public MyPagerAdapter(ArrayList<BasePager> list) {
        this.list = list;
        // Each pager loads its data once, here: MainActivity builds the adapter in onCreate, so
        // this runs before the device-list event that onResume posts. The ViewPager itself only
        // makes its pages at layout, after that event.
        for (BasePager pager : list) {
            pager.initData();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = list.get(position).mRootView;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
