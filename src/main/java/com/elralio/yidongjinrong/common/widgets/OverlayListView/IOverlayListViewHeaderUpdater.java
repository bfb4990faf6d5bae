package com.elralio.yidongjinrong.common.widgets.OverlayListView;

import android.view.View;

/**
 * Header should implements these method to update header status
 *
 */
public interface IOverlayListViewHeaderUpdater {

	/**
	 * Interface fields are implicitly public static final, so this is as visible as the other two
	 * states.
	 */
	static final int STATE_GONE = 0;

	public static final int STATE_VISIBLE_ALL = 1;

	public static final int STATE_VISIBLE_PART = 2;

	/**
	 * Update header
	 *
	 * @param overHeader
	 *            dummy header
	 * @param firstVisiblePos
	 *            first visible position
	 */
	public void updateHeader(View overHeader, int firstVisiblePos,
                             int overlayMark);

	/**
	 * Returns one of the STATE_ constants above.
	 */
	int getHeaderState(int firstVisiblePos);

	void onHeaderClick(int firstVisiblePos, int status);

	int getHeaderClickStatus(int firstVisiblePos);
}
