package com.syneria.application.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu: child 0 is the left menu, child 1 the main content on top of it. Dragging the
 * main content to the right, or open(), slides it up to 60% of the width and shows the menu.
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Close, Open, Draging
    }

    public interface OnDragChangeListener {
        void onOpen();

        void onClose();

        /**
         * @param percent how far the menu is open, 0 closed to 1 open
         */
        void onDraging(float percent);
    }

    private final ViewDragHelper mDragHelper;
    private View mMainContent;
    private int mRange;
    private int mMainLeft;
    private Status mStatus = Status.Close;
    private boolean mDrag = true;
    private OnDragChangeListener mListener;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, mCallback);
    }

    private final ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mDrag && child == mMainContent;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, mRange));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mMainLeft = left;
            dispatchDragEvent();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (xvel > 0 || (xvel == 0 && mMainLeft > mRange / 2)) {
                open();
            } else {
                close();
            }
        }
    };

    /**
     * Moves the settling content one frame on, until it arrives. Driven by animation frames
     * rather than by drawing.
     */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(DragLayout.this, this);
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragLayout needs the menu and the main content");
        }
        mMainContent = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRange = (int) (w * 0.6f);
        if (mStatus == Status.Open) {
            mMainLeft = mRange;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout pass keeps the main content where the drag left it.
        ViewCompat.offsetLeftAndRight(mMainContent, mMainLeft - mMainContent.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrag) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    private void dispatchDragEvent() {
        Status last = mStatus;
        if (mMainLeft == 0) {
            mStatus = Status.Close;
        } else if (mMainLeft == mRange) {
            mStatus = Status.Open;
        } else {
            mStatus = Status.Draging;
        }
        if (mListener == null) {
            return;
        }
        mListener.onDraging(mRange == 0 ? 0 : mMainLeft / (float) mRange);
        if (last != mStatus && mStatus == Status.Close) {
            mListener.onClose();
        } else if (last != mStatus && mStatus == Status.Open) {
            mListener.onOpen();
        }
    }

    private void slideTo(int left) {
        if (mDragHelper.smoothSlideViewTo(mMainContent, left, 0)) {
            removeCallbacks(mSettle);
            ViewCompat.postOnAnimation(this, mSettle);
        }
    }

    /**
     * Slides the menu open; the status is Open once the slide has run its frames.
     */
    public void open() {
        slideTo(mRange);
    }

    /**
     * Slides the menu closed; the status is Close once the slide has run its frames.
     */
    public void close() {
        slideTo(0);
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * false stops the main content from being dragged; open and close still work.
     */
    public void setDrag(boolean drag) {
        mDrag = drag;
    }

    public void setOnDragChangeListener(OnDragChangeListener listener) {
        mListener = listener;
    }
}
