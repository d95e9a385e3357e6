package com.syneria.application.view;

/**
 * Holds the pull-to-refresh callback that OnlinePager implements; the Online list itself refreshes
 * through a SwipeRefreshLayout.
 */
public class RefreshableView {

    public interface PullToRefreshListener {
        void onRefresh();
    }
}
