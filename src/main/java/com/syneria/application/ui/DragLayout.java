package com.syneria.application.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The side menu under the name MyLinearLayout and MyOnDragChangeListener use; it is DragLayout02.
 */
public class DragLayout extends DragLayout02 {

    public interface OnDragChangeListener extends OnLayoutDragingListener {
    }

    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
