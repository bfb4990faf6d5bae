/*
 * Backs a contact list built from FriendListResult.InRows; each row shows a photo and a name. A
 * tap opens a group chat with that row's fields, or shows a toast when the row has no groupId. A
 * long press asks for confirmation, then sends DELETE_FRIEND with the access token, groupId and
 * demandId. The adapter is its own network callback: onResponse closes the progress dialog and
 * asks the ContactlistFragment singleton to reload the list.
 */
package com.elralio.yidongjinrong.chat.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.chat.ChatActivity;
import com.elralio.yidongjinrong.chat.ContactlistFragment;
import com.elralio.yidongjinrong.common.utils.ImageLoaderUtil;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.FriendListResult;

import java.util.List;

public class ContactAdapter2 extends BaseAdapter implements OnApiDataReceivedCallback{
	Context context;
	/**
	 * The caller's list is kept by reference, not copied, and getCount reads it on every call.
	 */
	List<FriendListResult.InRows> inRowList;
	/**
	 * Created when a delete is confirmed and dismissed in onResponse.
	 */
	private ProgressDialog pd;
	/**管理者id**/
	public static String managerId;
	/**
	 * Kept in a field so the confirm listener can dismiss the dialog it belongs to.
	 */
	private GeneralDialog dialog;

	public ContactAdapter2(Context context,List<FriendListResult.InRows> inRowList) {
		this.inRowList = inRowList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return inRowList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must index inRowList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.contact_item);
			holder.iv = (ImageView) convertView.findViewById(R.id.contact_photo);
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The photo path is relative and gets prefixed with ApiType.url. Listeners are set again
		// on every call because rows are recycled and each listener captures its own position.
		ImageLoaderUtil.getInstance(context).loadChatImage(ApiType.url+inRowList.get(position).contactPhoto, holder.iv);
		holder.name.setText(inRowList.get(position).contactName);
		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				dialog = GeneralDialogUtil.showNoticeTwoButton1(context, "", 
						"对方将不能再联系你,确定删除此人吗?", "否",  "是", true, null,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RequestParams param = new RequestParams();
						param.put("accessToken", (String)SPUtils.get(context, "accessToken", ""));
						param.put("groupId", inRowList.get(position).groupId);
						param.put("demandId", inRowList.get(position).demProId);
						// The request goes out first, then a progress dialog stays up until
						// onResponse handles DELETE_FRIEND.
						execNet(ApiType.DELETE_FRIEND, param);
						pd = new ProgressDialog(context);
						pd.show();
						dialog.dismiss();
					}
				}, null);
				
				return true;
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				managerId = inRowList.get(position).contactsUserId;
				// A null groupId is treated as the contact being offline, and no chat is opened.
				if (inRowList.get(position).groupId==null) {
					Toast.makeText(context, "对方不在线", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(context, ChatActivity.class);
					// The chat opens as a group chat keyed by groupId, carrying the demand fields.
					// "from" marks the contact list as the source.
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", inRowList.get(position).groupId);
					intent.putExtra("demandName", inRowList.get(position).groupName);
					intent.putExtra("demandId", inRowList.get(position).demProId);
					intent.putExtra("demandCode", inRowList.get(position).demandCode);
					intent.putExtra("imgUrl", inRowList.get(position).contactPhoto);
					intent.putExtra("nickname", inRowList.get(position).contactName);
					intent.putExtra("from", "fromcontact");
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Passing this as the callback routes every result to onResponse.
	 */
	public void execNet(ApiType api, RequestParams param) {
		Request r = new Request();
		r.setApi(api);
		r.setParams(param);
		r.executeNetworkApi(this);
	}

	@Override
	public void onResponse(Request r) {
		// Only DELETE_FRIEND is handled. Responses from other APIs are ignored.
		if (ApiType.DELETE_FRIEND == r.getApi()) {
			pd.dismiss();
			if (r.isSuccess()) {
				// The whole list is reloaded through the fragment rather than the row being
				// removed locally.
				ContactlistFragment.getInstance().refreshContact();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView iv;
		TextView name;
		LinearLayout layout;
	}
}
