/*
 * Lists credit manager names, one per row. A row tap opens the manager detail screen and the
 * invitation button opens the matching test screen. getView inflates the row layout once and keeps
 * its child views in a ViewHolder set as the tag, then on every call sets the name and fresh click
 * handlers. Both screens are started from the Activity passed in, not from the Context, and
 * receive no extras.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.main.activity.CreditManagerDetailActivity;
import com.elralio.yidongjinrong.main.activity.MatchingTestActivity;

import java.util.List;

/***
 * 金牌客户经理适配器
 */
public class CreditManagerAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private Activity ac;

	public CreditManagerAdapter(Context context, List<String> list,Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	/**
	 * Replaces the list and redraws. A null list leaves zero rows, because getCount treats null as
	 * empty.
	 */
	public void update(List<String> list) {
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
		// Only a new row is inflated and looked up. A recycled row brings its holder back through
		// getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_star_credit_manager_item, null);
			holder = new ViewHolder();
			holder.img_credit_head_portrait = (ImageView) convertView
					.findViewById(R.id.img_credit_head_portrait);
			holder.tv_credit_name = (TextView) convertView.findViewById(R.id.tv_credit_name);
			holder.tv_credit_jobs = (TextView) convertView.findViewById(R.id.tv_credit_jobs);
			holder.tv_credit_points = (TextView) convertView.findViewById(R.id.tv_credit_points);
			holder.btn_invitation= (TextView) convertView.findViewById(R.id.btn_invitation);
			holder.main_content = (RelativeLayout) convertView.findViewById(R.id.main_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is bound. The other holder views keep whatever the layout defines.
		holder.tv_credit_name.setText(list.get(position));
		holder.main_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The screen is started from ac, so ac must be a live Activity when the row is
				// tapped.
				Intent intent=new Intent(ac, CreditManagerDetailActivity.class);
				ac.startActivity(intent);
			}
		});
		
		holder.btn_invitation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ac, MatchingTestActivity.class);
				ac.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView img_credit_head_portrait; // 责任人头像
		public TextView tv_credit_name; // 责任人名字
		public TextView tv_credit_jobs; // 责任人职位
		public TextView tv_credit_points; // 责任人被评分数
		public TextView btn_invitation; //邀约
		public RelativeLayout main_content;
	}
}
