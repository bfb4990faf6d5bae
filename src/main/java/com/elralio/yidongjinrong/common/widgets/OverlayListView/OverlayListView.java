/*
 * Keeps a header view that is measured, laid out and drawn by hand, on top of the rows rather than
 * added as a child. On every layout and scroll it asks the adapter, through
 * IOverlayListViewHeaderUpdater, how the header should look for the first visible row. The header
 * is then placed at the top, pushed partly up, or hidden. dispatchDraw draws it last, so it
 * overlaps the rows. The list registers itself as its own scroll listener and forwards each event
 * to the OnOverlayListViewScrollListener.
 */
package com.elralio.yidongjinrong.common.widgets.OverlayListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list with a pinned header over its top: the header shows the group of the first visible row
 * (the adapter fills it through IOverlayListViewHeaderUpdater) and is pushed up by the next group.
 * Scroll events go on to the OnOverlayListViewScrollListener.
 */
public class OverlayListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnOverlayListViewScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	private OnOverlayListViewScrollListener mScrollListener;
	private IOverlayListViewHeaderUpdater mUpdater;
	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw to decide whether the header is drawn.
	 */
	private boolean mHeaderVisible;

	public OverlayListView(Context context) {
		super(context);
		// Other code must use setOnOverlayListViewScrollListener; a plain setOnScrollListener call
		// would replace this and stop header updates.
		super.setOnScrollListener(this);
	}

	public OverlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnOverlayListViewScrollListener(OnOverlayListViewScrollListener listener) {
		mScrollListener = listener;
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Without an updater, configureHeaderView returns at once, so the header is never shown.
		mUpdater = adapter instanceof IOverlayListViewHeaderUpdater ? (IOverlayListViewHeaderUpdater) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so it has to be measured here with the list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Recomputes the header right after layout, so it matches the rows before the next
			// scroll.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int firstVisible) {
		if (mHeaderView == null || mUpdater == null) {
			return;
		}
		// Turns a list position into an adapter index: first visible 3 with one list header view
		// gives 2, and it can be negative while a list header view is on screen.
		int position = firstVisible - getHeaderViewsCount();
		switch (mUpdater.getHeaderState(position)) {
		case IOverlayListViewHeaderUpdater.STATE_VISIBLE_ALL:
			mUpdater.updateHeader(mHeaderView, position, 255);
			// Moves the header back to the top only when it is elsewhere, avoiding a layout on
			// every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			}
			mHeaderVisible = true;
			break;
		case IOverlayListViewHeaderUpdater.STATE_VISIBLE_PART:
			View first = getChildAt(0);
			int height = mHeaderView.getHeight();
			// The header is pushed up by the gap left below the first row: height 60 and first-row
			// bottom 20 give y = -40.
			int y = first != null && first.getBottom() < height ? first.getBottom() - height : 0;
			// Alpha fades as the header leaves: with y = -40 and height 60, 255 * 20 / 60 gives
			// 85. Math.max keeps a zero height from dividing by zero.
			mUpdater.updateHeader(mHeaderView, position, 255 * (height + y) / Math.max(1, height));
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
			}
			mHeaderVisible = true;
			break;
		// Any other state hides the header until a later scroll shows it again.
		default:
			mHeaderVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows, so it lies on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is updated before the listener hears of the scroll.
		configureHeaderView(firstVisibleItem);
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Passed on unchanged; the header does not depend on scroll state.
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
