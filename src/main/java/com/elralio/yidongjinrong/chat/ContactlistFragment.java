/*
 * Fragment that requests the user's contact list with the stored user id and access token and
 * shows it through ProjectAdapter. It is its own request callback: refreshContact sends
 * GET_FRIEND_LIST, and onResponse either fills the list or puts a message in the empty view. The
 * static instance lets other code reach the fragment created last, for example to call
 * refreshContact again.
 */
package com.elralio.yidongjinrong.chat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.FriendListResult;

/**
 * The user's contacts grouped by loan demand (GET_FRIEND_LIST), one ProjectAdapter row per demand.
 * getInstance() is the fragment shown last.
 */
public class ContactlistFragment extends Fragment implements OnApiDataReceivedCallback {
	/**
	 * Set in onCreate and never cleared, so it can still point to a fragment that is no longer
	 * shown.
	 */
	private static ContactlistFragment instance;
	public ProjectAdapter adapter;
	private ListView listView;
	private TextView empty;

	public static ContactlistFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contactlist, container, false);
		listView = (ListView) view.findViewById(R.id.contact_list);
		empty = (TextView) view.findViewById(R.id.contact_empty);
		// Each new view starts a fresh request, so the list is reloaded whenever the view is built
		// again.
		refreshContact();
		return view;
	}

	/** Loads the contact list again. */
	public void refreshContact() {
		RequestParams params = new RequestParams();
		params.put("userId", LocalDbApi.getString("userid", ""));
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		Request req = new Request();
		req.setApi(ApiType.GET_FRIEND_LIST);
		req.setParams(params);
		req.executeNetworkApi(this);
	}

	@Override
	public void onResponse(Request req) {
		// Answers that come after the fragment has left its activity, or that belong to another
		// API, are dropped, because the views and getActivity would not be usable.
		if (!isAdded() || req.getApi() != ApiType.GET_FRIEND_LIST) {
			return;
		}
		// A failed request is handled like an empty result: the empty view shows the message from
		// the answer's data.
		FriendListResult result = req.isSuccess() ? (FriendListResult) req.getData() : null;
		if (result == null || result.datas == null || result.datas.rows == null) {
			empty.setText(req.getData().getMessage());
			empty.setVisibility(View.VISIBLE);
			return;
		}
		adapter = new ProjectAdapter(result.datas.rows, getActivity());
		listView.setAdapter(adapter);
		// The text is reset here because an earlier failed answer may have replaced it with an
		// error message.
		empty.setText("暂无联系人");
		empty.setVisibility(result.datas.rows.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
