/*
 * Lays out a back view flush with the right edge and a front view on top of it, and lets
 * ViewDragHelper drag the front view sideways between 0 and minus the back view's width. User
 * drags and the code's own slides both update mFrontLeft and then call dispatchSwipeEvent.
 * dispatchSwipeEvent works out Close, Open or Swiping from that offset and tells the SwipeListener
 * about each change. onLayout places the front view at mFrontLeft again, so a relayout keeps the
 * current drag position. onFinishInflate picks the two children, so it must run before any layout
 * or touch.
 */
package com.syneria.application.view.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A swipe row: child 0 is the back view (its buttons, at the right edge, as wide as they need),
 * child 1 the front view over it. Swiping the front to the left by the back view's width opens the
 * row.
 */
public class SwipeLayout extends FrameLayout implements SwipeLayoutInterface {

    public enum Status {
        Close, Open, Swiping
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout swipeLayout);

        void onOpen(SwipeLayout swipeLayout);

        void onStartClose(SwipeLayout swipeLayout);

        void onClose(SwipeLayout swipeLayout);
    }

    private final ViewDragHelper mDragHelper;
    private View mBackView;
    private View mFrontView;
    /**
     * The back view's measured width, read again on every layout. It is the open offset's size,
     * and it stays 0 until the first layout, so an earlier open() slides to 0.
     */
    private int mRange;
    /**
     * Left edge of the front view: 0 when closed, -mRange when open, anything in between while
     * swiping.
     */
    private int mFrontLeft;
    private Status mStatus = Status.Close;
    /**
     * When false, status changes still happen but the listener is not called. A new capture or
     * another slide sets it again.
     */
    private boolean mNotify = true;
    private SwipeListener mSwipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Field initializers run before this constructor body, so mCallback is already set when it
        // is passed here.
        mDragHelper = ViewDragHelper.create(this, mCallback);
    }

    private final ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the front view can be dragged; the back view never moves.
            return child == mFrontView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A user drag always reports its events, even after a silent close(…, false) turned
            // reporting off.
            mNotify = true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the front view within [-mRange, 0]; with mRange 120, a left of 30 becomes 0
            // and -200 becomes -120.
            return Math.max(-mRange, Math.min(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mFrontLeft = left;
            dispatchSwipeEvent();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens and any rightward fling closes. With no velocity, the
            // position decides: with mRange 120 the threshold is -60, so a release at -70 opens
            // and one at -50 closes.
            if (xvel < 0 || (xvel == 0 && mFrontLeft < -mRange / 2)) {
                open();
            } else {
                close();
            }
        }
    };

    /**
     * Moves the settling front one frame on, until it arrives.
     */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // continueSettling returns true while the view is still moving. Reposting each frame
            // keeps the slide going, and every step reaches onViewPositionChanged.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeLayout.this, this);
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            throw new IllegalStateException("SwipeLayout needs a back view and a front view");
        }
        mBackView = getChildAt(0);
        mFrontView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Children are placed by hand here without calling super, so their gravity and margins
        // play no part.
        mRange = mBackView.getMeasuredWidth();
        if (mStatus == Status.Open) {
            // A row that was open stays fully open when the back view's width changes.
            mFrontLeft = -mRange;
        }
        mBackView.layout(width - mRange, 0, width, height);
        mFrontView.layout(mFrontLeft, 0, mFrontLeft + width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the gesture only once the drag helper sees a drag that captures the front
        // view.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // A sideways swipe keeps the list from scrolling while it lasts.
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void dispatchSwipeEvent() {
        Status last = mStatus;
        if (mFrontLeft == 0) {
            mStatus = Status.Close;
        } else if (mFrontLeft == -mRange) {
            mStatus = Status.Open;
        } else {
            mStatus = Status.Swiping;
        }
        // When the status is unchanged, no callback runs, so moves within Swiping are silent.
        if (!mNotify || mSwipeListener == null || last == mStatus) {
            return;
        }
        // A jump straight from one end to the other reports both its start and its end.
        if (last == Status.Close) {
            mSwipeListener.onStartOpen(this);
        } else if (last == Status.Open) {
            mSwipeListener.onStartClose(this);
        }
        // Coming from Swiping, only the end callback runs, because its start was already reported.
        if (mStatus == Status.Open) {
            mSwipeListener.onOpen(this);
        } else if (mStatus == Status.Close) {
            mSwipeListener.onClose(this);
        }
    }

    /**
     * Moves the front to left: smoothly over animation frames, or at once, setting the status
     * before it returns. notify false keeps the listener from hearing of this move.
     */
    private void slideTo(int left, boolean smooth, boolean notify) {
        mNotify = notify;
        // Cancels a settle that is still pending, so two slides never run at once.
        removeCallbacks(mSettle);
        if (smooth) {
            // smoothSlideViewTo returns false when the view is already at left, and then no frame
            // is posted.
            if (mDragHelper.smoothSlideViewTo(mFrontView, left, 0)) {
                ViewCompat.postOnAnimation(this, mSettle);
            }
        } else {
            mDragHelper.abort();
            mFrontLeft = left;
            // Moves the front view by the difference; for example, from -40 to 0 it moves by +40.
            // The status is then set before slideTo returns.
            ViewCompat.offsetLeftAndRight(mFrontView, left - mFrontView.getLeft());
            dispatchSwipeEvent();
        }
    }

    public View getFrontView() {
        return mFrontView;
    }

    @Override
    public Status getCurrentStatus() {
        return mStatus;
    }

    @Override
    public void open() {
        slideTo(-mRange, true, true);
    }

    @Override
    public void close() {
        close(true, true);
    }

    public void close(boolean smooth, boolean notify) {
        // With notify false the status still updates but the listener hears nothing, and mNotify
        // stays false until the next capture or slide.
        slideTo(0, smooth, notify);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }
}
