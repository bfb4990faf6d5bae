/*
 * A HorizontalScrollView with no behaviour of its own: setParam accepts its arguments and does
 * nothing with them, so all scrolling is the base class's.
 */
package com.elralio.yidongjinrong.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滑动的栏目条：内容（一排卡片）超出屏幕宽度时可左右滑动。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * The constructor used when the view is inflated from a layout.
	 */
	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 传入页面、屏幕宽度和栏目内容布局（滑动无需它们）
	 */
	public void setParam(Activity activity, int mScreenWidth, View ll_content) {
	}
}
