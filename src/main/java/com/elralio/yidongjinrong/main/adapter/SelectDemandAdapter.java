/*
 * Shows loan demands as rows with a checkbox and lets the user pick at most one of them, reporting
 * the chosen demandId to SelectDemandActivity. The isSelect map, keyed by row position, is the
 * only record of the choice: both the row-click listener and the checkbox listener rewrite it and
 * then call notifyDataSetChanged, so every visible row redraws its box from the map. The
 * constructor seeds one false entry per starting row, while update() swaps the list and leaves the
 * map as it is. getView binds the text fields and a status badge before attaching the listeners.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.main.activity.SelectDemandActivity;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult.LoanDemandInfo;

import java.util.HashMap;
import java.util.List;

public class SelectDemandAdapter extends BaseAdapter {
	
	private List<LoanDemandInfo> list;
	private Context context;
	/**
	 * Used for instanceof checks and casts to SelectDemandActivity, which receives the chosen
	 * demandId.
	 */
	private Activity ac;

	public SelectDemandAdapter(Context context, List<LoanDemandInfo> list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
		// The list passed in must not be null, since its size() is read here to seed one false
		// entry per position.
		isSelect = new HashMap<Integer, Boolean>();
		for(int i=0;i<list.size();i++){
			isSelect.put(i, false);
		}
	}

	/**
	 * Entries stay keyed by position, so after a swap a true entry at position 2 marks whichever
	 * row now sits at position 2.
	 */
	public void update(List<LoanDemandInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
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

	/**
	 * Position to selected flag, shared by getView and both listeners; the listeners leave at most
	 * one true value.
	 */
	private HashMap<Integer, Boolean> isSelect;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			// Inflating against parent without attaching it lets the parent's layout params apply
			// to the row's root.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_demand_item, parent, false);
			holder = new ViewHolder();
			holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			holder.main_content = (RelativeLayout) convertView.findViewById(R.id.main_content);
			holder.tv_mortgage_moneyNumber = (TextView) convertView.findViewById(R.id.tv_mortgage_moneyNumber);
			holder.tv_project_number = (TextView) convertView.findViewById(R.id.tv_project_number);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			holder.tv_regional = (TextView) convertView.findViewById(R.id.tv_regional);
			holder.tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
			holder.tv_guarantee_condition = (TextView) convertView.findViewById(R.id.tv_guarantee_condition);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.select_demand_check = (CheckBox) convertView.findViewById(R.id.select_demand_check);
			holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_mortgage_moneyNumber.setText(list.get(position).demandName);
		holder.tv_project_number.setText(list.get(position).demandCode);
		// The amount gets the unit 万 (ten thousand) appended, so a loanMoney of 50 shows as "50万".
		holder.tv_limit.setText(list.get(position).loanMoney+"万");
		holder.tv_use.setText(list.get(position).purposeName);
		holder.tv_regional.setText(AppUtils.getYearAndMonth(list.get(position).loanLimitName));
		holder.tv_identity.setText(list.get(position).identityName);
		holder.tv_guarantee_condition.setText(list.get(position).guaranteeConditionName);
		holder.tv_date.setText(list.get(position).releaseTime);
		
		// Positions with no map entry, such as rows added by update(), show as unchecked. The
		// previous row's listener is dropped first, so redrawing the box reports no change.
		holder.select_demand_check.setOnCheckedChangeListener(null);
		holder.select_demand_check.setChecked(isSelect.get(position) != null ? isSelect.get(position) : false);
		
		// Codes "1" to "6" map to pending, published, cancelled, deleted, expired and closed; a
		// null or other status matches none and keeps the label and background a recycled row
		// already had.
		String status = list.get(position).status;
		if("1".equals(status)){
			holder.tv_state.setText("待发布");
			holder.tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yifabu);
		}else if("2".equals(status)){
			holder.tv_state.setText("已发布");
			holder.tv_state.setBackgroundResource(R.drawable.orange);
		}else if("3".equals(status)){
			holder.tv_state.setText("已取消");
			holder.tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yiquxiao);
		}else if("4".equals(status)){
			holder.tv_state.setText("已删除");
			holder.tv_state.setBackgroundResource(R.drawable.zhonghui);
		}else if("5".equals(status)){
			holder.tv_state.setText("已过期");
			holder.tv_state.setBackgroundResource(R.drawable.shenhui);
		}else if("6".equals(status)){
			holder.tv_state.setText("已成交");
			holder.tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yichengjiao);
		}
		
		holder.main_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Acts only inside SelectDemandActivity. Tapping an unchecked row clears every
				// other entry, marks this one and reports its demandId; tapping a checked row
				// unchecks the box, and its listener clears the choice.
				if(ac instanceof SelectDemandActivity){
					// The box state read here is the one the last bind set from isSelect.
					if(!holder.select_demand_check.isChecked()){
						for(int j=0;j<list.size();j++){
							if(j != position){
								isSelect.put(j, false);
							}
						}
						isSelect.put(position, true);
						((SelectDemandActivity)ac).DemandId(list.get(position).demandId);
						
					}else{
						holder.select_demand_check.setChecked(false);
					}
				}
				// The list is redrawn even when the host is not a SelectDemandActivity.
				notifyDataSetChanged();
			}
		});
		
		holder.select_demand_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The cast below has no type check, so ac must be a SelectDemandActivity. Clearing
				// the other entries first keeps the selection to one row. Unchecking clears this
				// row's entry and the reported demandId.
				if(isChecked){
					
					// With three rows and row 1 checked, entries 0 and 2 become false and entry 1
					// true.
					for(int j=0;j<list.size();j++){
						if(j != position){
							isSelect.put(j, false);
						}
					}
					isSelect.put(position, true);
					((SelectDemandActivity)ac).DemandId(list.get(position).demandId);
				}else{
					isSelect.put(position, false);
					((SelectDemandActivity)ac).DemandId("");
				}
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the looked-up views in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder{
		public TextView tv_mortgage_moneyNumber, tv_project_number, tv_limit, tv_use, tv_regional, tv_identity, 
		tv_guarantee_condition, tv_date, tv_state;
		public SwipeLayout swipe;
		public RelativeLayout main_content;
		public CheckBox select_demand_check;
	}
}
