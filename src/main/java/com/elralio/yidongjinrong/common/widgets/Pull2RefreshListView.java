/*
 * Wraps a ListView with a hidden header row that a downward drag at the top of the list reveals,
 * and a footer that asks for the next page. onTouchEvent turns the drag into header padding and
 * moves state from DONE through PULL_TO_REFRESH or RELEASE_TO_REFRESH to REFRESHING, which calls
 * the refresh listener. The owner must then call onRefreshComplete to hide the header again.
 * Loading more starts from a footer tap or from checkRefresh when scrolling stops at the bottom,
 * and stays locked until onLoadMoreComplete is called.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.yidongjinrong.common.listener.ICheckIsNeededRefresh;

/**
 * ListView with a pull-down header that refreshes and a footer that loads the next page. The
 * header is always the list's one header row, so item positions start at 1.
 */
public class Pull2RefreshListView extends ListView implements AbsListView.OnScrollListener, ICheckIsNeededRefresh {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * DONE means the header is hidden; PULL_TO_REFRESH means it is partly shown;
     * RELEASE_TO_REFRESH means it is pulled past its full height; REFRESHING means the list is
     * waiting for onRefreshComplete.
     */
    private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private final TextView headerText;
    private final TextView footerText;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean canRefresh = true;
    private boolean canLoadMore;
    private boolean autoLoadMore = true;
    private boolean moveToFirstItemAfterRefresh;
    private boolean loadingMore;
    private int state = DONE;
    /**
     * Y of the drag's anchor point; -1 means there is no anchor, because the drag did not start
     * with the first row visible.
     */
    private float startY = -1;

    public Pull2RefreshListView(Context context) {
        this(context, null);
    }

    public Pull2RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        headerText = makeText(context, pad);
        headerText.setText("下拉刷新");
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured with unspecified sizes before it is attached, so headerHeight is the header's
        // natural height, and every hide and pull offset is based on it.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // A top padding of minus the full height pushes the header's content out of view while its
        // row stays in the list.
        setHeaderPadding(-headerHeight);
        addHeaderView(header, null, false);

        footerText = makeText(context, pad);
        footerText.setText("点击加载更多");
        // Hidden until setCanLoadMore(true); the footer row itself is always in the list.
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private static TextView makeText(Context context, int pad) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    /**
     * Pads the header's LinearLayout: -headerHeight hides it, 0 shows it fully, and values in
     * between show part of it.
     */
    private void setHeaderPadding(int top) {
        ((View) headerText.getParent()).setPadding(0, top, 0, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        footerText.setVisibility(canLoadMore ? VISIBLE : GONE);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(boolean moveToFirst) {
        moveToFirstItemAfterRefresh = moveToFirst;
    }

    /**
     * Does nothing unless a refresh is running, so a call at any other time leaves the header
     * alone; setSelection(0) scrolls back to the header row.
     */
    public void onRefreshComplete() {
        if (state == REFRESHING) {
            state = DONE;
            setHeaderPadding(-headerHeight);
            if (moveToFirstItemAfterRefresh) {
                setSelection(0);
            }
        }
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footerText.setText("点击加载更多");
    }

    private void refresh() {
        state = REFRESHING;
        setHeaderPadding(0);
        headerText.setText("正在刷新...");
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Refused while a page or a refresh is loading. loadingMore stays set until
     * onLoadMoreComplete, so repeated footer taps or idle scrolls don't ask twice.
     */
    private void loadMore() {
        if (!canLoadMore || loadingMore || state == REFRESHING || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        loadMoreListener.onLoadMore();
    }

    /** Loads the next page when the list has come to rest at its last row. */
    @Override
    public void checkRefresh() {
        // The count includes the header and footer rows, so the first test needs at least one data
        // row, and the last visible position must reach the footer. Example: 10 items give a count
        // of 12, so position 11 must be on screen.
        if (autoLoadMore && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            checkRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pulling is off or a refresh is running, so the list scrolls normally.
        if (!canRefresh || state == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                // Half the finger's travel, so the header lags behind the finger. Example: with
                // headerHeight 60, a 100 px drag gives 50, PULL_TO_REFRESH and padding -10; a 140
                // px drag gives 70, RELEASE_TO_REFRESH and padding 10.
                float pulled = startY < 0 ? 0 : (ev.getY() - startY) / 2;
                if (pulled > 0 && getFirstVisiblePosition() == 0) {
                    state = pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    headerText.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
                    setHeaderPadding((int) pulled - headerHeight);
                    // Consumed so the list itself doesn't scroll while the header is being pulled.
                    return true;
                }
                // Dragging back above the anchor, or scrolling away from the top, hides the header
                // again and lets the list scroll.
                if (state != DONE) {
                    state = DONE;
                    setHeaderPadding(-headerHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // Released past the full height: the header stays fully shown while the listener
                // refreshes.
                if (state == RELEASE_TO_REFRESH) {
                    refresh();
                    return true;
                }
                if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    setHeaderPadding(-headerHeight);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
