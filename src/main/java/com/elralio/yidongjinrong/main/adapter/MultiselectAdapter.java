package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.net.bean.MultiselectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of check boxes; each row shows one MultiselectBean name and tracks selected
 * positions in oldList and newList.
 */
public class MultiselectAdapter extends BaseAdapter {

	private List<MultiselectBean> list;
	private Activity ac;
	private int clickTemp = -1;
	private List<MultiselectBean> changeList ;
	private List<Integer> oldList;
	private List<Integer> newList;
	
	public MultiselectAdapter(Activity ac,List<MultiselectBean> list){
		this.ac = ac;
		this.list = list;
		oldList = new ArrayList<Integer>();
		newList = new ArrayList<Integer>();
	}
	
	/**
	 * Returns true when the two lists differ in size or hold a different value at any index, and
	 * false only when they match in the same order.
	 */
	public boolean isChanged(){
		if(oldList.size() == newList.size()){
			for(int i=0;i<oldList.size();i++){
				if(!oldList.get(i).equals(newList.get(i))){
					return true;
				}
			}
		}else{
			return true;
		}
		return false;
	}
	

	public void matchData(List<MultiselectBean> changeList) {

		this.changeList = changeList;
		
	}

	/*
	 * 设置选择项
	 */
	public void setSeclection(int position) {
		// Only one position is held at a time, the last row matched in changeList; -1 means none.
		// Each row's ischecked flag decides whether it shows checked.
		clickTemp = position;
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
			convertView = LayoutInflater.from(ac).inflate(
					R.layout.item_multiselect_checkbox, null);
			holder = new ViewHolder();
			holder.cb_multiselect = (CheckBox) convertView
					.findViewById(R.id.cb_multiselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb_multiselect.setText(list.get(position).getName());

		// Runs on every bind, but a row matching changeList is checked and appended to both lists
		// only the first time it is drawn.
		if(changeList != null && changeList.size()>0){
			for(int i = 0;i< changeList.size();i++){
				if(changeList.get(i).getParams().equals(list.get(position).getParams()) && !oldList.contains(position)){
					setSeclection(position);
					list.get(position).setIschecked("1");
					oldList.add(position);
					newList.add(position);
				}
			}
		}
		// The listener is attached before setChecked below, so when that call changes the box it
		// fires this row's listener, which keeps the flag and newList as they are.
		holder.cb_multiselect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							list.get(position).setIschecked("1");
							
							// A position is added when newList does not yet contain it.
							if(newList != null){
								for(int i=0;i<newList.size();i++){
									if(newList.get(i) == position){
										return ;
									}
								}
								newList.add(position);
							}
						} else {
							list.get(position).setIschecked("0");
							
							if(newList != null && newList.size() > 0){
								for(int i=0;i<newList.size();i++){
									if(newList.get(i) == position){
										newList.remove(i);
									}
								}
							}
						}
					}
				});
		// Both branches are needed because a recycled view keeps the checked state of its previous
		// row.
		if ("1".equals(list.get(position).getIschecked())) {
			holder.cb_multiselect.setChecked(true);
		} else {
			holder.cb_multiselect.setChecked(false);
		}
		return convertView;
	}

	class ViewHolder {
		public CheckBox cb_multiselect;
	}

}
