/*
 * Shows the products of one credit manager as rows of name, purpose, limit range, rate range,
 * term, grant time, identity and guarantee conditions. getView reuses a cached ViewHolder for
 * recycled rows and rebinds each shown field from the product at that position. Missing numeric
 * fields fall back to "0" and missing tag lists to an empty string, so each field it binds is
 * overwritten when a row is recycled. The rows have no click handlers.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.net.bean.CreditManagerDetailResult;

import java.util.List;

/***
 * 客户经理产品适配器
 */
public class CreditManagerDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CreditManagerDetailResult.ProductList> list;
	private Activity ac;

	public CreditManagerDetailAdapter(Context context, List<CreditManagerDetailResult.ProductList> list,Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	public void update(List<CreditManagerDetailResult.ProductList> list) {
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
					R.layout.item_credit_manager_detail, null);
			holder = new ViewHolder();
			holder.tv_loan_term = (TextView) convertView
					.findViewById(R.id.tv_loan_term);
			holder.tv_launch_date = (TextView) convertView
					.findViewById(R.id.tv_launch_date);
			holder.tv_limit= (TextView) convertView.findViewById(R.id.tv_limit);
			holder.purpose= (TextView) convertView.findViewById(R.id.purpose);
			holder.tv_interest_rates= (TextView) convertView.findViewById(R.id.tv_interest_rates);
			holder.tv_loan_terms = (TextView) convertView.findViewById(R.id.tv_loan_terms);
			holder.tv_identity= (TextView) convertView.findViewById(R.id.tv_identity);
			holder.tv_guarantee_condition= (TextView) convertView.findViewById(R.id.tv_guarantee_condition);
			holder.tv_loan_time= (TextView) convertView.findViewById(R.id.tv_loan_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_loan_term.setText(list.get(position).productName);
		
		// purposeName is a comma list shown with slashes, so "a,b,c" becomes "a/b/c". replaceAll
		// treats the comma as a regex, and it matches a comma literally.
		String purposeStr=list.get(position).purposeName;
		String purpose="";
		if(!TextUtils.isEmpty(purposeStr)){
			purpose=purposeStr.replaceAll(",", "/");
		}
		holder.purpose.setText(purpose);
		
		String loanLimits = !TextUtils.isEmpty(list.get(position).loanLimits)?list.get(position).loanLimits:"0";
		String loanLimite = !TextUtils.isEmpty(list.get(position).loanLimite)?list.get(position).loanLimite:"0";
		// The limits join as a range in 万. For example, loanLimits "10" with an empty loanLimite
		// shows "10~0万".
		holder.tv_limit.setText(loanLimits+"~"+loanLimite+"万");
		
		String minRate = !TextUtils.isEmpty(list.get(position).minRate)?list.get(position).minRate:"0";
		String rate = !TextUtils.isEmpty(list.get(position).rate)?list.get(position).rate:"0";
		// The lower bound is minRate and the upper bound is rate, so "4.5" and "6" show "4.5%~6%".
		holder.tv_interest_rates.setText(minRate+"%~"+rate+"%");
		
		String loanLimitName=!TextUtils.isEmpty(list.get(position).loanLimitName)?list.get(position).loanLimitName:"0";
		holder.tv_loan_terms.setText(loanLimitName);
		
		// Grant time gains the day unit only when it is present. With no value the label is
		// cleared, not set to "0天".
		String grantTime=!TextUtils.isEmpty(list.get(position).grantTime)?list.get(position).grantTime+"天":"";
		holder.tv_loan_time.setText(grantTime);
		
		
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
		
		return convertView;
	}

	class ViewHolder {
		public TextView tv_loan_term; // 产品名称
		public TextView tv_launch_date; // 发布日期
		public TextView tv_limit; //贷款额度
		public TextView purpose; // 用途
		public TextView tv_interest_rates; // 利率
		public TextView tv_loan_terms; // 期限
		public TextView tv_loan_time; // 放款时间
		public TextView tv_identity; // 身份标识
		public TextView tv_guarantee_condition; // 担保条件
		
	}
}
