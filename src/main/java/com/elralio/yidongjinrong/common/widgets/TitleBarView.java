/*
 * Builds a reusable title bar: the constructors inflate view_titlebar into this RelativeLayout
 * once, cache its child views in fields, and hide them. Each public ShowOneModle variant, and
 * Collect and Share, starts by calling initThemeOne to hide the same eight views again, then shows
 * one mix of title, left and right images or buttons and attaches click listeners. The left or
 * right control gets the same listener as its paddingleft or paddingright container, so a tap on
 * either runs it. Variants replace each other rather than adding up, because each one resets
 * visibility before showing its own views.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;

/**
 * Description 设置标题栏布局
 */
public class TitleBarView extends RelativeLayout {

	/**
	 * Set only by findViewsThemeOne; initThemeOne uses null here to mean the layout has not been
	 * inflated yet.
	 */
	private View mViewRootThemeOne;
	private Button ivLeftBtn;
	private TextView tvThemeTitle; // 正标题
	private Button ivRightBtn;
	private ImageView ivRightImage;
	private TextView tv_hint_count; // 新消息提示
	/**
	 * Each left-side setup gives this container the same listener as the visible left control.
	 */
	private LinearLayout paddingleft; // 左内边距
	private LinearLayout paddingright; // 右内边距
	private ImageView ivLeftImage;
	private ImageView ivShadow; // 阴影
	private ImageView share_img;
	private ImageView collect_img;
	private Context mContext;
	/**
	 * Only Share attaches a listener here, and nothing hides or shows it.
	 */
	private LinearLayout frameRight;

	public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// mContext must be set before initThemeOne, because the inflater is taken from it.
		mContext = context;
		// Once any constructor returns, every cached view is non-null and the eight controls are
		// hidden, so the public methods can be called at once.
		initThemeOne();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBarView(Context context) {
		this(context, null);
	}

