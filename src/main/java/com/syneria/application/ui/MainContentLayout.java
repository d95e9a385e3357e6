package com.syneria.application.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * While the DragLayout page is not closed, this layout takes every touch so its children get
 * none. A finger lift then closes the page.
 */
public class MainContentLayout extends LinearLayout {

    public MainContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainContentLayout(Context context) {
        super(context);
    }

    private DragLayout mDragLayout;

    public void setDragLayout(DragLayout layout) {
        this.mDragLayout = layout;
    }

    /**
     * setDragLayout must be called before the first touch, because mDragLayout is used without a
     * null check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 判读是否拦截事件，拖动页面打开时，拦截
        if (mDragLayout.getStatus() == DragLayout.Status.Close) {
            return super.onInterceptTouchEvent(ev); // 不拦截，传递给子view
        } else {
            return true; // 拦截事件
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //返回true 表示自己要消费, false 表示给父类消费
        if (mDragLayout.getStatus() == DragLayout.Status.Close) {
            return super.onTouchEvent(event);
        } else {
            // Down and move events are consumed with no action. Only the lift closes the page, so
            // a tap or the end of a drag both close it.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                mDragLayout.close();// 关闭页面
            }
            return true; // 拦截事件
        }
    }

}
