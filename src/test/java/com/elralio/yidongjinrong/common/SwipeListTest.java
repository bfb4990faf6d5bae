package com.elralio.yidongjinrong.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.adapters.BaseSwipeAdapter;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The swipe rows inside the pull-to-refresh list, as the "mine" lists use them. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListTest {
    private Pull2RefreshListView list;
    private final List<Integer> clicked = new ArrayList<>();
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new Pull2RefreshListView(activity, null);
        list.setAdapter(new BaseSwipeAdapter() {
            public int getSwipeLayoutResourceId(int position) { return 7; }
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }

            public View generateView(int position, ViewGroup parent) {
                SwipeLayout swipe = new SwipeLayout(parent.getContext());
                swipe.setId(7);
                swipe.addView(new TextView(parent.getContext()), new FrameLayout.LayoutParams(100, 80));
                swipe.addView(new TextView(parent.getContext()), new FrameLayout.LayoutParams(-1, 80));
                return swipe;
            }

            public void fillValues(int position, View convertView) {
                ((SwipeLayout) convertView).close(false, true);
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position - 1));
        list.setOnRefreshListener(() -> refreshes++);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwipeLayout row(int dataIndex) {
        return (SwipeLayout) list.getChildAt(dataIndex + list.getHeaderViewsCount());
    }

    private float y(int dataIndex) {
        return row(dataIndex).getTop() + 40;
    }

    @Test
    public void tapOnRowGivesItsPositionAfterTheHeader() {
        drag(300, y(1), 300, y(1));
        assertEquals(List.of(1), clicked);
    }

    @Test
    public void dragLeftOpensOneRowAtATimeAndTapCloses() {
        drag(400, y(0), 200, y(0));
        assertTrue(row(0).isOpen());
        assertEquals(-100f, row(0).getChildAt(1).getTranslationX(), 0.5f);

        drag(400, y(2), 200, y(2));
        assertTrue(row(2).isOpen());
        assertFalse(row(0).isOpen());

        drag(300, y(2), 300, y(2));
        assertFalse(row(2).isOpen());
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void pullDownRefreshesUntilComplete() {
        drag(200, 10, 200, 400);
        assertEquals(1, refreshes);
        list.onRefreshComplete();
        drag(200, 10, 200, 30);
        assertEquals(1, refreshes);
    }
}
