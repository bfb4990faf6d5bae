/*
 * Swipe-to-reveal row that moves only the surface child's translationX, never its layout position.
 * onLayout pins the first child to the right edge, and the drag range equals that child's width.
 * onInterceptTouchEvent takes over a gesture once it is clearly horizontal; onTouchEvent then
 * follows the finger within the range and, on release, settles open or closed depending on which
 * half the surface is in. A tap on an open row closes it, and a tap on a closed row becomes the
 * surrounding list's item click. open and close keep the open flag and report changes to the
 * SwipeListener.
 */
package com.elralio.yidongjinrong.common.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Row with two children: the first (bottom) holds the actions and sits at the right edge, the last
 * (surface) covers it. Dragging the surface to the left opens the row and shows the bottom;
 * dragging it back, or close(), covers it again.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /**
     * Smallest movement, in pixels, that the system treats as a drag rather than a tap.
     */
    private final int touchSlop;
    private SwipeListener listener;
    /**
     * Touch position and surface offset at ACTION_DOWN; every move is measured from these.
     */
    private float downX, downY, startTranslation;
    private boolean dragging;
    /**
     * Logical state reported to the listener; it changes only in open and close, not while
     * dragging.
     */
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    private View getSurfaceView() {
        // With only one child, the surface and the bottom are the same view.
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        // A row with fewer than two children cannot be dragged; both touch methods check for 0 and
        // fall back to normal handling.
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View back = getChildAt(0);
            int w = back.getMeasuredWidth();
            // The bottom child keeps its top and bottom from the normal layout but is moved
            // sideways so its right edge meets the right padding. Example: in a 200 px row with 10
            // px right padding, a 60 px child is placed from 130 to 190.
            back.layout(right - left - getPaddingRight() - w, back.getTop(),
                    right - left - getPaddingRight(), back.getBottom());
        }
    }

    public void open(boolean smooth) {
        // Moves the surface left by the bottom child's width; the listener hears onOpen only when
        // the row was closed before.
        moveTo(-getDragDistance(), smooth);
        if (!open) {
            open = true;
            if (listener != null) {
                listener.onOpen(this);
            }
        }
    }

    public void close(boolean smooth, boolean callListener) {
        moveTo(0, smooth);
        boolean wasOpen = open;
        // Closing a row that is already closed, or passing callListener false, calls no listener,
        // but the surface is still moved back.
        open = false;
        if (wasOpen && callListener && listener != null) {
            listener.onClose(this);
        }
    }

    private void moveTo(float x, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // A running animation is cancelled, so the new target replaces a half-finished move.
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(x).setDuration(200).start();
        } else {
            surface.setTranslationX(x);
        }
    }

    /** A tap on a closed row is a click on the list's item, as if there were no SwipeLayout. */
    private void performItemClick() {
        View child = this;
        ViewParent parent = getParent();
        // Walks up to the nearest AdapterView, keeping the view just below it, which is the list
        // row to click.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(child);
            // A row that is not currently bound to a position is ignored.
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no bottom child to reveal, touches go to the children as usual.
        if (getDragDistance() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Only a move wider than the slop and more horizontal than vertical counts as a
                // drag, so a vertical scroll stays with the list: dx 20 with dy 30 is left alone.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the list from taking the rest of the gesture for its own scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture away from the children, and the rest of it then arrives
        // in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDragDistance() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = getSurfaceView().getTranslationX();
                // Claims the gesture, so the later moves and the release come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Here any horizontal move past the slop starts a drag, without the vertical check
                // used when intercepting.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Clamped to between minus the drag distance and 0: with a 120 px bottom, a
                    // start of 0 and dx −150, the surface stops at −120; moves to the right stop
                    // at 0.
                    float x = Math.max(-getDragDistance(), Math.min(0, startTranslation + dx));
                    getSurfaceView().setTranslationX(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles by the halfway point: with a 120 px bottom, a surface at −70 opens
                    // the row and one at −50 closes it.
                    if (-getSurfaceView().getTranslationX() > getDragDistance() / 2f) {
                        open(true);
                    } else {
                        close(true, true);
                    }
                    return true;
                }
                // A cancel with no drag changes nothing; only a real release counts as a tap.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (open) {
                        close(true, true);
                    } else {
                        performItemClick();
                    }
                }
                return true;
            default:
                // Other actions, such as a second finger, are consumed and have no effect.
                return true;
        }
    }
}
