/*
 * Pages through a fixed list of ImageViews, one per page. Instantiating a page adds the list's own
 * view to the pager, and destroying it removes that view.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图适配器，每页一张图片
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> list;

	public ViewPagerAdapter(Context context, List<ImageView> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = list.get(position);
		// The same ImageView is added each time and a view can have only one parent, so
		// destroyItem must remove it before that page is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
