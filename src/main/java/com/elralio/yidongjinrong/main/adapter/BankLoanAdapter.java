/*
 * Shows matched loan products, one row each, with product and office names, a limit range, a term,
 * a logo, identity and guarantee tags and a star rating. Each getView call reuses a cached
 * ViewHolder when a row is recycled, fills every field from the product at that position with
 * empty values replaced by defaults, and sets two click handlers. A row tap opens
 * ProductDetailsActivity with the productId. The state label opens WebViewActivity2 on an interest
 * calculator page built from the product's limit, term and rates.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.activities.WebViewActivity2;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.ImageLoaderUtil;
import com.elralio.yidongjinrong.main.activity.ProductDetailsActivity;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.bean.MatchProductsResult;

import java.util.List;

/***
 * 银行贷款适配器
 */
public class BankLoanAdapter extends BaseAdapter {
	private Context context;
	private List<MatchProductsResult.MatchProducts> list;
	private Activity ac;

	public BankLoanAdapter(Context context,
			List<MatchProductsResult.MatchProducts> list,Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	/**
	 * Swaps in a new list and asks the list view to redraw. A null list shows no rows, because
	 * getCount treats it as empty.
	 */
	public void update(List<MatchProductsResult.MatchProducts> list) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_loan_item, null);
			holder = new ViewHolder();
			holder.img_bank = (ImageView) convertView.findViewById(R.id.img_bank);
			holder.tv_mortgage = (TextView) convertView.findViewById(R.id.tv_mortgage);
			holder.tv_bankName = (TextView) convertView.findViewById(R.id.tv_bankName);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			holder.tv_limit1 = (TextView) convertView.findViewById(R.id.tv_limit1);
			holder.tv_regional= (TextView) convertView.findViewById(R.id.tv_regional);
			holder.tv_identity = (TextView) convertView
					.findViewById(R.id.tv_identity);
			holder.tv_guarantee_condition = (TextView) convertView
					.findViewById(R.id.tv_guarantee_condition);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.main_content = (RelativeLayout) convertView.findViewById(R.id.main_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_mortgage.setText(list.get(position).productName);
		holder.tv_bankName.setText(list.get(position).officeName);
		// tv_regional is handed to AppUtils.getYearOrMonth together with the term name and a fixed
		// ARGB color.
		AppUtils.getYearOrMonth(holder.tv_regional, list.get(position).loanLimitName, 0xFF690ECE);
		// An empty or null limit shows "0" rather than a blank, for both the lower and the upper
		// bound.
		holder.tv_limit.setText(!TextUtils.isEmpty(list.get(position).loanLimits)?list.get(position).loanLimits:"0");
		holder.tv_limit1.setText(!TextUtils.isEmpty(list.get(position).loanLimite)?list.get(position).loanLimite:"0");
		// The logo is loaded only when a path is present; the path is appended to ApiType.url.
		// With no path the loader still cancels the row's earlier load and shows the default logo.
		if (!TextUtils.isEmpty(list.get(position).logo)) {
			ImageLoaderUtil.getInstance(context).loadBankImage(
					ApiType.url+list.get(position).logo, holder.img_bank);
		} else {
			ImageLoaderUtil.getInstance(context).loadBankImage(null, holder.img_bank);
		}
		
		// A comma list becomes a slash list, so "a,b" shows as "a/b". A null or empty value sets
		// an empty string, so a recycled row drops its old text.
		String identityStr=list.get(position).identityName;
		String identity="";
		if(!TextUtils.isEmpty(identityStr)){
			identity=identityStr.replaceAll(",", "/");
		}
		
		holder.tv_identity.setText(identity);
		
		String guaranteeConditionStr=list.get(position).guaranteeConditionName;
		String guaranteeCondition="";
		if(!TextUtils.isEmpty(guaranteeConditionStr)){
			guaranteeCondition=guaranteeConditionStr.replaceAll(",", "/");
		}
		holder.tv_guarantee_condition.setText(guaranteeCondition);
		
		// match is halved to give the star rating, so "8" gives 4. It must parse as a float, or
		// Float.valueOf throws NumberFormatException. No match shows no stars.
		if(list.get(position).match!=null){
			holder.ratingBar.setRating((Float.valueOf(list.get(position).match)/2));
		}else{
			holder.ratingBar.setRating(0);
		}
		
		// Listeners are reset on every bind, so a recycled row opens the product for its current
		// position.
		holder.main_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, ProductDetailsActivity.class);
				intent.putExtra("productId", list.get(position).productId);
				context.startActivity(intent);
			}
		});
		
		holder.tv_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, WebViewActivity2.class);
				
				// Each empty query value falls back to "0". A product with loanLimite "50" and no
				// term name therefore yields money=50&year=0 in the URL.
				String loanLimite=TextUtils.isEmpty(list.get(position).loanLimite)?"0":list.get(position).loanLimite;
				String loanLimitName=TextUtils.isEmpty(list.get(position).loanLimitName)?"0":list.get(position).loanLimitName;
				String minRate=TextUtils.isEmpty(list.get(position).minRate)?"0":list.get(position).minRate;
				String maxRate=TextUtils.isEmpty(list.get(position).maxRate)?"0":list.get(position).maxRate;
				
				
				// The values are joined into the query string as they are, after the ApiType.url
				// base and the calculator page path. The extra type 2 is passed along to the web
				// view activity.
				intent.putExtra("url", ApiType.url+"/wx/InterestCalculator.html?money="+loanLimite+"&year="+loanLimitName+"&minRate="+minRate+"&maxRate="+maxRate);
				intent.putExtra("type", 2);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView img_bank; // 银行logo
		public TextView tv_bankName; // 银行名字
		public TextView tv_mortgage; //贷款名称
		public TextView tv_limit; // 贷款额度
		public TextView tv_limit1; // 贷款额度
		public TextView tv_state; // 贷款状态
		public TextView tv_regional;
		public TextView tv_identity; // 身份标识
		public TextView tv_guarantee_condition; // 担保条件
		public RatingBar ratingBar;// 匹配星级
		public RelativeLayout main_content;
	}
}
