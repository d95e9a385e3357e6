/*
 * Callbacks for the pull-down refresh and load-more events of a list.
 */
package com.syneria.application.view.mylistview;

public interface OnRefreshListener {

    void onDownPullRefresh();
    void onLoadingMore();

}
