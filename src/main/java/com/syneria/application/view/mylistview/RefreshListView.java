package com.syneria.application.view.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Pulling the top of the list
 * down past the header's height and letting go calls onDownPullRefresh; coming to rest at the last
 * row, or pulling up there, calls onLoadingMore. hideHeaderView and hideFooterView end them.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DOWN = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    private LinearLayout mHeader;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private int mHeaderHeight;
    private LinearLayout mFooter;
    private int mFooterHeight;
    private int mState = PULL_DOWN;
    private boolean mLoadingMore;
    private float mDownY = -1;
    private OnRefreshListener mListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeader = newBar(context);
        mHeaderProgress = (ProgressBar) mHeader.getChildAt(0);
        mHeaderText = (TextView) mHeader.getChildAt(1);
        mHeaderHeight = mHeader.getMeasuredHeight();
        addHeaderView(mHeader);
        mFooter = newBar(context);
        ((TextView) mFooter.getChildAt(1)).setText("Loading...");
        mFooterHeight = mFooter.getMeasuredHeight();
        addFooterView(mFooter);
        hideHeaderView();
        hideFooterView();
        setOnScrollListener(this);
    }

    /**
     * A centred row of a small spinner and a text, measured so that its height is known.
     */
    private static LinearLayout newBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setPadding(0, 0, pad, 0);
        bar.addView(progress);
        TextView text = new TextView(context);
        text.setPadding(0, pad, 0, pad);
        bar.addView(text);
        bar.measure(0, 0);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0) {
                    mDownY = ev.getY();
                }
                int dy = (int) (ev.getY() - mDownY);
                if (mState != REFRESHING && dy > 0 && getFirstVisiblePosition() == 0) {
                    // The header follows half the pull; past its full height, letting go refreshes.
                    int top = -mHeaderHeight + dy / 2;
                    mHeader.setPadding(0, top, 0, 0);
                    setState(top > 0 ? RELEASE : PULL_DOWN);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float pulledUp = mDownY < 0 ? 0 : mDownY - ev.getY();
                mDownY = -1;
                if (mState == RELEASE) {
                    setState(REFRESHING);
                    mHeader.setPadding(0, 0, 0, 0);
                    if (mListener != null) {
                        mListener.onDownPullRefresh();
                    }
                } else if (mState == PULL_DOWN) {
                    mHeader.setPadding(0, -mHeaderHeight, 0, 0);
                }
                // A list too short to scroll still loads more when pulled up at its end.
                if (pulledUp > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && getLastVisiblePosition() == getCount() - 1) {
                    loadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    private void loadMore() {
        if (mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mFooter.setPadding(0, 0, 0, 0);
        setSelection(getCount() - 1);
        if (mListener != null) {
            mListener.onLoadingMore();
        }
    }

    private void setState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        if (state == PULL_DOWN) {
            mHeaderText.setText("Pull down to refresh");
        } else if (state == RELEASE) {
            mHeaderText.setText("Release to refresh");
        } else {
            mHeaderText.setText("Refreshing...");
        }
    }

    /**
     * Ends a refresh: the header hides and the next pull can start another.
     */
    public void hideHeaderView() {
        mHeader.setPadding(0, -mHeaderHeight, 0, 0);
        setState(PULL_DOWN);
    }

    /**
     * Ends a load: the footer hides and the next arrival at the end can start another.
     */
    public void hideFooterView() {
        mFooter.setPadding(0, -mFooterHeight, 0, 0);
        mLoadingMore = false;
    }
}
