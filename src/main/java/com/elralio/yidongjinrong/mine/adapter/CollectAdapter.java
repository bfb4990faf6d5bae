/*
 * Shows the items of any list as item_mine_label rows, using each element's toString as the label.
 */
package com.elralio.yidongjinrong.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;

import java.util.List;

/**
 * 我的收藏菜单适配器：一行一个标签
 */
public class CollectAdapter extends BaseAdapter {
	private Context context;
	private List list;
	private Activity ac;

	public CollectAdapter(Context context, List list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView still need a non-null list.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps its layout params
			// and the list view does the attaching.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_label, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_label)).setText(list.get(position).toString());
		return convertView;
	}
}
