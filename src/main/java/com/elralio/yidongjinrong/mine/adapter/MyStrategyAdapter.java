/*
 * Shows collected strategies as swipeable rows. generateView inflates my_strategy_item and tags it
 * with a holder, and fillValues binds a row through that holder. Tapping tv_collect_top calls
 * MyStrategyActivity.CollectCancel with the item's id and position. update swaps the list and
 * redraws, which rebinds every row.
 */
package com.elralio.yidongjinrong.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.adapters.BaseSwipeAdapter;
import com.elralio.yidongjinrong.mine.activity.MyStrategyActivity;
import com.elralio.yidongjinrong.net.bean.StrategyResult;

import java.util.List;

/**
 * 我收藏的攻略适配器
 */
public class MyStrategyAdapter extends BaseSwipeAdapter {
	private Context context;
	private List<StrategyResult.StrategyList> list;
	private Activity ac;

	public MyStrategyAdapter(Context context, List<StrategyResult.StrategyList> list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	public void update(List<StrategyResult.StrategyList> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The id of the SwipeLayout inside my_strategy_item that BaseSwipeAdapter works with for
		// each row.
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
		// MyStrategyActivity reads the row by this id.
		return position;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_strategy_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		viewHolder.tv_collect_top = (TextView) view.findViewById(R.id.tv_collect_top);
		viewHolder.swipe = (SwipeLayout) view.findViewById(R.id.swipe);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final StrategyResult.StrategyList item = (StrategyResult.StrategyList) getItem(position);
		// For a null item the recycled row keeps its previous title and click listener.
		if (item != null) {
			// Closes the SwipeLayout so a recycled row doesn't show the previous item's swipe
			// state.
			viewHolder.swipe.close(false, true);
			viewHolder.tv_title.setText(item.title);
			viewHolder.tv_collect_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only MyStrategyActivity handles cancelling; with any other activity the tap
					// does nothing. The position is fixed at bind time, and update rebinds the
					// rows after the list changes.
					if (ac instanceof MyStrategyActivity) {
						((MyStrategyActivity) ac).CollectCancel(item.id, position);
					}
				}
			});
		}
	}

	class ViewHolder {
		public SwipeLayout swipe;
		public TextView tv_title;
		public TextView tv_collect_top;
	}
}
