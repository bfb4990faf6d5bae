/*
 * Lists provinces, cities or districts and drives a three-step location picker, with the step
 * fixed by the area string given at construction. A province tap opens the city screen with that
 * province, and a city tap opens the district screen. A district tap writes the full choice into
 * static AppUtils fields, shows a toast and calls AppUtils.finishActivity2. The province and city
 * names used in the later steps come from setProvince and setCity, so the caller must set them
 * before those rows are tapped.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.main.activity.LocationCityActivity;
import com.elralio.yidongjinrong.main.activity.LocationDistrictActivity;
import com.elralio.yidongjinrong.net.bean.ProvincesResult;

import java.util.List;

/***
 * 位置适配器
 */
public class LocationAdapter extends BaseAdapter {
	private Context context;
	private List<ProvincesResult.ProvincesInfo> list;
	private Activity ac;
	private String province;
	private String city;
	
	private String area;
	
	/**
	 * area must be non-null, because each click calls equals on it. Any value other than
	 * "province", "city" or "district" makes taps do nothing.
	 */
	public LocationAdapter(Context context, List<ProvincesResult.ProvincesInfo> list,Activity ac, String area) {
		this.context = context;
		this.list = list;
		this.ac = ac;
		this.area = area;
	}
	
	public void update(List<ProvincesResult.ProvincesInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setProvince(String province){
		this.province = province;
	}

	public void setCity(String city){
		this.city = city;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_location, null);
			holder = new ViewHolder();
			holder.tv_location=(TextView) convertView.findViewById(R.id.tv_location);
			holder.iv_location_line = convertView.findViewById(R.id.iv_location_line);
			holder.main_content =(LinearLayout) convertView.findViewById(R.id.main_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_location.setText(list.get(position).name);
		holder.main_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(area.equals("province")){
					Intent i=new Intent(ac, LocationCityActivity.class);
					i.putExtra("province", list.get(position).name);
					i.putExtra("provinceId", list.get(position).id);
					ac.startActivity(i);
				}else if(area.equals("city")){
					Intent i=new Intent(ac, LocationDistrictActivity.class);
					// province comes from setProvince, while the city name and its id come from
					// the tapped row.
					i.putExtra("province", province);
					i.putExtra("city", list.get(position).name);
					i.putExtra("cityid", list.get(position).id);
					ac.startActivity(i);
				}else if(area.equals("district")){
					String district=list.get(position).name;
					AppUtils.district = district;
					AppUtils.city=city;
					AppUtils.province=province;
					// The names are joined with no separator, so A + B + C gives "ABC". A province
					// or city that was never set appears as "null".
					AppUtils.sd_addressDetail=province+city+district;
					AppUtils.sd_city= city;
					MyToast.showToast(context, "您手动选择当前地址: "+ province + " " +city+ " " + district);
					AppUtils.finishActivity2();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tv_location;
		public View iv_location_line;
		public LinearLayout main_content;
	}
}
