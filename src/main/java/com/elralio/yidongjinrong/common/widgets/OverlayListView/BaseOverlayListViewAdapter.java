/*
 * Abstract list adapter that works out the floating header's state for an overlay list and
 * remembers a click status for each list position. Subclasses supply the items through getCount
 * and getItem, and every item they return must implement OverlayMark. getHeaderState reads the
 * mark of the item after the queried position to pick a state. onHeaderClick and
 * getHeaderClickStatus share a sparse map keyed by position.
 */
package com.elralio.yidongjinrong.common.widgets.OverlayListView;

import android.util.SparseIntArray;
import android.widget.BaseAdapter;

/**
 * Base adapter
 *
 */
public abstract class BaseOverlayListViewAdapter extends BaseAdapter implements
        IOverlayListViewHeaderUpdater {

    protected OverlayListView mOverlayView;

    /**
     * Maps a list position to the status last passed to onHeaderClick.
     */
    protected SparseIntArray mStatusArray;

    public BaseOverlayListViewAdapter(OverlayListView v) {
        mOverlayView = v;
        mStatusArray = new SparseIntArray();
    }

    public int getHeaderState(int position) {
        // If position is below count-1, the following item's mark is read. For example, at
        // position 3 where item 4 has mark 4, 3 equals 4-1, so the result is STATE_VISIBLE_PART.
        int headersCount = getCount();
        int minHeadPosition = -1;
        if (position < headersCount-1)
            minHeadPosition = ((OverlayMark) getItem(position+1)).getMark();

        if (headersCount == 0 || position < 0) {
            return IOverlayListViewHeaderUpdater.STATE_GONE;
        } else if (position == minHeadPosition-1) {
            return IOverlayListViewHeaderUpdater.STATE_VISIBLE_PART;
        } else {
            return IOverlayListViewHeaderUpdater.STATE_VISIBLE_ALL;
        }
    }

    public void onHeaderClick(int position, int status) {
        mStatusArray.put(position, status);
    }

    public int getHeaderClickStatus(int position) {
        // A position that was never clicked reads as 0.
        return mStatusArray.get(position, 0);
    }

    /**
     * Interface to provided overlay listview item
     *
     */
    public interface OverlayMark {

        public int getMark();

        public void setMark(int mark);

    }

}
