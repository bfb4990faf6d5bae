/*
 * Lists SortModel entries with a letter divider above the first row of each letter, and feeds
 * OverlayListView's pinned header with the letter of the first visible row. setList precomputes
 * each row's mark, which is the position of the first row with its letter, and getView shows the
 * divider only on that row. A row tap goes to the next level by area: province opens the city
 * screen, city opens the district screen, and district stores the chosen address in AppUtils and
 * closes the screens.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.OverlayListView.BaseOverlayListViewAdapter;
import com.elralio.yidongjinrong.common.widgets.OverlayListView.OverlayListView;
import com.elralio.yidongjinrong.main.activity.LocationCityActivity;
import com.elralio.yidongjinrong.main.activity.LocationDistrictActivity;
import com.elralio.yidongjinrong.net.bean.SortModel;

import java.util.List;

/***
 * 位置适配器: the provinces, cities or districts grouped under their letters, with the letter of the
 * top group pinned over the list.
 */
public class SortAdapter extends BaseOverlayListViewAdapter {
	private Activity ac;
	private List<SortModel> list;
	private String province;
	private String city;
	/** "province", "city" or "district". */
	private String area;

	public SortAdapter(OverlayListView v, Activity ac, List<SortModel> list, String area) {
		super(v);
		this.ac = ac;
		this.area = area;
		// setList runs before the header is created; it needs a non-null list whose sort letters
		// are non-empty.
		setList(list);
		TextView header = new TextView(ac);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		header.setTextColor(Color.DKGRAY);
		header.setPadding(AppUtils.DPtoPX(ac, 12), AppUtils.DPtoPX(ac, 4), 0, AppUtils.DPtoPX(ac, 4));
		// This TextView is the pinned header that updateHeader writes into.
		v.setHeaderView(header);
	}

	/**
	 * province and city are read only on city and district taps; when unset they are null, and the
	 * address string then contains "null".
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void updateListView(List<SortModel> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/** Marks each row with the position of the first row of its letter. */
	private void setList(List<SortModel> list) {
		this.list = list;
		for (int i = 0; i < list.size(); i++) {
			// Rows must be grouped by letter, because the mark is the first row with that letter.
			// Example: letters A, A, B give marks 0, 0, 2, so rows 0 and 2 show dividers.
			list.get(i).setMark(getPositionForSection(list.get(i).getSortLetters().charAt(0)));
		}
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

	/** The first row filed under the letter, or -1 when none is. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Compares the uppercased first letter with section, while setList passes the raw
			// first character as the section.
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void updateHeader(View overHeader, int firstVisiblePos, int overlayMark) {
		((TextView) overHeader).setText(list.get(firstVisiblePos).getSortLetters());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ac).inflate(R.layout.item_location, null);
			holder = new ViewHolder();
			holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.main_content = (LinearLayout) convertView.findViewById(R.id.main_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SortModel model = list.get(position);
		// Only the first row of a letter gets the divider; the others are set to GONE so a
		// recycled view doesn't keep one.
		if (model.getMark() == position) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			holder.tv_letter.setText(model.getSortLetters());
		} else {
			holder.tv_letter.setVisibility(View.GONE);
		}
		holder.tv_location.setText(model.name);
		// A new listener on every bind, so it captures this row's model.
		holder.main_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// area must be non-null; any value other than the three handled here makes the tap
				// do nothing.
				if (area.equals("province")) {
					Intent i = new Intent(ac, LocationCityActivity.class);
					i.putExtra("province", model.name);
					i.putExtra("provinceId", model.id);
					ac.startActivity(i);
				} else if (area.equals("city")) {
					Intent i = new Intent(ac, LocationDistrictActivity.class);
					i.putExtra("province", province);
					i.putExtra("city", model.name);
					i.putExtra("cityid", model.id);
					ac.startActivity(i);
				} else if (area.equals("district")) {
					String district = model.name;
					// Stores the picked address in AppUtils' static fields before finishActivity2
					// and the "sdLoc" message, so code that runs after them reads the new values.
					AppUtils.district = district;
					AppUtils.city = city;
					AppUtils.province = province;
					AppUtils.sd_addressDetail = province + city + district;
					AppUtils.sd_city = city;
					MyToast.showToast(ac, "您手动选择当前地址: " + province + " " + city + " " + district);
					AppUtils.finishActivity2();
					MsgCenter.fireNull("sdLoc");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tv_letter;
		public TextView tv_location;
		public LinearLayout main_content;
	}
}
