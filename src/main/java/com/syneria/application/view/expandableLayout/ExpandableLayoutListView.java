package com.syneria.application.view.expandableLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.syneria.application.R;

/**
 * A ListView whose rows open their content part (the view with id row_content) on click; opening
 * one row closes the row open before. The item click listener set on the list still runs.
 */
public class ExpandableLayoutListView extends ListView {
    /**
     * Adapter position of the open row, or -1 when all rows are closed.
     */
    private int mOpenPosition = -1;

    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        mOpenPosition = mOpenPosition == position ? -1 : position;
        showOpenRow();
        return super.performItemClick(view, position, id);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows come back with the content state of the row they showed before.
        showOpenRow();
    }

    private void showOpenRow() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View content = getChildAt(i).findViewById(R.id.row_content);
            if (content == null) {
                continue;
            }
            int visibility = first + i == mOpenPosition ? View.VISIBLE : View.GONE;
            if (content.getVisibility() != visibility) {
                content.setVisibility(visibility);
            }
        }
    }
}
