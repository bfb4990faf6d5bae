/*
 * Third step of the location picker: lists the districts of the city passed in the "province",
 * "city" and "cityid" extras. The current-location header views of the shared ac_location layout
 * are hidden. initData sends COUNTYS with the city id and access token. onResponsed maps each row
 * to a SortModel keyed by the first pinyin letter of its name, sorts them with PinyinComparator,
 * and setData shows them through SortAdapter in "district" mode. The adapter also carries the
 * province and city names. Touching a side-bar letter scrolls to the first matching district.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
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

public class LocationDistrictActivity extends BaseActivity {

	private TitleBarView titlebar;
	private TextView tv_current_positioning_City, current_positioning_City,
			tv_manual_positioning_city, dialog;
	@SuppressWarnings("rawtypes")
	private PinyinComparator pinyinComparator;
	private LettersOverlayListView letterListview;
	private SortAdapter adapter;
	private Context context;
	private List<ProvincesResult.ProvincesInfo> countysList;
	private List<SortModel> sourceDateList;
	/**
	 * All three come from intent extras in onCreate. cityid goes into the request, and province
	 * and city go to the adapter.
	 */
	private String province, city, cityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_location);
		pinyinComparator = new PinyinComparator();
		AppUtils.addActivity2(this);
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		cityid = getIntent().getStringExtra("cityid");
		initView();
		initData();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		tv_current_positioning_City = (TextView) findViewById(R.id.tv_current_positioning_City);
		current_positioning_City = (TextView) findViewById(R.id.current_positioning_City);
		tv_manual_positioning_city = (TextView) findViewById(R.id.tv_manual_positioning_city);
		letterListview = (LettersOverlayListView) findViewById(R.id.lettersListview);
		dialog = (TextView) findViewById(R.id.dialog);
		letterListview.setTextView(dialog);
		// The header views belong to the shared layout and are hidden on this step.
		tv_current_positioning_City.setVisibility(View.GONE);
		current_positioning_City.setVisibility(View.GONE);
		tv_manual_positioning_city.setVisibility(View.GONE);
		titlebar.ShowOneModle1("定位", R.drawable.back_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		letterListview.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public synchronized void onTouchingLetterChanged(String s) {
				if (!TextUtils.isEmpty(s)) {
					// A result of -1 means no district has that letter, so the list stays where it
					// is. The adapter is set only after the first successful response.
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
		showProgressDialog();
		RequestParams params = new RequestParams();
		// The id received under the "cityid" extra is sent under the request key "cityId".
		params.put("cityId", cityid);
		params.put("accessToken",
				LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.COUNTYS, params);
	}

	@Override
	public void onResponsed(Request req) {
		// The dialog opened in initData closes before anything else is checked.
		disMissDialog();
		if (ApiType.COUNTYS == req.getApi()) {
			if (req.isSuccess()) {
				ProvincesResult district = (ProvincesResult) req.getData();
				if (district.data != null) {
					// A fresh list per response means the adapter's rows are replaced, not
					// appended.
					sourceDateList = new ArrayList<SortModel>();
					countysList = district.data.rows;
					// The side bar is visible only when districts arrived, and hidden for an empty
					// or null list.
					if (countysList != null && countysList.size() > 0) {
						letterListview.setSideBarIsVisible(View.VISIBLE);
						for (int i = 0; i < countysList.size(); i++) {
							SortModel sortModel = new SortModel();
							sortModel.id = countysList.get(i).id;
							sortModel.name = countysList.get(i).name;
							// 汉字转换成拼音 首字母
							String pinyin = PingYinUtil.getPingYin(
									countysList.get(i).name).substring(0, 1)
									.toUpperCase(Locale.CHINA);
							// Only an upper-case letter from A to Z is kept as the sort letter.
							// Any other first character files the district under "#".
							if (pinyin.matches("[A-Z]")) {
								sortModel
										.setSortLetters(pinyin.toUpperCase(Locale.CHINA));
							} else {
								sortModel.setSortLetters("#");
							}
							sourceDateList.add(sortModel);
						}
						// Sorting comes before setData so letter positions match the displayed
						// order.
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
		if (!req.isSuccess()) {
			// The failure message from the server is shown as a toast.
			String msg = req.getData().getMessage();
			MyToast.showToast(context, msg);
		}
	}

	/**
	 * The adapter is created once in "district" mode with province and city set. Later calls only
	 * refresh its list.
	 */
	public void setData() {
		if (adapter == null) {
			adapter = new SortAdapter(letterListview.getmOverlayListView(),
					LocationDistrictActivity.this, sourceDateList, "district");
			adapter.setProvince(province);
			adapter.setCity(city);
			letterListview.setAdapter(adapter);
		} else {
			adapter.updateListView(sourceDateList);
		}
	}
}
