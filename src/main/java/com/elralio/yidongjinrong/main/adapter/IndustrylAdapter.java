/*
 * Binds strings to text_item chips and marks at most one of them as selected, the position stored
 * by setSeclection; -1 means none is selected.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;

import java.util.List;

/**
 * 行业标签（单选），选中的标签高亮
 */
public class IndustrylAdapter extends BaseAdapter {

	private Activity ac;
	private List<String> list;
	private int clickTemp = -1;

	public IndustrylAdapter(Activity ac, List<String> list) {
		this.ac = ac;
		this.list = list;
	}

	/*
	 * 设置选择项
	 */
	public void setSeclection(int position) {
		// Only stores the position; the rows change the next time getView runs, for example after
		// notifyDataSetChanged.
		clickTemp = position;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ac).inflate(R.layout.text_item, null);
			// The holder keeps the text view on the recycled row, so later binds skip
			// findViewById.
			holder = new ViewHolder();
			holder.text_item_name = (TextView) convertView.findViewById(R.id.text_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_item_name.setText(list.get(position));
		// text_item's chip shows the selected state
		holder.text_item_name.setSelected(clickTemp == position);
		return convertView;
	}

	class ViewHolder {
		public TextView text_item_name;
	}
}
