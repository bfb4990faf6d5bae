/*
 * Binds a list of names to rows of an investor layout, showing each name and a collect toggle
 * whose state survives view recycling. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and then rebinds text and click handlers on every call.
 * Collect state lives in the collected set, keyed by row position. Each bind copies that state
 * into the label's text and tag so the click handler can read it back. Row taps and group-chat
 * taps only show a toast.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.utils.MyToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/***
 * 巴菲特适配器
 */
public class AngelInvestorAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private Activity ac;
	// Positions of the rows marked as collected.
	private Set<Integer> collected = new HashSet<Integer>();

	public AngelInvestorAdapter(Context context, List<String> list,Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	/**
	 * Replaces the whole list and redraws. The collected set is left as is, so marks stay on the
	 * same positions.
	 */
	public void update(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
		// A null convertView means there is no row to recycle. Otherwise the holder kept as its
		// tag is reused, which skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_angel_coffee_item, null);
			holder = new ViewHolder();
			holder.img_investor_head_portrait = (ImageView) convertView
					.findViewById(R.id.img_investor_head_portrait);
			holder.tv_investor_name = (TextView) convertView
					.findViewById(R.id.tv_investor_name);
			holder.img_jobs = (ImageView) convertView.findViewById(R.id.img_jobs);
			holder.tv_investor = (TextView) convertView
					.findViewById(R.id.tv_investor);
			holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
			holder.tv_join_group_chat= (TextView) convertView.findViewById(R.id.tv_join_group_chat);
			holder.main_content = (RelativeLayout) convertView
					.findViewById(R.id.main_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_investor_name.setText(list.get(position));
		// A recycled label shows this row's collect state, not the previous row's.
		holder.tv_collect.setText(collected.contains(position) ? "已收藏" : "收藏");
		holder.tv_collect.setTag(collected.contains(position) ? "1" : "0");
		// Listeners are set on every bind and replace the ones from the row's previous position,
		// so each click acts on the current position.
		holder.main_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyToast.showToast(context, "click" + position);
			}
		});
		
		holder.tv_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label's tag holds the collect state: "0" means not collected, and any other
				// value counts as collected. Each bind sets the tag from the row's kept state.
				String tag=holder.tv_collect.getTag().toString();
				if("0".equals(tag)){
					collected.add(position);
					holder.tv_collect.setText("已收藏");
					holder.tv_collect.setTag("1");
				}else{
					collected.remove(position);
					holder.tv_collect.setText("收藏");
					holder.tv_collect.setTag("0");
				}
			}
		});
		
		holder.tv_join_group_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyToast.showToast(context, "邀请加入群聊");
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView img_investor_head_portrait; // 巴菲特头像
		public TextView tv_investor_name; // 巴菲特名字
		public ImageView img_jobs; // 巴菲特职称
		public TextView tv_investor; // 巴菲特标识
		public TextView tv_collect; //收藏
		public TextView tv_join_group_chat;
		public RelativeLayout main_content;
	}
}
