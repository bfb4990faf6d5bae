/*
 * Builds each list row once through generateView, hooks a swipe listener onto the SwipeLayout
 * found by getSwipeLayoutResourceId, then binds data with fillValues on every getView call. The
 * listener keeps openLayout pointing at the row that is open now. When another row opens, it
 * closes the previous one, so at most one row stays open.
 */
package com.elralio.yidongjinrong.common.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.interfaces.SwipeAdapterInterface;
import com.elralio.yidongjinrong.common.swipe.util.Attributes;

/**
 * Adapter of rows holding a SwipeLayout: a row is made once by generateView and bound by
 * fillValues. In Mode.Single, opening a row closes the row that was open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

    /**
     * Fixed to Single here, so the one-open-row rule always applies.
     */
    private final Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Last row reported open; null when none is open or the open one has closed.
     */
    private SwipeLayout openLayout;

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The listener is attached only when the row is first made, and a recycled row keeps the
        // listener it already has.
        if (v == null) {
            v = generateView(position, parent);
            View swipe = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout) {
                ((SwipeLayout) swipe).setSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single && openLayout != null && openLayout != layout) {
                            openLayout.close(true, false);
                        }
                        openLayout = layout;
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        // Only clears when the closing row is the tracked one, so a stale close
                        // from another row cannot forget the open row.
                        if (openLayout == layout) {
                            openLayout = null;
                        }
                    }
                });
            }
        }
        // Runs for new and recycled rows alike, so fillValues must reset every field it sets.
        fillValues(position, v);
        return v;
    }
}
