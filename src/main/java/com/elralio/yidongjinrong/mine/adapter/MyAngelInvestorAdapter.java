/*
 * Shows a list of plain strings as investor rows, each with a cancel-collect button and a
 * join-group-chat button. getView inflates a row only when no recycled view is passed in. It
 * caches the row's child views in a ViewHolder kept as the view's tag, then binds the string and
 * both click handlers on every call. update swaps the backing list, and a cancel click removes
 * from whichever list is current and redraws.
 */
package com.elralio.yidongjinrong.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.utils.MyToast;

import java.util.List;

/**
 * 我的天使投资人适配器
 * 
 */
public class MyAngelInvestorAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private Activity ac;

	public MyAngelInvestorAdapter(Context context, List<String> list,
			Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	public void update(List<String> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_angel_coffee_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_investor_head_portrait=(ImageView) convertView.findViewById(R.id.img_investor_head_portrait);
			viewHolder.tv_investor_name=(TextView) convertView.findViewById(R.id.tv_investor_name);
			viewHolder.img_jobs=(ImageView) convertView.findViewById(R.id.img_jobs);
			viewHolder.tv_investor=(TextView) convertView.findViewById(R.id.tv_investor);
			viewHolder.tv_collect=(TextView) convertView.findViewById(R.id.tv_collect);
			viewHolder.tv_join_group_chat=(TextView) convertView.findViewById(R.id.tv_join_group_chat);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text, background and listeners are set again on every call because a recycled row still
		// carries those of the item it showed before.
		viewHolder.tv_investor.setText(list.get(position));
		
		viewHolder.tv_collect.setText("取消收藏");
		viewHolder.tv_collect.setBackgroundResource(R.drawable.backgroud_darkgrey_gradient);
		viewHolder.tv_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes from the list object handed in by the constructor or by update, not a
				// copy, so the caller's list shrinks too; the index is the position captured when
				// this row was last bound.
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		viewHolder.tv_join_group_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyToast.showToast(context, "邀请加入群聊-请求接口");
			}
		});
		return convertView;
	}

	
	class ViewHolder {
		public ImageView img_investor_head_portrait;
		public TextView tv_investor_name;
		public ImageView img_jobs;
		public TextView tv_investor;
		public TextView tv_collect;
		public TextView tv_join_group_chat;
	}




}
