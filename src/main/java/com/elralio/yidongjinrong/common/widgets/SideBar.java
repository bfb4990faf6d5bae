/*
 * Draws the 27 entries of LETTERS in equal slots down the view and maps a touch's Y position to a
 * slot. Each new slot under the finger goes to the listener and to the overlay text view, and that
 * letter is redrawn highlighted. Release or cancel clears the highlight and hides the overlay.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The letter index beside a list: A to Z and "#" from top to bottom. Touching a letter reports it to
 * the listener and shows it in the text view set as the overlay, which hides again on release.
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter; -1 means none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/** Spreads the letters over the range from top to bottom (in the parent's coordinates). */
	public void changeHeight(int top, int bottom) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || bottom <= top) {
			return;
		}
		// Only MarginLayoutParams carry a top margin; other params take just the height.
		int oldTop = params instanceof ViewGroup.MarginLayoutParams
				? ((ViewGroup.MarginLayoutParams) params).topMargin : 0;
		// Skips setLayoutParams, which requests a new layout, when height and margin already
		// match. Example: top 100 and bottom 640 set height 540 and top margin 100.
		if (params.height == bottom - top && oldTop == top) {
			return;
		}
		params.height = bottom - top;
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).topMargin = top;
		}
		setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division, so leftover pixels stay unused at the bottom, and each letter's
		// baseline sits at the bottom of its slot. Example: height 540 gives slots of 20 and puts
		// C (index 2) at baseline 60.
		int singleHeight = height / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0xFF, 0x6C, 0x00) : Color.DKGRAY);
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: height 540 and Y 55 give 55 / 540 * 27 = 2.75, so index 2, which is C.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Fires only when the finger enters a different slot, so moving within one letter
			// doesn't repeat the callback.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = index;
				invalidate();
			}
			break;
		}
		// Every touch is consumed here without calling super, so this view's onTouchEvent and any
		// OnTouchListener set on it are not reached.
		return true;
	}
}
