/*
 * Adapter for the contact list, grouped by project. Each row shows a project name over a nested
 * ListView of that project's entries and a button that sends a GET_MORE request for the project.
 * The adapter is its own network callback and shows a toast when that request returns. Tapping a
 * project header expands it, and at most one row is expanded at a time, tracked by currentPosition
 * and isOpen. Every constructor call replaces the static instance, so getInstance returns the most
 * recently built adapter.
 */
package com.elralio.yidongjinrong.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.chat.adapter.ContactAdapter2;
import com.elralio.yidongjinrong.chat.widget.WidgetUtil;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.FriendListResult;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter implements OnApiDataReceivedCallback{
	private List<FriendListResult.OutRows> orowList;
	private Context context;
	private static ProjectAdapter instance;
	private List<ContactAdapter2> adapterList = new ArrayList<ContactAdapter2>();
	/**
	 * Index of the expanded row; -1 means none is expanded.
	 */
	public int currentPosition = -1;
	private boolean isOpen = false;
	
	public ProjectAdapter(List<FriendListResult.OutRows> list,Context context){
		instance = this;
		this.orowList = list;
		this.context = context;
	}
	public static ProjectAdapter getInstance() {
		return instance;
	}
	@Override
	public int getCount() {
		return orowList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();// 用于缓存listView元素的容器
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.chat_layout);
			holder.projectItem = (RelativeLayout) convertView.findViewById(R.id.project_item);
			holder.projectView = (TextView) convertView.findViewById(R.id.project_text);
			holder.listview = (ListView) convertView.findViewById(R.id.project_list);
			holder.addview = (Button) convertView.findViewById(R.id.loading_more);
			convertView.setTag(holder);//将holder存放到convertView中，废掉一个拿另一个
		}
		
		// The holder is read from the tag in both branches, so later code uses the holder for
		// whichever view is being bound.
		holder = (ViewHolder) convertView.getTag();
		holder.projectView.setText(orowList.get(position).demProName);
		List<FriendListResult.InRows> inRowList = orowList.get(position).rows;
		// A new ContactAdapter2 is built and recorded on every bind, including rebinds of the same
		// position.
		ContactAdapter2 adapter = new ContactAdapter2(context, inRowList);
		adapterList.add(adapter);
		holder.listview.setAdapter(adapter);
		// This must come after setAdapter, because the nested list's height is computed from the
		// children that adapter supplies.
		WidgetUtil.setListViewHeightBasedOnChildren(holder.listview);
		
		String demProId = orowList.get(position).demProId;
		// The listener captures this row's demProId, which is sent as "demandId".
		holder.addview.setOnClickListener(new MyListener(demProId));
		holder.projectItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: with nothing open, tapping row 2 opens it. Tapping row 2 again sets -1
				// and closes it, while tapping row 5 instead moves the expansion to 5. Each change
				// asks the adapter held by ContactlistFragment's instance to redraw, so the
				// visibility check below runs again.
				if(!isOpen){///第一次打开
					currentPosition = position;
					ContactlistFragment.getInstance().adapter.notifyDataSetChanged();
					isOpen = true;
				}else{///第二次关闭
					if(currentPosition==position){///如果是同一个，就要关闭
						currentPosition = -1;
						ContactlistFragment.getInstance().adapter.notifyDataSetChanged();
						isOpen = false;
					}else{///不同的那个，就直接切换
						currentPosition = position;
						ContactlistFragment.getInstance().adapter.notifyDataSetChanged();
						isOpen = true;
					}
				}
			}
		});
		// Visibility is set on every bind because a recycled view may still carry the state of
		// another row.
		if(currentPosition==position){
			holder.layout.setVisibility(View.VISIBLE);
		}else{
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		RelativeLayout projectItem;
		TextView projectView;
		ListView listview = null;
		Button addview;
	}
	
	
	private class MyListener implements View.OnClickListener{
		
		String demandId = "";
		public MyListener(String demProId) {
			this.demandId = demProId;
		}
		@Override
		public void onClick(View v) {
		  RequestParams params = new RequestParams();
		  params.put("demandId", demandId);
	      // Unlike the detail screen, the token here is read through LocalDbApi, with "" as the
	      // default.
	      params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		  execNet(ApiType.GET_MORE, params);
		}
	}

	public void execNet(ApiType type,RequestParams params){

		Request req = new Request();
		req.setApi(type);
		req.setParams(params);
		// Passing this adapter as the callback routes the result to onResponse below.
		req.executeNetworkApi(this);
	
	}
	@Override
	public void onResponse(Request req) {
		// Only GET_MORE results are answered, with a long toast in the adapter's context.
		if (req.getApi() == ApiType.GET_MORE) {
			Toast.makeText(context, "一名信贷经理正在火速赶来", Toast.LENGTH_LONG).show();

		}
	}
}
