/*
 * Binds a list of loan demand records to swipeable list rows and sends row actions back to the
 * hosting screen. generateView inflates one row and stores a ViewHolder of its views in the view's
 * tag. fillValues later reads that tag, so it only works on views made by generateView. For each
 * item, fillValues fills the text fields and maps the status code to a label, a background and the
 * bottom action to show. It then attaches delete and cancel-or-recall listeners that call into
 * MyLoanDemandActivity, and update swaps the backing list and asks the list to redraw.
 */
package com.elralio.yidongjinrong.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.adapters.BaseSwipeAdapter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.mine.activity.MyLoanDemandActivity;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;

import java.util.List;

public class MyLoanDemandAdapter extends BaseSwipeAdapter{
private Context context;
/**
 * Host screen for row actions; taps are forwarded only when it is a MyLoanDemandActivity,
 * otherwise the listeners do nothing.
 */
private Activity ac;
/**
 * Backing data, kept as the caller's list reference rather than a copy; may be null, in which case
 * getCount reports 0 rows.
 */
private List<CurrentLoanDemandResult.LoanDemandInfo> list;
public MyLoanDemandAdapter(Context context,List<CurrentLoanDemandResult.LoanDemandInfo> list,Activity ac){
	super();
	this.context=context;
	this.list=list;
	this.ac=ac;
}

/**
 * Replaces the list reference wholesale and then notifies observers so the list redraws from the
 * new data.
 */
public void update(List<CurrentLoanDemandResult.LoanDemandInfo> list) {
	this.list=list;
	notifyDataSetChanged();
}
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Must match the SwipeLayout id inside my_loan_demand_item, the same id generateView uses
		// to fill holder.swipe.
		return R.id.swipe;
	}

	@Override
	public int getCount() {
		return (list!=null)?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// attachToRoot is false, so the parent's layout params apply but this call does not add
		// the view to the parent.
		View convertView =LayoutInflater.from(context).inflate(R.layout.my_loan_demand_item, parent, false);
		ViewHolder holder=new ViewHolder();
		holder.tv_use=(TextView) convertView.findViewById(R.id.tv_use);
		holder.tv_mortgage_moneyNumber=(TextView) convertView.findViewById(R.id.tv_mortgage_moneyNumber);
		holder.tv_project_number=(TextView) convertView.findViewById(R.id.tv_project_number);
		holder.tv_limit=(TextView) convertView.findViewById(R.id.tv_limit);
		holder.tv_regional=(TextView) convertView.findViewById(R.id.tv_regional);
		holder.tv_identity=(TextView) convertView.findViewById(R.id.tv_identity);
		holder.tv_guarantee_condition=(TextView) convertView.findViewById(R.id.tv_guarantee_condition);
		holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
		holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
		
		
		holder.linear_reCalling_top=(LinearLayout) convertView.findViewById(R.id.linear_reCalling_top);
		holder.linear_cancel_top=(LinearLayout) convertView.findViewById(R.id.linear_cancel_top);
		holder.linear_delete_top=(LinearLayout) convertView.findViewById(R.id.linear_delete_top);
		holder.linear_reCalling_bottom=(LinearLayout) convertView.findViewById(R.id.linear_reCalling_bottom);
		holder.linear_cancel_bottom=(LinearLayout) convertView.findViewById(R.id.linear_cancel_bottom);
		holder.linear_delete_bottom=(LinearLayout) convertView.findViewById(R.id.linear_delete_bottom);
		
		holder.linear_cancel_reCalling_bottom=(LinearLayout) convertView.findViewById(R.id.linear_cancel_reCalling_bottom);
		holder.linear_cancel_reCalling_top=(LinearLayout) convertView.findViewById(R.id.linear_cancel_reCalling_top);
		
		holder.swipe =(SwipeLayout)convertView.findViewById(R.id.swipe);
		
		// The holder is stored on the view so fillValues can get it back with getTag instead of
		// repeating every findViewById lookup.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		
		
		ViewHolder holder=(ViewHolder) convertView.getTag();
		final CurrentLoanDemandResult.LoanDemandInfo item=(CurrentLoanDemandResult.LoanDemandInfo) this.getItem(position);
		// A null entry leaves the row's views exactly as the previous bind left them.
		if(item!=null) {
			
			// close runs on every bind, whether or not this row was open.
			holder.swipe .close(false, true);
			
			 holder.tv_mortgage_moneyNumber.setText(list.get(position).demandName);
				 holder.tv_project_number.setText(list.get(position).demandCode);
				 // The amount gets the 万 unit appended, so a loanMoney of 50 shows as "50万".
				 holder.tv_limit.setText(list.get(position).loanMoney+"万");
					
					// The loan term name goes to AppUtils.getYearOrMonth together with tv_regional
					// and Color.RED, instead of a plain setText.
					AppUtils.getYearOrMonth(holder.tv_regional, list.get(position).loanLimitName, Color.RED);
				
				 holder.tv_identity.setText(list.get(position).identityName);
				 holder.tv_guarantee_condition.setText(list.get(position).guaranteeConditionName);
				 holder.tv_use.setText(list.get(position).purposeName);
				 holder.tv_date.setText(list.get(position).releaseTime); 
				 // Captured as final so the click listener below can branch on the status this row
				 // had when it was bound.
				 final String status= list.get(position).status;
				// 状态 
				 if("1".equals(status)){
					 // Codes 1 and 2 (pending, published) show the cancel action, 3 and 5
					 // (cancelled, expired) show recall, and 4 and 6 (deleted, traded) hide both.
					 // Any other value, including null, matches no branch, so the label and
					 // visibilities keep what the reused row last had.
					 holder.tv_state.setText("待发布");
					 holder.tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yifabu);
					 holder.linear_cancel_bottom.setVisibility(View.VISIBLE);
					 holder.linear_reCalling_bottom.setVisibility(View.GONE);
				 }else if( "2".equals(status)){
					 holder.tv_state.setText("已发布");
					 holder.tv_state.setBackgroundResource(R.drawable.orange);
					 holder.linear_cancel_bottom.setVisibility(View.VISIBLE);
					 holder.linear_reCalling_bottom.setVisibility(View.GONE);
				 }else if("3".equals(status)){
					 holder.tv_state.setText("已取消");
					 holder.tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yiquxiao);
					 holder.linear_cancel_bottom.setVisibility(View.GONE);
					 holder.linear_reCalling_bottom.setVisibility(View.VISIBLE);
				 }else if("4".equals(status)){
					 holder.tv_state.setText("已删除");
					 holder.tv_state.setBackgroundResource(R.drawable.zhonghui);
					 holder.linear_cancel_bottom.setVisibility(View.GONE);
					 holder.linear_reCalling_bottom.setVisibility(View.GONE);
				 }else if("5".equals(status)){
					 holder.tv_state.setText("已过期");
					 holder.tv_state.setBackgroundResource(R.drawable.shenhui);
					 holder.linear_cancel_bottom.setVisibility(View.GONE);
					 holder.linear_reCalling_bottom.setVisibility(View.VISIBLE);
				 }else if("6".equals(status)){
					 holder.tv_state.setText("已成交");
					 holder.tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yichengjiao);
					 holder.linear_cancel_bottom.setVisibility(View.GONE);
					 holder.linear_reCalling_bottom.setVisibility(View.GONE);
				 } 
				
				 // 顶部状态 
				 //删除
				 holder.linear_delete_top.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // The position passed to the activity is the one captured when the row
						 // was bound, sent along with that item's demand id.
						 if(ac instanceof MyLoanDemandActivity) {
							 ((MyLoanDemandActivity)ac).deleteData(list.get(position).demandId, position);
						 }
					 }
				 });
				 //取消 
				 holder.linear_cancel_reCalling_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//点击重新发起
						if("5".equals(status)||"3".equals(status)){
					       // For statuses 3 and 5 the activity gets this row's demand id, the
					       // demand id of the first item in the list, and the whole record.
					       if(ac instanceof MyLoanDemandActivity) {
					    	   ((MyLoanDemandActivity)ac).reCallingData(list.get(position).demandId,list.get(0).demandId,list.get(position));
					       }
					       
						}else{
							// 其他的取消 
							if( "6".equals(status)){
								//确认成交的情况下取消不做任何处理
								
							}else{
								// Reached for every status other than 3, 5 and 6, including codes
								// that got no label above.
								if(ac instanceof MyLoanDemandActivity) {
						    	   ((MyLoanDemandActivity)ac).cancelData(list.get(position).demandId, position);
						       }
							}
							
						}
						
					}
				});
		}
	}
	/**
	 * Holds a row's views after one lookup; generateView stores it in the view tag and fillValues
	 * reads it back.
	 */
	class ViewHolder{
		 public   TextView tv_use,
		  tv_mortgage_moneyNumber,
		  tv_limit,
		  tv_regional,
		  tv_identity,
		  tv_guarantee_condition,
		  tv_date,
		  tv_project_number,
		  tv_state;
		 public LinearLayout linear_reCalling_top,linear_cancel_top,linear_delete_top,linear_reCalling_bottom,linear_cancel_bottom,linear_delete_bottom;
		 public LinearLayout linear_cancel_reCalling_bottom,linear_cancel_reCalling_top;
		 public   SwipeLayout swipe;
    }
}
