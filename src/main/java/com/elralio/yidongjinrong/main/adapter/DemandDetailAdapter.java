/*
 * Shows demand-detail tags in the same rows as DemandDetailListAdapter, but marks each row's text
 * view as selected so the row layout draws it as a chosen tag.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elralio.yidongjinrong.R;

import java.util.List;

/**
 * 需求详情的标签（有车、有房……）：与信息行相同，标签显示为选中
 */
public class DemandDetailAdapter extends DemandDetailListAdapter {

	public DemandDetailAdapter(Context context, List<String> list, Activity ac) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Set on every call, for recycled rows too, because the parent's getView reuses
		// convertView.
		view.findViewById(R.id.text_item_name).setSelected(true);
		return view;
	}
}
