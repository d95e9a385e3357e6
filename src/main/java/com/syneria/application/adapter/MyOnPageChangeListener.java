/*
 * Keeps the main screen's tab highlight and the drag layout's drag permission in step with the
 * selected pager page.
 */
package com.syneria.application.adapter;

import android.support.v4.view.ViewPager;

import com.syneria.application.activity.device.MainActivity;
import com.syneria.application.ui.DragLayout;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private MainActivity activity;
    private DragLayout dl;

    public MyOnPageChangeListener(MainActivity activity, DragLayout dl) {
        this.activity = activity;
        this.dl = dl;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 calls setTabColor(true) and allows dragging, and page 1 calls setTabColor(false)
        // and locks it. Any other index changes nothing, so only the first two pages are handled.
        if (position == 0) {
            activity.setTabColor(true);
            dl.setDrag(true);
        } else if (position == 1) {
            activity.setTabColor(false);
            dl.setDrag(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
