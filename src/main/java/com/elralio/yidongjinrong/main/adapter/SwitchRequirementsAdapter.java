/*
 * Shows loan demands as swipeable rows on top of BaseSwipeAdapter: generateView inflates a row and
 * stores its looked-up views in a holder on the tag, and fillValues binds one demand into such a
 * row. The demand's currentDemand flag picks a card image or a plain background, and its status
 * picks the badge and the action button. The buttons hand work to SwitchingRequirementsActivity,
 * calling getData with "release", "cancel" or "update", or deleteData with the demandId and
 * position; in any other host activity a tap does nothing.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.adapters.BaseSwipeAdapter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.main.activity.SwitchingRequirementsActivity;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult.LoanDemandInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SwitchRequirementsAdapter extends BaseSwipeAdapter {
	private Context context;
	private List<LoanDemandInfo> list;
	private Activity activity;
	public SwitchRequirementsAdapter(Context context, List<LoanDemandInfo> list, Activity activity) {
		this.context = context;
		this.list = list;
		this.activity = activity;
	}

	/**
	 * The listeners read list at click time, so after a swap a click uses whatever demand now sits
	 * at the captured position.
	 */
	public void update(List<LoanDemandInfo> list) {
		this.list = list;
		notifyDataSetChanged();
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
	 * Every row uses the same id, that of the SwipeLayout inside the item layout.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.ac_loan_switching_project_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.tv_money_number = (TextView) convertView.findViewById(R.id.tv_money_number);
		holder.tv_project_number = (TextView) convertView.findViewById(R.id.tv_project_number);
		holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
		holder.tv_deadline = (TextView) convertView.findViewById(R.id.tv_deadline);
		holder.tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
		holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
		holder.tv_guarantee_condition = (TextView) convertView.findViewById(R.id.tv_guarantee_condition);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		holder.tv_call_single = (TextView) convertView.findViewById(R.id.tv_call_single);
		holder.tv_change_demand = (TextView) convertView.findViewById(R.id.tv_change_demand);
		
		holder.main_content = (RelativeLayout) convertView.findViewById(R.id.main_content);
		holder.linear_delete_top = (LinearLayout) convertView.findViewById(R.id.linear_delete_top);
		holder.linear_delete_bottom = (LinearLayout) convertView.findViewById(R.id.linear_delete_bottom);
		holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
		
		// fillValues casts the tag back to a ViewHolder, so it expects views built here.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// getItem returns list.get(position); a null entry skips all binding and leaves the
		// recycled row's old content.
		LoanDemandInfo loanDemandInfo = (LoanDemandInfo) getItem(position);
		if (loanDemandInfo != null) {
			// Closing on each bind keeps a row that was swiped open for another demand from
			// showing up open.
			holder.swipe.close(false, true);
			// Only a currentDemand of "1" gets the card image; every other value, null included,
			// gets the rounded background.
			if("1".equals(list.get(position).currentDemand)){
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
		        // RGB_565 stores 2 bytes per pixel and no alpha, against 4 for ARGB_8888, halving
		        // the bitmap's memory.
		        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		        opt.inPurgeable = true;
		        opt.inInputShareable = true;
		        //获取资源图片 
		        InputStream is = context.getResources().openRawResource(R.drawable.wodedaikuanxuqiu_kapian); 
		        // A fresh bitmap is decoded on each bind of a current demand, and the stream is
		        // closed once decoding is done.
		        Bitmap bm = BitmapFactory.decodeStream(is,null,opt); 
		        try {
		        	is.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
		        holder.main_content.setBackgroundDrawable(bd);
			}else{
				holder.main_content.setBackgroundResource(R.drawable.backgroud_corners);
			}
			holder.tv_money_number.setText(list.get(position).demandName);
			// The demand code follows the localized demand_number prefix.
			holder.tv_project_number.setText(context.getString(R.string.demand_number)
					+list.get(position).demandCode);
			holder.tv_limit.setText(list.get(position).loanMoney+"万");
			// AppUtils.getYearOrMonth writes loanLimitName into tv_deadline with this opaque ARGB
			// colour.
			AppUtils.getYearOrMonth(holder.tv_deadline, list.get(position).loanLimitName, 0xFFFF6C00);
			holder.tv_identity.setText(list.get(position).identityName);
			holder.tv_use.setText(list.get(position).purposeName);
			holder.tv_guarantee_condition.setText(list.get(position).guaranteeConditionName);
			holder.tv_date.setText(list.get(position).releaseTime);
			
			// Same status codes as the badge labels; an unmatched or null status leaves the
			// recycled row's label and background in place.
			String status = list.get(position).status;
			if("1".equals(status)){
				holder.tv_state.setText("待发布");
				holder.tv_state.setBackgroundResource(R.drawable.button_backgroud_red_press);
			}else if("2".equals(status)){
				holder.tv_state.setText("已发布");
				holder.tv_state.setBackgroundResource(R.drawable.button_backgroud_red);
			}else if("3".equals(status)){
				holder.tv_state.setText("已取消");
				holder.tv_state.setBackgroundResource(R.drawable.backgroud_frenchgrey_corners);
			}else if("4".equals(status)){
				holder.tv_state.setText("已删除");
				holder.tv_state.setBackgroundResource(R.drawable.backgroud_ingrey_corners);
			}else if("5".equals(status)){
				holder.tv_state.setText("已过期");
				holder.tv_state.setBackgroundResource(R.drawable.backgroud_blackgray_corners);
			}else if("6".equals(status)){
				holder.tv_state.setText("已成交");
				holder.tv_state.setBackgroundResource(R.drawable.backgroud_green_corners);
			}
			
			// Expired or cancelled demands offer a release request that passes the whole demand,
			// published ones a cancel request passing null, and the rest hide the button with
			// INVISIBLE so it keeps its space in the layout.
			if("5".equals(status) || "3".equals(status)){
				holder.tv_call_single.setText(context.getString(R.string.call_single));
				holder.tv_call_single.setVisibility(View.VISIBLE);
				// position is final and captured, while list is read only when the button is
				// tapped.
				holder.tv_call_single.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(activity instanceof SwitchingRequirementsActivity){
							((SwitchingRequirementsActivity)activity).getData("release", list.get(position).demandId, list.get(position));
						}
					}
				});
			}else if("2".equals(status)){
				holder.tv_call_single.setText(context.getString(R.string.cancel_publishing));
				holder.tv_call_single.setVisibility(View.VISIBLE);
				holder.tv_call_single.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(activity instanceof SwitchingRequirementsActivity){
							((SwitchingRequirementsActivity)activity).getData("cancel", list.get(position).demandId, null);
						}
					}
				});
			}else{
				holder.tv_call_single.setText("");
				holder.tv_call_single.setVisibility(View.INVISIBLE);
			}
			
			// The change button is wired for every status and always asks for an "update" of this
			// demand.
			holder.tv_change_demand.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(activity instanceof SwitchingRequirementsActivity){
						((SwitchingRequirementsActivity)activity).getData("update", list.get(position).demandId, null);
					}
				}
			});
			
			// Only the top delete area gets a listener here.
			holder.linear_delete_top.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Both the id and the row position go to deleteData.
					if(activity instanceof SwitchingRequirementsActivity){
						((SwitchingRequirementsActivity)activity).deleteData(list.get(position).demandId, position);
					}
				}
			});
			
		}
	}
	
	/**
	 * Holds the views found in generateView so fillValues can bind them without new lookups.
	 */
	class ViewHolder{
		public TextView tv_money_number, tv_project_number, tv_limit, tv_deadline, tv_identity, tv_use,
			tv_guarantee_condition, tv_date, tv_state, tv_call_single, tv_change_demand;
		public RelativeLayout main_content;
		public LinearLayout linear_delete_top, linear_delete_bottom;
		public SwipeLayout swipe;
	}
}
