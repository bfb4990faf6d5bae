/*
 * Callback pair matching the AbsListView scroll events, so a list's scroll state and visible range
 * can be passed on to other code.
 */
package com.elralio.yidongjinrong.common.listener;

import android.widget.AbsListView;

public interface ScrollListener {
    void onScrollStateChanged(AbsListView view, int scrollState);

    void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount);
}
