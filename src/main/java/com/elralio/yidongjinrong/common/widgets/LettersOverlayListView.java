/*
 * Stacks a full-size OverlayListView with a 30dp-wide SideBar on its right edge, and the bar stays
 * hidden until setSideBarIsVisible shows it. The layout registers itself as the list's scroll
 * listener and, on each scroll, gives the SideBar a vertical range that starts below any header
 * rows still on screen. The remaining methods forward to the list or the bar, and setSelection
 * shifts positions past the headers.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.common.widgets.OverlayListView.OverlayListView;

public class LettersOverlayListView extends RelativeLayout implements OverlayListView.OnOverlayListViewScrollListener {


	private OverlayListView mOverlayListView;
	private SideBar mSideBar;

	public LettersOverlayListView(Context context) {
		super(context);
		initView();
	}

	public LettersOverlayListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public LettersOverlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Every constructor calls this after super, so both children exist before any forwarding
	 * method can reach them. The list is added first, which puts the bar above it in drawing
	 * order.
	 */
	private void initView() {

		RelativeLayout.LayoutParams overlayListParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mOverlayListView = new OverlayListView(getContext());
		mOverlayListView.setLayoutParams(overlayListParams);
		mOverlayListView
				.setOnOverlayListViewScrollListener(LettersOverlayListView.this);
		mOverlayListView.setDivider(null);

		// The height is 0 here; the bar's vertical extent is passed later through changeHeight
		// from onScroll.
		LayoutParams sideBarParms = new LayoutParams(dp2px(30),
				0);
		sideBarParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mSideBar = new SideBar(getContext());
		mSideBar.setLayoutParams(sideBarParms);
		mSideBar.setVisibility(GONE);

		addView(mOverlayListView);
		addView(mSideBar);
	}

	public void setHeaderView(View view) {
		mOverlayListView.setHeaderView(view);
	}

	public void setAdapter(ListAdapter adapter) {
		mOverlayListView.setAdapter(adapter);
	}

	public void setSideBarIsVisible(int visibility) {// visibility值可以为：View.VISIBLE 或View.GONE
		mSideBar.setVisibility(visibility);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int headerCount = mOverlayListView.getHeaderViewsCount();
		// While a header is still among the visible rows, the bar range starts at the bottom of
		// the last header, child headerCount - 1 - firstVisibleItem. For example, a bottom of 120
		// gives a range of 120 to measuredHeight + 120.
		if (headerCount > 0 && firstVisibleItem <= headerCount - 1) {

			// getChildAt counts only the attached rows, starting at the first visible one, so the
			// last header sits at headerCount - 1 - firstVisibleItem; with 2 headers and
			// firstVisibleItem 1 it is child 0.
			View firstItem = mOverlayListView.getChildAt(headerCount - 1 - firstVisibleItem);

			if (firstItem != null) {
				int top = firstItem.getBottom();

				// A negative bottom is clamped to 0 so the range never begins above this view.
				if (firstItem.getBottom() < 0) {
					top = 0;
				}

				mSideBar.changeHeight(top, getMeasuredHeight() + top);
			}
		} else {
			// Once every header has scrolled off, or when there are no headers, the range is the
			// full measured height starting from 0.
			mSideBar.changeHeight(0, getMeasuredHeight());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void setTextView(TextView mTextDialog) {
		mSideBar.setTextView(mTextDialog);
	}

	/**
	 * 
	 * Title: setOnTouchingLetterChangedListener Description: 设置字母索引表的选择监听 param @param
	 * onTouchingLetterChangedListener return void
	 */
	public void setOnTouchingLetterChangedListener(SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		mSideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
	}

	/**
	 * 
	* Title: setSelection   
	* Description: 选择指定下位置，位置不含headerView
	* param @param position
	* return void
	 */
	public void setSelection(int position){
		int headerCount = mOverlayListView.getHeaderViewsCount();
		
		// For example, position 3 with 2 headers selects list index 5; with no headers the
		// position is used unchanged.
		int targetPosition = headerCount > 0 ? position+headerCount : position;
		
		mOverlayListView.setSelection(targetPosition);
	}
	
	/**
	 * 
	* Title: addHeaderView   
	* Description: 添加ListView的headerView
	* param @param v
	* return void
	 */
	public void addHeaderView(View v){
		mOverlayListView.addHeaderView(v);
	}
	
	/**
	 * 
	* Title: setOnItemClickListener   
	* Description: 设置Item的点击监听
	* param @param listener   
	* return void
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mOverlayListView.setOnItemClickListener(listener);
	}
	
	private int dp2px(float dp){
		// The cast truncates, so 30dp at a density of 1.5 gives 45 pixels and any fractional
		// result drops its fraction.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public OverlayListView getmOverlayListView() {
		return mOverlayListView;
	}
	
}
