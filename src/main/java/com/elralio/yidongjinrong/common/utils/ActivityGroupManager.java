/*
 * Keeps one view per numbered slot inside a single container and shows only the selected slot's
 * view. It does this by toggling visibility rather than by removing the others. A slot's view is
 * swapped only when a different view is passed for it.
 */
package com.elralio.yidongjinrong.common.utils;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 底部切换：每个位置放一个子界面，只显示选中的那个
 */
public class ActivityGroupManager {
	private ViewGroup container;
	private final SparseArray<View> views = new SparseArray<View>();

	public void setContainer(ViewGroup container) {
		// Must be set before showContainer, which adds to and removes from this container.
		this.container = container;
	}

	/**
	 * Puts the view in slot num (replacing the slot's earlier view), shows it and hides the others.
	 */
	public void showContainer(int num, View view) {
		View old = views.get(num);
		if (old != view) {
			if (old != null) {
				container.removeView(old);
			}
			// Android refuses to add a view that still has a parent, so the view is first detached
			// from wherever it sits.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			views.put(num, view);
		}
		// Every stored view is visited, so a slot other than num is set to GONE even if it was
		// never shown.
		for (int i = 0; i < views.size(); i++) {
			views.valueAt(i).setVisibility(views.keyAt(i) == num ? View.VISIBLE : View.GONE);
		}
	}
}
