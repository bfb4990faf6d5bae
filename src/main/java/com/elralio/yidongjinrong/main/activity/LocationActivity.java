/*
 * Lets the user pick a province from a letter-indexed list, or accept the currently located
 * address. onCreate registers the activity with AppUtils, reads the located address, builds the
 * views and sends a PROVINCES request with the stored access token. onResponsed turns each
 * returned row into a SortModel tagged with the first pinyin letter of its name. It sorts them
 * with PinyinComparator and hands them to SortAdapter in "province" mode. Touching a side-bar
 * letter jumps to the first row with that letter.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.PingYinUtil;
import com.elralio.yidongjinrong.common.utils.PinyinComparator;
import com.elralio.yidongjinrong.common.widgets.LettersOverlayListView;
import com.elralio.yidongjinrong.common.widgets.SideBar;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.SortAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.ProvincesResult;
import com.elralio.yidongjinrong.net.bean.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends BaseActivity {

	private SortAdapter adapter;
	private TitleBarView titlebar;
	private TextView current_positioning_City, dialog;
	private Context context;
	/**
	 * Snapshot of AppUtils.locationAddressDetail taken at creation and shown in the header by
	 * initData.
	 */
	private String addressDetail;
	private LettersOverlayListView letterListview;
	private List<ProvincesResult.ProvincesInfo> provincesList;
	private List<SortModel> sourceDateList;
	@SuppressWarnings("rawtypes")
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_location);
		pinyinComparator = new PinyinComparator();
		AppUtils.addActivity2(this);
		addressDetail = AppUtils.locationAddressDetail;
		initView();
		initData();
	}

	private void initView() {

		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		current_positioning_City = (TextView) findViewById(R.id.current_positioning_City);
		letterListview = (LettersOverlayListView) findViewById(R.id.lettersListview);
		dialog = (TextView) findViewById(R.id.dialog);
		letterListview.setTextView(dialog);
		titlebar.ShowOneModle1("定位", R.drawable.back_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		current_positioning_City.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manual address becomes the located address followed by its street part, and
				// the city is copied from AppUtils.city. Firing "sdLoc" lets listeners elsewhere
				// read these values before this screen closes.
				AppUtils.sd_addressDetail = AppUtils.locationAddressDetail
						+ AppUtils.locationaddressDetailTostreet;
				AppUtils.sd_city = AppUtils.city;
				MsgCenter.fireNull("sdLoc");
				finish();
			}
		});

		letterListview.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public synchronized void onTouchingLetterChanged(String s) {
				if (!TextUtils.isEmpty(s)) {
					// getPositionForSection returns -1 when no row has that letter, and then the
					// selection stays put. The adapter exists only after setData has run on the
					// first successful response.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						letterListview.setSelection(position);
					}
				}

			}
		});
	}

	// 初始化数据
	private void initData() {
		current_positioning_City.setText(addressDetail);
		// The dialog is dismissed at the top of onResponsed, whatever the API or outcome.
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("accessToken", LocalDbApi.getString("accessToken",
				""));
		execApi(ApiType.PROVINCES, params);
	}

	@Override
	public void onResponsed(Request req) {
		disMissDialog();
		if (ApiType.PROVINCES == req.getApi()) {
			if (req.isSuccess()) {
				ProvincesResult provinces = (ProvincesResult) req.getData();
				if (provinces.data != null) {
					// A fresh list is built on each response, so a later setData replaces the
					// shown rows rather than merging them.
					sourceDateList = new ArrayList<SortModel>();
					provincesList = provinces.data.rows;
					if (provincesList != null && provincesList.size() > 0) {
						// The side bar is shown only when rows arrived. An empty or null row list
						// hides it.
						letterListview.setSideBarIsVisible(View.VISIBLE);
						for (int i = 0; i < provincesList.size(); i++) {
							SortModel sortModel = new SortModel();
							sortModel.id = provincesList.get(i).id;
							sortModel.name = provincesList.get(i).name;
							// Only the first pinyin character is kept and upper-cased. A name
							// whose pinyin starts with "g" is filed under "G", and anything
							// outside A to Z is filed under "#".
							String pinyin = PingYinUtil.getPingYin(
									provincesList.get(i).name).substring(0, 1)
									.toUpperCase(Locale.CHINA);
							if (pinyin.matches("[A-Z]")) {
								sortModel
										.setSortLetters(pinyin.toUpperCase(Locale.CHINA));
							} else {
								sortModel.setSortLetters("#");
							}
							sourceDateList.add(sortModel);
						}
						// Sorting comes before setData so the adapter's letter positions follow
						// the sorted order.
						Collections.sort(sourceDateList, pinyinComparator);
						setData();
					} else {
						letterListview.setSideBarIsVisible(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// Shows the server's message as a toast.
		if (!req.isSuccess()) {
			String msg = req.getData().getMessage();
			MyToast.showToast(context, msg);
		}
	}

	/**
	 * The first call creates the single adapter in "province" mode on the overlay list. Later
	 * calls only push the new list into it.
	 */
	public void setData() {
		if (adapter == null) {
			adapter = new SortAdapter(letterListview.getmOverlayListView(),
					LocationActivity.this, sourceDateList, "province");
			letterListview.setAdapter(adapter);
		} else {
			adapter.updateListView(sourceDateList);
		}
	}
}
