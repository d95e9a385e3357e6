/*
 * Lets an attached DragLayout take over touches: while that layout is not closed, this layout
 * captures the gesture and closes it on finger lift.
 */
package com.syneria.application.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Same touch handling as MainContentLayout. With no drag layout set, it behaves as a plain
 * LinearLayout.
 */
public class MyLinearLayout extends LinearLayout {
    /**
     * Stays null until setDragLayout is called, and every touch check below skips the DragLayout
     * logic while it is null.
     */
    private DragLayout draglayout;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 拖动页面未关闭时拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (draglayout != null) {
            if (draglayout.getStatus() != DragLayout.Status.Close) {
                // Returning true here hands the rest of the gesture to onTouchEvent below, and the
                // child that had been receiving it gets ACTION_CANCEL.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    //返回true 表示自己要消费, false 表示给父类消费
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draglayout != null) {
            if (draglayout.getStatus() != DragLayout.Status.Close) {
                // The page closes only on the lift. Earlier moves are still consumed, so the
                // children see nothing while the page is open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    draglayout.close();
                }
                return true;
            }
        }
        // With the DragLayout closed or unset, touches follow normal LinearLayout handling.
        return super.onTouchEvent(event);
    }

    /**
     * Can be called at any time; the next touch event reads the new layout.
     */
    public void setDragLayout(DragLayout draglayout) {
        this.draglayout = draglayout;
    }
}
