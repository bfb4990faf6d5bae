/*
 * Binds collected loan products to swipeable list rows and sends each row's cancel button back to
 * the hosting activity. The swipe base class gets the SwipeLayout's id from
 * getSwipeLayoutResourceId, builds new rows through generateView and fills them through
 * fillValues. generateView stores a ViewHolder in the row's tag and fillValues reads it back, so
 * every view it fills must have come from generateView. update swaps the backing list and redraws,
 * and a cancel click passes the item's collectId and position to
 * MyCollectProductsActivity.collectCancel.
 */
package com.elralio.yidongjinrong.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.adapters.BaseSwipeAdapter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.ImageLoaderUtil;
import com.elralio.yidongjinrong.mine.activity.MyCollectProductsActivity;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.bean.CollectProductListResult.ProductList;

import java.util.List;

/**
 * 产品收藏适配器
 * 
 */
public class MyCollectProductsAdapter extends BaseSwipeAdapter {
	private Context context;
	private List<ProductList> list;
	private Activity ac;

	public MyCollectProductsAdapter(Context context,
			List<ProductList> list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	/**
	 * Replaces the list reference and asks the list view to rebind every visible row.
	 */
	public void update(List<ProductList> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}


	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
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
	public View generateView(int position, ViewGroup parent) {
		// Inflating against parent with attach set to false gives the row the parent's layout
		// params without adding it; the list view adds the row itself.
		View view = LayoutInflater.from(ac).inflate(R.layout.my_collect_products_item, parent,
				false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_limit=(TextView) view.findViewById(R.id.tv_requireMoney);
		viewHolder.tv_interest_rate=(TextView) view.findViewById(R.id.tv_rate);
		viewHolder.tv_guarantee_condition=(TextView) view.findViewById(R.id.tv_guarantee);
		viewHolder.tv_purpose=(TextView) view.findViewById(R.id.tv_purpose);
		viewHolder.tv_identity=(TextView) view.findViewById(R.id.tv_identity);
		viewHolder.tv_loan_time= (TextView) view.findViewById(R.id.tv_loanTime);
		viewHolder.tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
		viewHolder.bank_img = (ImageView) view.findViewById(R.id.bank_img);
		viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		viewHolder.tv_loan_deadline = (TextView) view.findViewById(R.id.tv_yearTerm);
		viewHolder.tv_collect_bottom = (TextView) view.findViewById(R.id.tv_collect_bottom);
		viewHolder.tv_collect_top = (TextView) view.findViewById(R.id.tv_collect_top);
		viewHolder.swipe=(SwipeLayout) view.findViewById(R.id.swipe);
		view.setTag(viewHolder);
		return view;
	}
	@Override
	public void fillValues(final int position, View convertView) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ProductList item = (ProductList) getItem(position);
		// A null entry skips binding, which leaves whatever the recycled row showed before.
		if (item != null) {
			// Closes the swipe layout before binding, so a recycled row left open for an earlier
			// product starts out closed.
			viewHolder.swipe.close(false, true);
			// An empty or null bound falls back to "0": loanLimits "5" with loanLimite empty shows
			// "5万~0万".
			String loanLimits="0";
			if(!TextUtils.isEmpty(list.get(position).loanLimits)){
				loanLimits=list.get(position).loanLimits;
			}
			String loanLimite="0";
			if(!TextUtils.isEmpty(list.get(position).loanLimite)){
				loanLimite=list.get(position).loanLimite;
			}
			viewHolder.tv_limit.setText(loanLimits+"万~"
					+loanLimite+"万");
			// The rate range uses the same fallback: minRate "4.35" with rate null shows
			// "4.35%~0%".
			String minRate="0";
			if(!TextUtils.isEmpty(list.get(position).minRate)){
				minRate=list.get(position).minRate;
			}
			String rate="0";
			if(!TextUtils.isEmpty(list.get(position).rate)){
				rate=list.get(position).rate;
			}
			viewHolder.tv_interest_rate.setText(minRate+"%~"+rate+"%");
			if (!TextUtils.isEmpty(list.get(position).officeLogo)) {
				// officeLogo is appended to ApiType.url, so it is expected to be a path relative
				// to that base.
				ImageLoaderUtil.getInstance(context).loadBankImage(
						ApiType.url+list.get(position).officeLogo,
						viewHolder.bank_img);
			} else {
				// No logo: an empty address drops the row's earlier load and shows the default logo.
				ImageLoaderUtil.getInstance(context).loadBankImage(null, viewHolder.bank_img);
			}
			// Comma-separated names are shown slash-separated, for example "A,B" becomes "A/B";
			// purpose and identity below get the same treatment.
			String guarantee=list.get(position).guaranteeConditionName.replaceAll(",", "/");
			viewHolder.tv_guarantee_condition.setText(guarantee);
			String purpose=list.get(position).purposeName.replaceAll(",", "/");
			viewHolder.tv_purpose.setText(purpose);
			viewHolder.tv_name.setText(list.get(position).productName);
			String identity=list.get(position).identityName.replaceAll(",", "/");
			viewHolder.tv_identity.setText(identity);
			viewHolder.tv_loan_deadline.setText(AppUtils.getYearAndMonth(list.get(position).loanLimitName));
			// grantTime is printed as is with the 天 suffix, so 7 gives "7天".
			viewHolder.tv_loan_time.setText(list.get(position).grantTime+"天");
			viewHolder.tv_bank_name.setText(list.get(position).officeName);
			viewHolder.tv_collect_top.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cancel is handled only when the host is a MyCollectProductsActivity;
					// under any other activity the click does nothing.
					if(ac instanceof MyCollectProductsActivity){
						((MyCollectProductsActivity)ac).collectCancel(list.get(position).collectId,position);
					}
				}
			});
		}
	}


	class ViewHolder {
		public SwipeLayout swipe;
		public TextView tv_limit;
		public TextView tv_interest_rate;
		public TextView tv_guarantee_condition;
		public TextView tv_purpose;
		public TextView tv_identity;
		public TextView tv_loan_condition;
		public TextView tv_loan_time;
		public TextView tv_bank_name;
		public ImageView bank_img;
		public TextView tv_name;
		public TextView tv_loan_deadline;
		public TextView tv_collect_bottom;
		public TextView tv_collect_top;
	}




}
