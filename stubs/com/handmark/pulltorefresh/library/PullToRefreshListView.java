// Stand-in for the PullToRefresh library: a plain ListView that, like the real one, puts one non-selectable
// header row (the refresh indicator) before the app's rows. It has no pull gesture: setRefreshing() and
// setRefreshingFromEnd() start a pull-down / pull-up refresh as the gesture would, if the mode allows it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

    private final TextView header;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<ListView> listener;
    private OnRefreshListener2<ListView> listener2;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 12, 0, 12);
        header.setText("下拉刷新");
        addHeaderView(header, null, false);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        this.listener2 = listener;
    }

    @Override
    public ListView getRefreshableView() {
        // Returns the view itself; in the library the list is a separate child wrapped by the pull
        // container.
        return this;
    }

    @Override
    public void onRefreshComplete() {
        header.setText("下拉刷新");
    }

    /** Pull-down refresh, as the gesture at the top of the list. */
    public void setRefreshing() {
        if (mode != Mode.BOTH && mode != Mode.PULL_FROM_START) return;
        header.setText("正在刷新...");
        // Both listeners can be kept here and the two-way one wins; in the library, setting one
        // listener clears the other.
        if (listener2 != null) listener2.onPullDownToRefresh(this);
        else if (listener != null) listener.onRefresh(this);
    }

    /** Pull-up refresh, as the gesture at the end of the list. */
    public void setRefreshingFromEnd() {
        if (mode != Mode.BOTH && mode != Mode.PULL_FROM_END) return;
        if (listener2 != null) listener2.onPullUpToRefresh(this);
        else if (listener != null) listener.onRefresh(this);
    }
}