	/**
	 * 首次调用时加载布局，之后把所有控件重置为隐藏
	 */
	private void initThemeOne() {
		// Inflation happens once per instance; later calls skip to the visibility reset below.
		if (null == mViewRootThemeOne) {
			// With attachToRoot true, inflate returns this layout itself, so findViewsThemeOne
			// searches the subtree just added to it.
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_titlebar, this, true);
			findViewsThemeOne(view);
		}
		// Only visibility is reset; text, images, backgrounds and listeners from an earlier call
		// stay on the views.
		ivLeftImage.setVisibility(View.GONE);
		ivLeftBtn.setVisibility(View.GONE);
		tvThemeTitle.setVisibility(View.GONE);
		ivRightBtn.setVisibility(View.GONE);
		ivRightImage.setVisibility(View.GONE);
		share_img.setVisibility(View.GONE);
		collect_img.setVisibility(View.GONE);
		tv_hint_count.setVisibility(View.GONE);
	}

	/**
	 * Each cast must match the view type in the layout; a mismatch throws ClassCastException while
	 * the constructor runs.
	 */
	private void findViewsThemeOne(View mViewRoot) {
		mViewRootThemeOne = mViewRoot.findViewById(R.id.rlTheme);
		ivLeftImage = (ImageView) mViewRoot.findViewById(R.id.ivLeftImage);
		ivLeftBtn = (Button) mViewRoot.findViewById(R.id.ivLeftBtn);
		tvThemeTitle = (TextView) mViewRoot.findViewById(R.id.tvThemeTitle);
		ivRightBtn = (Button) mViewRoot.findViewById(R.id.ivRightBtn);
		ivRightImage = (ImageView) mViewRoot.findViewById(R.id.ivRightImage);
		tv_hint_count = (TextView) mViewRoot.findViewById(R.id.tv_hint_count);
		ivShadow = (ImageView) mViewRoot.findViewById(R.id.ivShadow);
		share_img = (ImageView) mViewRoot.findViewById(R.id.share_img);
		collect_img = (ImageView) mViewRoot.findViewById(R.id.collect_img);
		paddingleft = (LinearLayout) mViewRoot.findViewById(R.id.paddingleft);
		paddingright = (LinearLayout) mViewRoot.findViewById(R.id.paddingright);
		frameRight = (LinearLayout) mViewRoot.findViewById(R.id.frameRight);

	}

	/**
	 * @param text - 标题文字
	 * @param iv1Resid - 左图片
	 * @param iv1ClickListener - 左图片事件
	 */
	public void ShowOneModle1(String text, int iv1Resid, OnClickListener iv1ClickListener) {
		// Shows a title with a left image.
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		ivLeftImage.setVisibility(View.VISIBLE);
		// Resource ids are positive, so 0 or less means no image: setImageResource is skipped and
		// only the background is cleared.
		if (iv1Resid > 0) {
			ivLeftImage.setImageResource(iv1Resid);
		} else {
			ivLeftImage.setBackgroundDrawable(null);
		}
		// Giving the same listener to the image and to paddingleft makes a tap on either run the
		// same action.
		ivLeftImage.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
	}

	/**
	 * @param ivResid - 左按钮背景
	 * @param str - 左按钮文字
	 * @param ivClickListener - 左按钮事件
	 * @param text - 标题文字
	 */
	public void ShowOneModle2(int ivResid, String str, OnClickListener ivClickListener, String text) {
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		ivLeftBtn.setVisibility(View.VISIBLE);
		// A positive id becomes the left button's background; 0 removes the background.
		if (ivResid > 0) {
			ivLeftBtn.setBackgroundResource(ivResid);
		} else {
			ivLeftBtn.setBackgroundDrawable(null);
		}
		ivLeftBtn.setText(str);
		ivLeftBtn.setOnClickListener(ivClickListener);
		paddingleft.setOnClickListener(ivClickListener);
	}

	/**
	 * @param iv1Resid - 左图片
	 * @param iv1ClickListener - 左图片事件
	 * @param iv2Resid - 右图片
	 * @param iv2ClickListener - 右图片事件
	 * @param text - 标题文字
	 * @param countStr - 提示数量，为空时隐藏
	 * @param iv3Resid - 标题背景
	 */
	public void ShowOneModle3(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener, String text, String countStr,
	                          int iv3Resid) {
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		// iv3Resid sets a background behind the title text.
		if (iv3Resid > 0) {
			tvThemeTitle.setBackgroundResource(iv3Resid);
		} else {
			tvThemeTitle.setBackgroundDrawable(null);
		}
		ivLeftImage.setVisibility(View.VISIBLE);
		if (iv1Resid > 0) {
			ivLeftImage.setImageResource(iv1Resid);
		} else {
			ivLeftImage.setBackgroundDrawable(null);
		}
		ivLeftImage.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);

		ivRightImage.setVisibility(View.VISIBLE);
		if (iv2Resid > 0) {
			ivRightImage.setImageResource(iv2Resid);
		} else {
			ivRightImage.setBackgroundDrawable(null);
		}
		ivRightImage.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);
		// An empty or null countStr hides the badge; "3" shows it with the text "3".
		if (!TextUtils.isEmpty(countStr)) {
			tv_hint_count.setVisibility(View.VISIBLE);
			tv_hint_count.setText(countStr);
		} else {
			tv_hint_count.setVisibility(View.GONE);
		}

	}

	/**
	 * @param iv1Resid - 左图片
	 * @param iv1ClickListener - 左图片事件
	 * @param iv2Resid - 右按钮背景
	 * @param iv2ClickListener - 右按钮事件
	 * @param btncolor - 右按钮文字颜色
	 * @param btntext - 右按钮文字
	 * @param text - 标题文字
	 */
	public void ShowOneModle4(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener, int btncolor, String btntext,
	                          String text) {
		initThemeOne();
		ivLeftImage.setVisibility(View.VISIBLE);
		if (iv1Resid > 0) {
			ivLeftImage.setImageResource(iv1Resid);
		} else {
			ivLeftImage.setBackgroundDrawable(null);
		}
		ivLeftImage.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);

		ivRightBtn.setVisibility(View.VISIBLE);
		ivRightBtn.setText(btntext);
		if (iv2Resid > 0) {
			ivRightBtn.setBackgroundResource(iv2Resid);
		} else {
			ivRightBtn.setBackgroundDrawable(null);
		}
		// btncolor is a color resource id resolved through getResources; 0 or less reapplies the
		// button's current color list, so the color stays as it was.
		if (btncolor > 0) {
			ivRightBtn.setTextColor(getResources().getColor(btncolor));
		} else {
			ivRightBtn.setTextColor(ivRightBtn.getTextColors());
		}

		ivRightBtn.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);

	}

	/**
	 * @param iv1Resid - 左按钮背景
	 * @param iv1ClickListener - 左按钮事件
	 * @param iv2Resid - 右图片
	 * @param iv2ClickListener - 右图片事件
	 * @param text - 标题文字
	 */
	public void ShowOneModle5(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener, String text) {
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		ivLeftBtn.setVisibility(View.VISIBLE);
		// The id is passed on without the positive check used elsewhere; setBackgroundResource(0)
		// removes the background.
		ivLeftBtn.setBackgroundResource(iv1Resid);
		ivLeftBtn.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);

		ivRightImage.setVisibility(View.VISIBLE);
		ivRightImage.setImageResource(iv2Resid);

		ivRightImage.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);

	}

	/**
	 * @param iv1Resid - 左按钮背景
	 * @param iv1ClickListener - 左按钮事件
	 * @param iv2Resid - 右按钮背景
	 * @param iv2ClickListener - 右按钮事件
	 * @param text - 标题文字
	 */
	public void ShowOneModle6(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener, String text) {
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		ivLeftBtn.setVisibility(View.VISIBLE);
		ivLeftBtn.setBackgroundResource(iv1Resid);
		ivLeftBtn.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
		ivRightBtn.setVisibility(View.VISIBLE);
		ivRightBtn.setBackgroundResource(iv2Resid);
		ivRightBtn.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);

	}

	/**
	 * @param iv1Resid - 右图片
	 * @param iv1ClickListener - 右图片事件
	 * @param text - 标题文字
	 */
	public void ShowOneModle7(int iv1Resid, OnClickListener iv1ClickListener, String text) {
		// Only the right side and the title are shown; the left controls stay hidden from the
		// reset.
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		ivRightImage.setVisibility(View.VISIBLE);
		ivRightImage.setImageResource(iv1Resid);
		ivRightImage.setOnClickListener(iv1ClickListener);
		paddingright.setOnClickListener(iv1ClickListener);

	}

	/**
	 * @param iv1Resid - 右按钮背景
	 * @param str - 右按钮文字
	 * @param iv1ClickListener - 右按钮事件
	 * @param text - 标题文字
	 */
	public void ShowOneModle8(int iv1Resid, String str, OnClickListener iv1ClickListener, String text) {
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);
		ivRightBtn.setVisibility(View.VISIBLE);
		ivRightBtn.setBackgroundResource(iv1Resid);
		ivRightBtn.setOnClickListener(iv1ClickListener);
		paddingright.setOnClickListener(iv1ClickListener);
		// The guarded branch below sets the background again: a positive id gives the same result
		// as the earlier call, and 0 or less clears it.
		ivRightBtn.setText(str);
		if (iv1Resid > 0) {
			ivRightBtn.setBackgroundResource(iv1Resid);
		} else {
			ivRightBtn.setBackgroundDrawable(null);
		}

	}

	/**
	 * @param iv1Resid - 左图片
	 * @param iv1ClickListener - 左图片事件
	 * @param iv2Resid - 右图片
	 * @param iv2ClickListener - 右图片事件
	 */
	public void ShowOneModle9(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener) {
		// No title is set, so tvThemeTitle stays hidden after the reset.
		initThemeOne();

		ivLeftImage.setVisibility(View.VISIBLE);
		ivLeftImage.setImageResource(iv1Resid);
		ivLeftImage.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
		ivRightImage.setVisibility(View.VISIBLE);
		ivRightImage.setImageResource(iv2Resid);
		ivRightImage.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);

	}

	/**
	 * @param iv1Resid - 左图片
	 * @param iv1ClickListener - 左图片事件
	 * @param iv2Resid - 右按钮背景
	 * @param iv2ClickListener - 右按钮事件
	 */
	public void ShowOneModle10(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener) {
		initThemeOne();

		ivLeftImage.setVisibility(View.VISIBLE);
		ivLeftImage.setImageResource(iv1Resid);
		ivLeftImage.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
		ivRightBtn.setVisibility(View.VISIBLE);
		ivRightBtn.setBackgroundResource(iv2Resid);
		ivRightBtn.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);

	}

	/**
	 * @param iv1Resid - 左按钮背景
	 * @param iv1ClickListener - 左按钮事件
	 * @param iv2Resid - 右图片
	 * @param iv2ClickListener - 右图片事件
	 */
	public void ShowOneModle11(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener) {
		initThemeOne();

		ivLeftBtn.setVisibility(View.VISIBLE);
		ivLeftBtn.setBackgroundResource(iv1Resid);
		ivLeftBtn.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
		ivRightImage.setVisibility(View.VISIBLE);
		ivRightImage.setImageResource(iv2Resid);
		ivRightImage.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);

	}

	/**
	 * @param iv1Resid - 左按钮背景
	 * @param iv1ClickListener - 左按钮事件
	 * @param iv2Resid - 右按钮背景
	 * @param iv2ClickListener - 右按钮事件
	 */
	public void ShowOneModle12(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener) {
		initThemeOne();

		ivLeftBtn.setVisibility(View.VISIBLE);
		ivLeftBtn.setBackgroundResource(iv1Resid);
		ivLeftBtn.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
		ivRightBtn.setVisibility(View.VISIBLE);
		ivRightBtn.setBackgroundResource(iv2Resid);
		ivRightBtn.setOnClickListener(iv2ClickListener);
		paddingright.setOnClickListener(iv2ClickListener);

	}

	/**
	 * @param text - 标题文字
	 */
	public void ShowOneModle13(String text) {
		// Only the title is shown; every other control stays hidden.
		initThemeOne();
		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);

	}

	/**
	 * @param iv1Resid
	 *            - 右按钮背景
	 * @param str
	 *            - 右按钮文字
	 * @param iv2Resid
	 *            - 右图片背景
	 * @param iv3Resid
	 *            - 左图片
	 * @param btncolor
	 *            - 右按钮文字颜色
	 */
	public void ShowOneModle14(int iv1Resid, String str, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener, int iv3Resid,
	                           int btncolor) {
		// Shows the right button, the right image and the left image together. The left image gets
		// no listener here, so it keeps any listener from an earlier call.
		initThemeOne();
		ivRightBtn.setVisibility(View.VISIBLE);
		ivRightBtn.setText(str);
		ivRightBtn.setBackgroundResource(iv1Resid);
		ivRightBtn.setOnClickListener(iv1ClickListener);
		paddingright.setOnClickListener(iv1ClickListener);
		if (iv1Resid > 0) {
			ivRightBtn.setBackgroundResource(iv1Resid);
		} else {
			ivRightBtn.setBackgroundDrawable(null);
		}
		if (btncolor > 0) {
			ivRightBtn.setTextColor(getResources().getColor(btncolor));
		} else {
			ivRightBtn.setTextColor(ivRightBtn.getTextColors());
		}
		ivRightImage.setVisibility(View.VISIBLE);
		// The right image gets its picture as a background here, where other variants use
		// setImageResource.
		ivRightImage.setBackgroundResource(iv2Resid);
		ivRightImage.setOnClickListener(iv2ClickListener);
		// This replaces the listener set on paddingright a few lines up, so taps there run
		// iv2ClickListener, not the button's listener.
		paddingright.setOnClickListener(iv2ClickListener);
		if (iv2Resid > 0) {
			ivRightImage.setBackgroundResource(iv2Resid);
		} else {
			ivRightImage.setBackgroundDrawable(null);
		}
		ivLeftImage.setVisibility(View.VISIBLE);
		if (iv3Resid > 0) {
			ivLeftImage.setImageResource(iv3Resid);
		} else {
			ivLeftImage.setBackgroundDrawable(null);
		}

	}

	/**
	 * 
	 * @param iv1Resid
	 *            左图片
	 * @param iv2Resid
	 *            左图片，大于0时替换iv1Resid
	 * @param text
	 *            标题文字
	 * @param str
	 *            左按钮文字
	 * @param btncolor
	 *            左按钮文字颜色
	 */
	public void ShowOneModle15(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, String str, int btncolor, String text) {
		initThemeOne();
		// initThemeOne never makes paddingright visible again, so after this call it stays GONE in
		// later variants unless code elsewhere changes it.
		paddingright.setVisibility(View.GONE);
		ivLeftImage.setVisibility(View.VISIBLE);
		ivLeftImage.setImageResource(iv1Resid);
		ivLeftImage.setOnClickListener(iv1ClickListener);
		paddingleft.setOnClickListener(iv1ClickListener);
		ivLeftBtn.setVisibility(View.VISIBLE);
		ivLeftBtn.setText(str);
		// The left button and the left image share iv1ClickListener.
		ivLeftBtn.setOnClickListener(iv1ClickListener);
		// A positive iv2Resid replaces the image set from iv1Resid: with A and B passed, B is
		// shown; with iv2Resid 0, A stays.
		if (iv2Resid > 0) {
			ivLeftImage.setImageResource(iv2Resid);
		} else {
			ivLeftImage.setBackgroundDrawable(null);
		}
		if (btncolor > 0) {
			ivLeftBtn.setTextColor(getResources().getColor(btncolor));
		} else {
			ivLeftBtn.setTextColor(ivLeftBtn.getTextColors());
		}

		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);

	}

	/**
	 * Shows only the collect image. The reset hides everything else, including a title or share
	 * icon from an earlier call, so this cannot be layered on top of another variant.
	 */
	public void Collect(int iv1Resid, OnClickListener iv1ClickListener) {
		initThemeOne();
		paddingright.setVisibility(View.GONE);
		collect_img.setVisibility(View.VISIBLE);
		collect_img.setOnClickListener(iv1ClickListener);
		if (iv1Resid > 0) {
			collect_img.setImageResource(iv1Resid);
		} else {
			collect_img.setBackgroundDrawable(null);
		}

	}

	/**
	 * 调用分享
	 * 
	 * @param iv1Resid
	 *            分享图片
	 * @param iv2Resid
	 *            左图片
	 * @param text
	 *            标题
	 */
	public void Share(int iv1Resid, OnClickListener iv1ClickListener, int iv2Resid, OnClickListener iv2ClickListener, String text) {
		initThemeOne();
		paddingright.setVisibility(View.GONE);
		share_img.setVisibility(View.VISIBLE);
		share_img.setOnClickListener(iv1ClickListener);
		// frameRight gets the share listener too, so taps on it also start the share action.
		frameRight.setOnClickListener(iv1ClickListener);
		if (iv1Resid > 0) {
			share_img.setImageResource(iv1Resid);
		} else {
			share_img.setBackgroundDrawable(null);
		}
		ivLeftImage.setVisibility(View.VISIBLE);
		if (iv2Resid > 0) {
			ivLeftImage.setImageResource(iv2Resid);
		} else {
			ivLeftImage.setBackgroundDrawable(null);
		}
		ivLeftImage.setOnClickListener(iv2ClickListener);
		paddingleft.setOnClickListener(iv2ClickListener);

		tvThemeTitle.setVisibility(View.VISIBLE);
		tvThemeTitle.setText(text);

	}

	/**
	 * The getters return the live views, so callers can change them directly, but the next
	 * ShowOneModle, Collect or Share call hides the reset views again.
	 */
	public View getmViewRootThemeOne() {
		return mViewRootThemeOne;
	}

	public ImageView getIvLeftImage() {
		return ivLeftImage;
	}

	public Button getIvLeftBtn() {
		return ivLeftBtn;
	}

	public TextView getTvThemeTitle() {
		return tvThemeTitle;
	}

	public Button getIvRightBtn() {
		return ivRightBtn;
	}

	public ImageView getIvRightImage() {
		return ivRightImage;
	}

	/**
	 * Returning true consumes every touch that reaches this layout, so taps on empty parts of the
	 * bar do not pass through to views behind it. Children with listeners still get their clicks
	 * first.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Converts density-independent pixels using the display density and truncates the result: 13dp
	 * at density 1.5 gives 19.5, which becomes 19.
	 */
	private int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * initThemeOne never touches ivShadow, so the visibility set here lasts across later variant
	 * calls.
	 */
	public void setShadowVisibility(int visibility) {
		ivShadow.setVisibility(visibility);
	}

}
