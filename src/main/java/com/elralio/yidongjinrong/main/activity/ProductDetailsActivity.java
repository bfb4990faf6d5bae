/*
 * Shows a loan product's details fetched from the server and lets a logged-in user mark it as a
 * favourite. onCreate looks up the views, then initData picks a request from the "from" extra:
 * PRODUCTDETAIL for the product-details, collect and message entry points, or
 * PRODUCTDETAILADDMANAGER otherwise, whose reply also carries credit managers shown as cards in a
 * horizontal strip. onResponsed fills the same text views from whichever result arrives, and when
 * there are several rows each one overwrites the previous. Favourite state lives in collectState
 * and productid, which the title-bar click handler built by setCollectImg reads when it posts
 * ADDCOLLEPRODUCT, and a successful ADDCOLLEPRODUCT reply flips it.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.ColumnHorizontalScrollView;
import com.elralio.yidongjinrong.common.utils.ImageLoaderUtil;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.common.utils.UserDataUtil;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.ProductDetailResult;
import com.elralio.yidongjinrong.net.bean.ProductDetail_Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends BaseActivity {
	private Context context;
	private TitleBarView titlebar;
	/**
	 * productId comes from the intent and is sent on the load request, while productid is copied
	 * from the PRODUCTDETAIL reply and is what the favourite toggle sends; state holds the "from"
	 * extra and collect the row's raw favourite flag.
	 */
	private String productId, productid, state, collect;
	private List<ProductDetailResult.Rows> list;
	private List<ProductDetail_Result.ProductDetailList> productDetailList;
	private ImageView bank_img;
	private TextView tv_requireMoney, tv_yearTerm, tv_identity, tv_rate, tv_purpose, tv_guarantee, tv_loanTime,
			tv_bank_name, tv_name, tv_rate_title, tv_loanTime_title;
	private TextView listview_condition, listview_documents;
	private LinearLayout linear_rate, linear_loanTime;

	/**
	 * 1 when the product is shown as favourited, 0 otherwise; set from the server's collect flag
	 * and flipped on each successful ADDCOLLEPRODUCT reply, so it decides which icon and toast the
	 * next toggle produces.
	 */
	private int collectState = 0;
	private List<ProductDetailResult.CreditManagerList> creditManagerList;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * Container that initTabColumn clears and refills with one card per credit manager.
	 */
	LinearLayout mRadioGroup_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.ac_product_detail);
		// initView must run first because initData and every response write into the views it
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		titlebar = findViewById(R.id.titlebar);
		bank_img = findViewById(R.id.bank_img);
		tv_bank_name = findViewById(R.id.tv_bank_name);
		tv_name = findViewById(R.id.tv_name);
		tv_requireMoney = findViewById(R.id.tv_requireMoney);
		tv_yearTerm = findViewById(R.id.tv_yearTerm);
		tv_identity = findViewById(R.id.tv_identity);
		tv_rate = findViewById(R.id.tv_rate);
		tv_rate_title = findViewById(R.id.tv_rate_title);
		linear_rate = findViewById(R.id.linear_rate);
		tv_purpose = findViewById(R.id.tv_purpose);
		tv_guarantee = findViewById(R.id.tv_guarantee);
		tv_loanTime = findViewById(R.id.tv_loanTime);
		tv_loanTime_title = findViewById(R.id.tv_loanTime_title);
		linear_loanTime = findViewById(R.id.linear_loanTime);
		listview_condition = findViewById(R.id.listview_condition);
		listview_documents = findViewById(R.id.listview_documents);
		mColumnHorizontalScrollView = findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = findViewById(R.id.mRadioGroup_content);

		// Installs the title bar with drawable 0 before any data has loaded; the PRODUCTDETAIL
		// reply later replaces it with the favourite icon matching the server's flag.
		setCollectImg(0);
	}

	private void initData() {
		productId = getIntent().getStringExtra("productId");
		state = getIntent().getStringExtra("from");
		// The three listed sources hide the manager strip and use the plain detail API; any other
		// value, including a missing extra, takes the else branch and requests the product
		// together with its managers.
		if (!TextUtils.isEmpty(state) && (state.equals("productDetails") || state.equals("collect_productDetails") || "message".equals(state))) {
			mColumnHorizontalScrollView.setVisibility(View.GONE);
			// With an empty productId no request is sent and no progress dialog shown, so the
			// layout stays unfilled.
			if (!TextUtils.isEmpty(productId)) {
				showProgressDialog();
				RequestParams params = new RequestParams();
				params.put("productId", productId);
				// The token is read from local storage, falling back to an empty string if none
				// was saved.
				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
				execApi(ApiType.PRODUCTDETAIL, params);
			}
		} else {
			mColumnHorizontalScrollView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(productId)) {
				showProgressDialog();
				RequestParams params = new RequestParams();
				params.put("productId", productId);
				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
				execApi(ApiType.PRODUCTDETAILADDMANAGER, params);
			}
		}
	}

	@Override
	public void onResponsed(Request req) {
		// The dialog is dismissed for every API, including the favourite toggle.
		disMissDialog();
		switch (req.getApi()) {
		case PRODUCTDETAIL:
			if (req.isSuccess()) {
				ProductDetail_Result detail_Result = (ProductDetail_Result) req.getData();
				// Every row is written into the same views; with two rows, row 2's name and rates
				// replace row 1's and productid ends up holding row 2's id.
				if (detail_Result.data.rows != null) {
					productDetailList = detail_Result.data.rows;
					for (int i = 0; i < productDetailList.size(); i++) {
						productid = productDetailList.get(i).productId;
						tv_name.setText(productDetailList.get(i).productName);
						tv_bank_name.setText(productDetailList.get(i).officeName);
						// Missing limits fall back to "0", so a row with only an upper limit of 50
						// shows "0~50" followed by the unit character.
						String loanLimits = !TextUtils.isEmpty(productDetailList.get(i).loanLimits) ? productDetailList.get(i).loanLimits : "0";
						String loanLimite = !TextUtils.isEmpty(productDetailList.get(i).loanLimite) ? productDetailList.get(i).loanLimite : "0";
						tv_requireMoney.setText(loanLimits + "~" + loanLimite + "万");

						if (productDetailList.get(i).loanLimitName != null) {
							tv_yearTerm.setText(AppUtils.getYearAndMonth(productDetailList.get(i).loanLimitName));
						}
						if (!TextUtils.isEmpty(productDetailList.get(i).officeLogo)) {
							ImageLoaderUtil.getInstance(context).loadBankImage(ApiType.url + productDetailList.get(i).officeLogo, bank_img);
						}
						String identityStr = productDetailList.get(i).identityName;
						String identity = "";
						if (!TextUtils.isEmpty(identityStr)) {
							// The server sends comma-separated names, which are shown with
							// slashes, so "a,b" appears as "a/b".
							identity = identityStr.replaceAll(",", "/");
						}
						tv_identity.setText(identity);
						String minRate = !TextUtils.isEmpty(productDetailList.get(i).minRate) ? productDetailList.get(i).minRate : "0";
						String rate = !TextUtils.isEmpty(productDetailList.get(i).rate) ? productDetailList.get(i).rate : "0";
						tv_rate.setText(minRate + "%~" + rate + "%");
						String purposeStr = productDetailList.get(i).purposeName;
						String purpose = "";
						if (!TextUtils.isEmpty(purposeStr)) {
							purpose = purposeStr.replaceAll(",", "/");
						}
						tv_purpose.setText(purpose);
						String guaranteeStr = productDetailList.get(i).guaranteeConditionName;
						String guarantee = "";
						if (!TextUtils.isEmpty(guaranteeStr)) {
							guarantee = guaranteeStr.replaceAll(",", "/");
						}
						tv_guarantee.setText(guarantee);
						// On the collect and message entry points the favourite icon is replaced
						// by drawable 0; elsewhere an empty collect value leaves the icon and
						// collectState as they were.
						if (!state.equals("collect_productDetails") && !"message".equals(state)) {
							collect = productDetailList.get(i).collect;
							if (!TextUtils.isEmpty(collect)) {
								if ("1".equals(collect)) {
									setCollectImg(R.drawable.img_collection_success);
									collectState = 1;
								} else {
									setCollectImg(R.drawable.shoucang);
									collectState = 0;
								}
							}
						} else {
							setCollectImg(0);
						}

						tv_loanTime.setText(productDetailList.get(i).grantTime + "天");

						String loanConditionStr = productDetailList.get(i).loanConndition;
						String loanConndition = "";
						if (!TextUtils.isEmpty(loanConditionStr)) {
							// "!@#" separates entries in the condition text; each becomes a line
							// break, so "a!@#b" shows as two lines.
							loanConndition = loanConditionStr.replaceAll("!@#", "\n");
						}
						listview_condition.setText(loanConndition);
						String loanMaterialStr = productDetailList.get(i).loanMaterial;
						String loanMaterial = "";
						if (!TextUtils.isEmpty(loanMaterialStr)) {
							loanMaterial = loanMaterialStr.replaceAll("!@#", "\n");
						}
						listview_documents.setText(loanMaterial);
					}
				}
			}
			break;
		case PRODUCTDETAILADDMANAGER:
			if (req.isSuccess()) {
				// Any exception while unpacking this reply, for example a row without productInfo,
				// is printed and the screen keeps whatever was already set.
				try {
					ProductDetailResult detailResult = (ProductDetailResult) req.getData();
					if (detailResult.data.rows != null) {
						list = detailResult.data.rows;
						for (int i = 0; i < list.size(); i++) {
							tv_name.setText(list.get(i).productInfo.productName);
							tv_bank_name.setText(list.get(i).productInfo.officeName);
							if (list.get(i).productInfo.officeLogo != null
									&& !"".equals(list.get(i).productInfo.officeLogo)) {
								ImageLoaderUtil.getInstance(context).loadBankImage(
										ApiType.url + list.get(i).productInfo.officeLogo, bank_img);
							}

							String loanLimits = !TextUtils.isEmpty(list.get(i).productInfo.loanLimits)
									? list.get(i).productInfo.loanLimits : "0";
							String loanLimite = !TextUtils.isEmpty(list.get(i).productInfo.loanLimite)
									? list.get(i).productInfo.loanLimite : "0";
							tv_requireMoney.setText(loanLimits + "~" + loanLimite + "万");
							if (list.get(i).productInfo.loanLimitName != null) {
								tv_yearTerm
										.setText(AppUtils.getYearAndMonth(list.get(i).productInfo.loanLimitName));
							}
							String identityStr = list.get(i).productInfo.identityName;
							String identity = !TextUtils.isEmpty(identityStr) ? identityStr.replaceAll(",", "/") : "";
							tv_identity.setText(identity);
							String purposeStr = list.get(i).productInfo.purposeName;
							String purpose = !TextUtils.isEmpty(purposeStr) ? purposeStr.replaceAll(",", "/") : "";
							tv_purpose.setText(purpose);
							String guaranteeStr = list.get(i).productInfo.guaranteeConditionName;
							String guarantee = !TextUtils.isEmpty(guaranteeStr) ? guaranteeStr.replaceAll(",", "/") : "";
							tv_guarantee.setText(guarantee);
							// This reply has no product-level rate or lending time, so those rows
							// are hidden and rates appear per manager card instead.
							linear_rate.setVisibility(View.GONE);
							linear_loanTime.setVisibility(View.GONE);
							String loanConditionStr = list.get(i).productInfo.loanConndition;
							String loanConndition = !TextUtils.isEmpty(loanConditionStr) ? loanConditionStr.replaceAll("!@#", "\n") : "";
							listview_condition.setText(loanConndition);
							String loanMaterialStr = list.get(i).productInfo.loanMaterial;
							String loanMaterial = !TextUtils.isEmpty(loanMaterialStr) ? loanMaterialStr.replaceAll("!@#", "\n") : "";
							listview_documents.setText(loanMaterial);
							if (creditManagerList == null) {
								creditManagerList = new ArrayList<>();
							}
							// Each row's manager list replaces the field and rebuilds the strip;
							// because initTabColumn begins with removeAllViews, only the last
							// row's managers remain visible.
							creditManagerList = list.get(i).creditManagerList;
							initTabColumn(creditManagerList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ADDCOLLEPRODUCT:
			if (req.isSuccess()) {
				// The local state is inverted only after the server reports success; a failed
				// request leaves the icon and collectState unchanged and onResponsedError shows
				// the server's message.
				if (collectState == 1) {
					collectState = 0;
					setCollectImg(R.drawable.shoucang);
					MyToast.showToast(context, "取消收藏成功");
				} else {
					setCollectImg(R.drawable.img_collection_success);
					collectState = 1;
					MyToast.showToast(context, "收藏成功");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// Shows the message carried in the response data as a toast.
		if (!req.isSuccess()) {
			String message = req.getData().getMessage();
			MyToast.showToast(this, message);
		}
	}

	/**
	 * Rebuilds the whole title bar on each call: the given drawable sets the right-hand icon whose
	 * click posts ADDCOLLEPRODUCT with productid, and the back icon on the left finishes the
	 * activity.
	 */
	public void setCollectImg(int drawable) {
		titlebar.Share(drawable, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No request is sent unless UserDataUtil reports a login.
				if (UserDataUtil.isLogin(context)) {
					showProgressDialog();
					RequestParams params = new RequestParams();
					params.put("productId", productid);
					params.put("accessToken", LocalDbApi.getString("accessToken", ""));
					execApi(ApiType.ADDCOLLEPRODUCT, params);
				}
			}
		}, R.drawable.back_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "产品详情");
	}

	/**
	 * 填充信贷经理横向列表
	 */
	public void initTabColumn(List<ProductDetailResult.CreditManagerList> list) {
		// Clearing first keeps repeated calls from stacking cards from earlier replies.
		mRadioGroup_content.removeAllViews();
		// The scroll view is given the device width and the content container before any cards are
		// added.
		mColumnHorizontalScrollView.setParam(this, AppUtils.getDeviceWidth(this), mRadioGroup_content);
		for (int i = 0; i < list.size(); i++) {
			// Each card is 165 dp wide, converted to pixels for the device, and fills the strip's
			// height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.DPtoPX(this, 165), RelativeLayout.LayoutParams.MATCH_PARENT);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.item_creditmanager, null);
			RelativeLayout main_content = v.findViewById(R.id.main_content);
			TextView tv_status = v.findViewById(R.id.tv_status);
			final ImageView img_headPortrait = v.findViewById(R.id.img_headPortrait);
			ImageView img_isStar = v.findViewById(R.id.img_isStar);
			ImageView iv_green = v.findViewById(R.id.iv_green);
			TextView tv_collection = v.findViewById(R.id.tv_collection);
			TextView tv_name = v.findViewById(R.id.tv_name);
			TextView tv_rate = v.findViewById(R.id.tv_rate1);
			TextView tv_grantTime = v.findViewById(R.id.tv_grantTime);
			final String userId = list.get(i).userId;
			final String groupId = list.get(i).groupId;
			final String photo = list.get(i).photo;
			if (!TextUtils.isEmpty(photo)) {
				String photoPath = photo.replaceAll("/jeesite", "");//去掉所有的 /jeesite
				String setUrl = ApiType.url + photoPath;
				final String url = setUrl.replaceAll("\\\\", "/");//把所有反斜杠替换为 /

				// The file name is the text after the last slash, such as "a.jpg" from
				// ".../userfiles/a.jpg", and is the key for the avatar cache under AVATAR_PATH.
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				Bitmap cachedBitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH + "/" + fileName);
				// On a cache miss the placeholder is shown, saveBitmap is asked to store the
				// image, and 1.5 seconds later the cached file is read again; on a hit the cached
				// bitmap is rounded and shown at once.
				if (cachedBitmap == null) {
					img_headPortrait.setBackgroundResource(R.drawable.no_picture);
					try {
						AppUtils.saveBitmap(this, url, R.drawable.no_picture, 0);
						// 等待头像保存到本地后再读取显示
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The name and bitmap are recomputed inside the runnable because
								// the outer cachedBitmap was null when the download started.
								String fileNameStr = url.substring(url.lastIndexOf("/") + 1);
								Bitmap cachedBitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH + "/" + fileNameStr);
								Bitmap logoBitmap = AppUtils.toRoundCorner(cachedBitmap, 350);
								// The placeholder background is cleared so it does not show behind
								// the rounded avatar.
								img_headPortrait.setBackgroundDrawable(null);
								img_headPortrait.setImageBitmap(logoBitmap);
							}

						}, 1500);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Bitmap logoBitmap = AppUtils.toRoundCorner(cachedBitmap, 350);
					img_headPortrait.setBackgroundDrawable(null);
					img_headPortrait.setImageBitmap(logoBitmap);
				}
			} else {
				// With no photo path the placeholder is shown and no download is attempted.
				img_headPortrait.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_picture));
			}
			// These flags are boxed Booleans; a null flag skips both branches and leaves the view
			// as the layout defined it.
			if (list.get(i).isStar != null) {
				if (list.get(i).isStar) {
					img_isStar.setBackgroundResource(R.drawable.huangguan);
				} else {
					img_isStar.setBackgroundDrawable(null);
				}
			}
			if (list.get(i).isOnLine != null) {
				if (list.get(i).isOnLine) {
					iv_green.setBackgroundResource(R.drawable.chanpinxiangqing_green);
				} else {
					iv_green.setBackgroundResource(R.drawable.buzaixian);
				}
			}
			if (list.get(i).isTalk != null) {
				String talkStr = "";
				if (list.get(i).isTalk) {
					talkStr = "已沟通";
					tv_status.setBackgroundResource(R.drawable.yigoutong);
				} else {
					talkStr = "未沟通";
					tv_status.setBackgroundResource(R.drawable.chanpinxiangqing_weigoutong);
				}
				tv_status.setText(talkStr);
			}
			if (list.get(i).isCollection != null) {
				String collectionStr = "";
				// Only a true flag shows the favourited label; false sets an empty string.
				if (list.get(i).isCollection) {
					collectionStr = "已收藏";
				}
				tv_collection.setText(collectionStr);
			}
			tv_name.setText(list.get(i).userName);
			String minRate = !TextUtils.isEmpty(list.get(i).minRate) ? list.get(i).minRate : "0";
			String rate = !TextUtils.isEmpty(list.get(i).rate) ? list.get(i).rate : "0";
			tv_rate.setText(minRate + "%~" + rate + "%");
			// A null grantTime shows as empty text.
			tv_grantTime.setText(list.get(i).grantTime != null ? list.get(i).grantTime : "");

			// The listener captures this card's userId, groupId and photo, so each card opens
			// CreditManagerDetailActivity for its own manager, with "from" set to "machTitle".
			main_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductDetailsActivity.this, CreditManagerDetailActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("groupId", groupId);
					intent.putExtra("photo", photo);
					intent.putExtra("from", "machTitle");
					startActivity(intent);
				}
			});
			// Adding at index i keeps the cards in list order.
			mRadioGroup_content.addView(v, i, params);
		}
	}

}
