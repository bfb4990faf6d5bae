package com.elralio.yidongjinrong.common.swipe.interfaces;

/**
 * Interface for the Adapter of a SwipeLayout.
 * You must implements this interface in your Adapters.
 */
public interface SwipeAdapterInterface {

    /**
     * return the swipelayout resource id, int the view item.
     */
    public int getSwipeLayoutResourceId(int position);
}
