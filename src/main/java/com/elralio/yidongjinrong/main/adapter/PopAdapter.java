/*
 * Binds option entries to text_item rows and shows each entry's label; getItem returns the whole
 * entry, so a click handler can read its other fields.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;

import java.util.List;

/**
 * 选项列表：每行一个选项名称，点击由 PopActivity 处理
 */
public class PopAdapter extends BaseAdapter {

	private Context context;
	private List<EnumValueResult.ListInfo> list;
	private Activity ac;

	public PopAdapter(Context context, List<EnumValueResult.ListInfo> list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
			// Inflated without a parent and bound without a holder, so findViewById runs on every
			// call.
			convertView = LayoutInflater.from(context).inflate(R.layout.text_item, null);
		}
		TextView text_item_name = (TextView) convertView.findViewById(R.id.text_item_name);
		text_item_name.setText(list.get(position).label);
		return convertView;
	}
}
