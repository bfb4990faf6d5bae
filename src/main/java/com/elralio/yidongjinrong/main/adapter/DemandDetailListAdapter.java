/*
 * Binds a list of strings to text_item rows, one string per row, and reuses convertView without a
 * holder.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;

import java.util.List;

/**
 * 需求详情中按身份列出的信息（年收入：…）
 */
public class DemandDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public DemandDetailListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
			// Inflated with no parent, so the layout_ attributes on the row's root are not
			// applied; findViewById then runs on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.text_item, null);
		}
		TextView text_item_name = (TextView) convertView.findViewById(R.id.text_item_name);
		text_item_name.setText(list.get(position));
		return convertView;
	}
}
