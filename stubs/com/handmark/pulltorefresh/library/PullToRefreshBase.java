// Stand-in for the PullToRefresh library: the types the app names (Mode, the two listeners, the view type
// handed to them). Here an interface, implemented by the stand-in PullToRefreshListView.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {

    T getRefreshableView();

    void onRefreshComplete();

    /**
     * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, absent here.
     */
    enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
