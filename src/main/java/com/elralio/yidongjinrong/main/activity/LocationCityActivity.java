/*
 * Second step of the location picker: lists the cities of the province passed in the "province"
 * and "provinceId" extras. The current-location header views of the shared ac_location layout are
 * hidden. initData sends CITYS with the province id and access token. onResponsed maps each row to
 * a SortModel keyed by the first pinyin letter of its name and sorts them. setData then feeds them
 * to SortAdapter in "city" mode with the province name attached. Touching a side-bar letter
 * scrolls to the first city under it.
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

public class LocationCityActivity extends BaseActivity {

	private TextView tv_current_positioning_City, current_positioning_City,
			tv_manual_positioning_city, dialog;
	/**
	 * Both values come from intent extras and are null if the caller left them out. provinceId
	 * goes into the request, and province goes to the adapter.
	 */
	private String province, provinceId;
	private TitleBarView titlebar;
	@SuppressWarnings("rawtypes")
	private PinyinComparator pinyinComparator;
	private List<ProvincesResult.ProvincesInfo> citysList;
	private List<SortModel> sourceDateList;
	private LettersOverlayListView letterListview;
	private SortAdapter adapter;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_location);
		pinyinComparator = new PinyinComparator();
		AppUtils.addActivity2(this);
		province = getIntent().getStringExtra("province");
		provinceId = getIntent().getStringExtra("provinceId");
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
		// This screen reuses the province layout, so the current-location header and its labels
		// are hidden.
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
		// The province id is sent exactly as it was received in the extras.
		params.put("provinceId", provinceId);
		params.put("accessToken",
				LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.CITYS, params);// 根据省市id查询市名
	}

	@Override
	public void onResponsed(Request req) {
		// The progress dialog from initData is closed before the API and the outcome are checked.
		disMissDialog();
		if (ApiType.CITYS == req.getApi()) {
			ProvincesResult citys = (ProvincesResult) req.getData();
			if (req.isSuccess()) {
				if (citys.data != null) {
					// A new list per response means setData replaces, rather than adds to, the
					// rows shown.
					sourceDateList = new ArrayList<SortModel>();
					citysList = citys.data.rows;
					// Rows present show the side bar, and an empty or missing list hides it.
					if (citysList != null && citysList.size() > 0) {
						letterListview.setSideBarIsVisible(View.VISIBLE);
						for (int i = 0; i < citysList.size(); i++) {
							SortModel sortModel = new SortModel();
							sortModel.id = citysList.get(i).id;
							sortModel.name = citysList.get(i).name;
							// The first pinyin letter of the city name is upper-cased. A name
							// starting with "c" in pinyin goes under "C", and non-letters go under
							// "#".
							String pinyin = PingYinUtil.getPingYin(
									citysList.get(i).name).substring(0, 1)
									.toUpperCase(Locale.CHINA);
							if (pinyin.matches("[A-Z]")) {
								sortModel
										.setSortLetters(pinyin.toUpperCase(Locale.CHINA));
							} else {
								sortModel.setSortLetters("#");
							}
							sourceDateList.add(sortModel);
						}
						// Sorting before setData keeps the adapter's letter lookup aligned with
						// row order.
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
			// The server's message is shown as a toast.
			String msg = req.getData().getMessage();
			MyToast.showToast(context, msg);
		}
	}

	/**
	 * The adapter is created once in "city" mode, and later responses only replace its list.
	 */
	public void setData() {
		if (adapter == null) {
			adapter = new SortAdapter(letterListview.getmOverlayListView(),
					LocationCityActivity.this, sourceDateList, "city");
			// The province name is handed over only when the adapter is first created.
			adapter.setProvince(province);
			letterListview.setAdapter(adapter);
		} else {
			adapter.updateListView(sourceDateList);
		}
	}
}
