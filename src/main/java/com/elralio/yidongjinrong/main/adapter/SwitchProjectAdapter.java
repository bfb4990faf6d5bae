/*
 * Lists plain strings, one per row, putting each into the project-number field of the item layout
 * and leaving the other looked-up views as the layout defines them. Tapping a row's main content
 * shows a toast with its position, and update() swaps the list and redraws.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.utils.MyToast;

import java.util.List;

public class SwitchProjectAdapter extends BaseAdapter {
	
	private List<String> list;
	private Context context;
	private Activity ac;

	public SwitchProjectAdapter(Context context, List<String> list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	/**
	 * The new list must not be null, because getCount calls size() on it directly.
	 */
	public void update(List<String> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder ;
		if(convertView==null){
			// With a null root, the layout_ attributes on the item's root view are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_raise_public_switching_project_item, null);
			holder = new ViewHolder();
			holder.tv_money_number = (TextView) convertView.findViewById(R.id.tv_money_number);
			holder.tv_project_number = (TextView) convertView.findViewById(R.id.tv_project_number);
			holder.tv_industry = (TextView) convertView.findViewById(R.id.tv_industry);
			holder.tv_regional = (TextView) convertView.findViewById(R.id.tv_regional);
			holder.tv_maturity = (TextView) convertView.findViewById(R.id.tv_maturity);
			holder.tv_transfer_rate = (TextView) convertView.findViewById(R.id.tv_transfer_rate);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.frame_selected = (FrameLayout) convertView.findViewById(R.id.frame_selected);
			holder.tv_agai_released = (TextView) convertView.findViewById(R.id.tv_agai_released);
			holder.main_content = (RelativeLayout) convertView.findViewById(R.id.main_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_project_number.setText(list.get(position));
		
		// The listener is set again on every bind, so a recycled view reports the position it
		// currently shows.
		holder.main_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// For the fourth row this shows "click3", since positions start at 0.
				MyToast.showToast(context, "click"+position);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView tv_money_number, tv_project_number, tv_industry, tv_regional, tv_maturity, tv_transfer_rate, tv_date,
		tv_agai_released;
		public FrameLayout frame_selected;
		public RelativeLayout main_content;
	}
}
