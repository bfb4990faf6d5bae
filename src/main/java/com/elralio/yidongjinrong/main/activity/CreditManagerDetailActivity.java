/*
 * Shows a credit manager's profile and a paged list of their products, loaded from the server and
 * rendered into the layout. onCreate reads the manager's user id, photo and an origin flag from
 * the launching intent, then binds views and requests page 1. Every server call goes through
 * execApi, and all answers return to onResponsed, which switches on the ApiType; failures go to
 * onResponsedError. Paging state (pageid, isLoadMore, total and list) is shared by the
 * pull-to-refresh callbacks, the response handler and bundleUIdata, which appends rows on
 * load-more and replaces them on refresh. The collect, match-test and chat actions depend on the
 * manager id that setData stores after the first successful detail response.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.chat.ChatActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.common.utils.UserDataUtil;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.CreditManagerDetailAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CreditManagerDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;
import com.elralio.yidongjinrong.net.bean.ImUserResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 信贷经理详情
 */
public class CreditManagerDetailActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Views are looked up once in initView, and setData rewrites their text and images on every
     * detail response.
     */
    private TitleBarView titlebar;
    private ImageView img_credit_head_portrait;
    private ImageView img_isStar;
    private TextView tv_matching_test;
    private TextView tv_name;
    private TextView tv_collect;
    private TextView tv_organization_name;
    private TextView tv_identity_verification;
    private ImageView img_identity_verification;
    private TextView tv_bank_certification;
    private ImageView img_bank_certification;
    private TextView tv_vocational_certification;
    private ImageView img_vocational_certification;
    private TextView tv_working_life;
    private TextView tv_title;
    private TextView tv_integration;
    private TextView tv_attention_rate;
    private TextView tv_deal_number;
    private Pull2RefreshListView listview;
    /**
     * Manager's user id taken from the intent; it is sent as userId for the detail request and as
     * contactId for the chat request.
     */
    private String userId;
    private String groupId;
    /**
     * Avatar path from the intent. setData loads the avatar using only its file name, and it is
     * forwarded to the match screen and the chat screen.
     */
    private String photo;
    /**
     * Origin flag from the "from" extra; the exact value "machTitle" switches the action button to
     * chat mode.
     */
    private String machTitle;
    private String title;
    /**
     * True only while a load-more request is in flight or was the last request; bundleUIdata uses
     * it to choose between appending and replacing rows.
     */
    private boolean isLoadMore;
    /**
     * Current page number, starting at 1; refresh resets it, load-more increments it and a failed
     * load-more decrements it.
     */
    private int pageid = 1;
    /**
     * Total product count reported by the server for the last successful detail response; it is
     * compared with list.size() to decide whether more pages exist.
     */
    private int total;
    /**
     * Manager id from the detail response (creditManager.user.id); it stays null until the first
     * detail response sets it, and the collect request and gotoNext both send it.
     */
    private String id;
    private String collect;
    private String loginName;
    private String name;
    /**
     * Rows held by the adapter; it stays null until a non-empty product page arrives, and
     * onLoadMore and onItemClick depend on that.
     */
    private List<CreditManagerDetailResult.ProductList> list;
    private CreditManagerDetailAdapter myAdapter;
    private Context context;
    private String XDPath;
    private CreditManagerDetailResult.CreditManager creditManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dispatches the first detail request right after the views are bound, so onRefresh and
        // onLoadMore find listview initialised before any callback can fire.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ac_credit_manager_detail);
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
        photo = getIntent().getStringExtra("photo");
        machTitle = getIntent().getStringExtra("from");
        initView();
        initData(pageid);

    }

    private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        img_credit_head_portrait = (ImageView) findViewById(R.id.img_credit_head_portrait);
        img_isStar = (ImageView) findViewById(R.id.img_isStar);
        tv_matching_test = (TextView) findViewById(R.id.tv_matching_test);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_organization_name = (TextView) findViewById(R.id.tv_organization_name);
        tv_identity_verification = (TextView) findViewById(R.id.tv_identity_verification);
        img_identity_verification = (ImageView) findViewById(R.id.img_identity_verification);
        tv_bank_certification = (TextView) findViewById(R.id.tv_bank_certification);
        img_bank_certification = (ImageView) findViewById(R.id.img_bank_certification);
        tv_vocational_certification = (TextView) findViewById(R.id.tv_vocational_certification);
        img_vocational_certification = (ImageView) findViewById(R.id.img_vocational_certification);
        tv_working_life = (TextView) findViewById(R.id.tv_working_life);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_integration = (TextView) findViewById(R.id.tv_integration);
        tv_attention_rate = (TextView) findViewById(R.id.tv_attention_rate);
        tv_deal_number = (TextView) findViewById(R.id.tv_deal_number);
        listview = (Pull2RefreshListView) findViewById(R.id.listview);
        // Both branches set the same title; they differ in the button label, its background and
        // which listener handles the tap.
        if (!TextUtils.isEmpty(machTitle) && "machTitle".equals(machTitle)) {
            title = "信贷经理详情";
            tv_matching_test.setText(getString(R.string.mach_chat));
            tv_matching_test.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroud_green_corners));
            tv_matching_test.setOnClickListener(chatClickListener);
        } else {
            title = "信贷经理详情";
            tv_matching_test.setText(getString(R.string.mach_test));
            tv_matching_test.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_backgroud_red));
            tv_matching_test.setOnClickListener(matchClickListener);
        }

        tv_collect.setOnClickListener(this);
        titlebar.ShowOneModle1(title, R.drawable.back_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Enables both pull-down refresh and automatic load-more at the list end; bundleUIdata
        // later turns load-more off when a page comes back empty.
        listview.setCanLoadMore(true);
        listview.setCanRefresh(true);
        listview.setAutoLoadMore(true);
        listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 下拉刷新数据。
                isLoadMore = false;
                listview.setCanLoadMore(true);// 设置页面能上拉加载更多。
                pageid = 1;
                initData(pageid);
            }
        });
        listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The stop condition compares the rows held with the server total. For example,
                // with total 23 and 20 rows loaded, page 3 is requested. With 23 of 23 loaded, or
                // no rows yet (the first page failed or had none), only the toast is shown.
                if (list == null || list.size() >= total) {
                    MyToast.showToast(context, "没有更多数据了");
                } else {
                    isLoadMore = true;
                    // The page number is advanced before the request. onResponsedError rolls it back
                    // if the request fails.
                    pageid++;
                    initData(pageid);
                }
            }

        });
        listview.setOnItemClickListener(this);
    }

    /**
     * Asks the server to create an IM contact with this manager; the reply is handled under
     * CREATE_IM_USER_FRIEND in onResponsed, which opens the chat.
     */
    View.OnClickListener chatClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showProgressDialog("正在联系信贷经理...");
            RequestParams params = new RequestParams();
            // A logged-in user is identified by the stored userid, and otherwise the stored
            // anonymous id is sent.
            if (LocalDbApi.getBoolean("isLogin", false)) {
                params.put("userId", LocalDbApi.getString("userid", ""));
            } else {
                params.put("userId", LocalDbApi.getString("anonymous_userId", ""));
            }
            params.put("contactId", userId);
            // The loan demand currently held in AppUtils is attached; matchingScore is sent as a
            // fixed "0".
            params.put("demProId", AppUtils.currentLoanDemandId);
            params.put("demProIdName", AppUtils.currentLoanDemandName);
            params.put("matchingScore", "0");
            params.put("accessToken", LocalDbApi.getString("accessToken", ""));
            execApi(ApiType.CREATE_IM_USER_FRIEND, params);
        }
    };
    /**
     * Opens the match test only for a logged-in user. If the purpose, guarantee-condition or
     * identity dictionary list is empty, it loads the dictionaries first, and gotoNext then runs
     * from the ENUMVAIUE response instead of here.
     */
    View.OnClickListener matchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (UserDataUtil.isLogin(context)) {
                if (GetDictionaryDataUtils.getinstance().getPurposeList().size() == 0 ||
                        GetDictionaryDataUtils.getinstance().getGuaranteeConditionList().size() == 0 ||
                        GetDictionaryDataUtils.getinstance().getIdentityList().size() == 0){
                    getZiDidanData();
                } else {
                    gotoNext();
                }

            }
        }
    };

    /**
     * The parameter shadows the field, so callers pass the page they want. Each page holds 10
     * rows, and that matches the size-10 check in bundleUIdata.
     */
    private void initData(int pageid) {
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("pageSize", 10);
        params.put("pageNo", pageid);
        params.put("accessToken", LocalDbApi.getString("accessToken", ""));
        execApi(ApiType.CREDITMANAGERDETAIL, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the favourite state for the manager id set by setData; the label is flipped
            // in onResponsed only after the request succeeds.
            case R.id.tv_collect:
                if (UserDataUtil.isLogin(context)) {
                    showProgressDialog();
                    RequestParams params = new RequestParams();
                    params.put("userId", id);
                    params.put("accessToken", LocalDbApi.getString("accessToken", ""));
                    execApi(ApiType.ADDCOLLECTMANAGER, params);
                }
                break;
        }
    }

    private void getZiDidanData() {
        RequestParams params = new RequestParams();
        // The token here is read through SPUtils, while the other requests read it from
        // LocalDbApi.
        params.put("accessToken", (String) SPUtils.get(this, "accessToken", ""));
        params.put("type", "");
        execApi(ApiType.ENUMVAIUE, params);
    }


    /**
     * Passes the manager id set in setData and, when present, the photo and the name to
     * SelectDemandActivity.
     */
    private void gotoNext() {
        // 匹配测试
        Intent intent = new Intent(this, SelectDemandActivity.class);
        if (!TextUtils.isEmpty(photo)) {
            intent.putExtra("XDPath", photo);
        }
        intent.putExtra("creditManagerId", id);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        // The click position is one higher than the list index, so a tap at position 1 opens
        // list.get(0).
        intent.putExtra("productId", list.get(position - 1).productId);
        intent.putExtra("from", "productDetails");
        startActivity(intent);
    }

    @Override
    public void onResponsed(Request req) {
        // Runs before the switch, so the progress dialog and the refresh and load-more spinners
        // are cleared for every API, including ones this switch ignores.
        onLoadOverClear(true);
        switch (req.getApi()){
            case CREATE_IM_USER_FRIEND:
                //创建好友对话
                ImUserResult im=(ImUserResult)req.getData();
                if (im!=null){
                    ImUserResult.Data datas=im.datas;
                    if (datas!=null){
                        String groupId =datas.groupId;
                        if (!TextUtils.isEmpty(groupId)){
                            if (groupId == null) {
                                // 聊天ID为null
                                Toast.makeText(this, "对方不在线", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("groupId",groupId);
                            // The chat is opened as a group chat with type 5; the demand id and
                            // image URL are added only when they are set.
                            intent.putExtra("type", 5);
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            // 请求贷款详情 聊天用的
                            if (!TextUtils.isEmpty(AppUtils.currentLoanDemandId)) {
                                intent.putExtra("demandId", AppUtils.currentLoanDemandId);
                            }
                            // 加入聊天列表用的参数
                            if (!TextUtils.isEmpty(photo)) {
                                intent.putExtra("imgUrl", photo);
                            }
                            startActivity(intent);

                        }else {
                            MyToast.showToast(context, "对不起，对方暂不在线，无法联系");
                        }
                    }
                }
                break;
            case ENUMVAIUE:
                EnumValueResult enumValue = (EnumValueResult)req.getData();
                // Every row overwrites the same singleton lists, so with several rows the last one
                // decides each dictionary. gotoNext runs only if at least one row arrived.
                if (enumValue.data!=null){
                    List<EnumValueResult.EnumValueInfo> enumlist = enumValue.data.rows;
                    if (enumlist!=null&&enumlist.size()>0){
                        for (int i = 0; i <enumlist.size() ; i++) {
                            GetDictionaryDataUtils.getinstance().setPurposeList(enumlist.get(i).biz_loan_demand_purpose);
                            GetDictionaryDataUtils.getinstance().setGuaranteeConditionList(enumlist.get(i).biz_loan_demand_guaranteeCondition);
                            GetDictionaryDataUtils.getinstance().setLoanLimitList(enumlist.get(i).biz_loan_demand_loanLimit);
                            GetDictionaryDataUtils.getinstance().setIncomeOfYearList(enumlist.get(i).biz_loan_demand_incomeOfYear);
                            GetDictionaryDataUtils.getinstance().setIndustryList(enumlist.get(i).biz_loan_demand_industry);
                            GetDictionaryDataUtils.getinstance().setUnitPropertyList(enumlist.get(i).biz_loan_demand_unitProperty);
                            GetDictionaryDataUtils.getinstance().setEducationList(enumlist.get(i).biz_loan_demand_education);
                            GetDictionaryDataUtils.getinstance().setJobTermList(enumlist.get(i).biz_loan_demand_jobTerm);
                            GetDictionaryDataUtils.getinstance().setDutyList(enumlist.get(i).biz_loan_demand_duty);
                            GetDictionaryDataUtils.getinstance().setAgeList(enumlist.get(i).biz_loan_demand_age);
                            GetDictionaryDataUtils.getinstance().setIdentityList(enumlist.get(i).biz_loan_demand_identity);
                        }
                        gotoNext();
                    }
                }
                break;
            // A successful page with no rows leaves total and the list unchanged, because
            // bundleUIdata is never reached. Only the first row is rendered, since it carries the
            // manager and that page's products.
            case CREDITMANAGERDETAIL:
                if (req.isSuccess()){
                    CreditManagerDetailResult creditManagerDetailResult = (CreditManagerDetailResult) req.getData();
                    if (creditManagerDetailResult.data != null && creditManagerDetailResult.data.rows != null &&
                            creditManagerDetailResult.data.rows.size() > 0) {
                        total = creditManagerDetailResult.data.total;
                        bundleUIdata(creditManagerDetailResult.data.rows, total);
                    }
                }
                break;
            case ADDCOLLECTMANAGER:
                // The label is flipped by comparing its current text, so the response body is not
                // read. For example, "收藏" becomes "已收藏" with a success toast.
                if (req.isSuccess() && !TextUtils.isEmpty(tv_collect.getText().toString())) {
                    if ("已收藏".equals(tv_collect.getText().toString())) {
                        tv_collect.setText("收藏");
                        MyToast.showToast(context, "取消收藏成功");
                    } else if ("收藏".equals(tv_collect.getText().toString())) {
                        tv_collect.setText("已收藏");
                        MyToast.showToast(context, "收藏成功");
                    }
                }
                break;
        }

    }

    /**
     * Renders the manager header and merges one page of products. The first non-empty page creates
     * the adapter. Later pages replace the list on refresh or append to it on load-more, and then
     * update the adapter with the result.
     */
    private void bundleUIdata(List<CreditManagerDetailResult.ManagerDetail> datalist, int total) {
        if (datalist == null || datalist.size() == 0) {
            listview.setCanLoadMore(false);
            return;
        }
        // Only the first element is used, so a response with several manager rows still shows one
        // manager.
        CreditManagerDetailResult.ManagerDetail data = datalist.get(0);
        if (data == null) {
            listview.setCanLoadMore(false);
            return;
        }
        // 设置信贷经理信息
        setData(data);
        /**
         * 设置列表
         */
        if (data.productList != null && data.productList.size() != 0) {
            if (myAdapter == null) {
                // The adapter is created with this same list object; later appends change it in
                // place before update() is called.
                list = data.productList;
                myAdapter = new CreditManagerDetailAdapter(context, list, this);
                listview.setAdapter(myAdapter);
                listview.setSelection(0);
            } else {
                if (isLoadMore) {
                    list.addAll(data.productList);
                } else {
                    list = data.productList;
                }
                myAdapter.update(list);
            }
            // Worked case: with total 23 and 20 rows, load-more stays enabled. With 10 or fewer
            // rows and nothing missing, it is disabled. With more than 10 rows reaching total,
            // neither branch runs, and onLoadMore's size check then shows the no-more-data toast.
            if (list.size() < total) {
                listview.setCanLoadMore(true);
            } else if (list.size() <= 10) {
                listview.setCanLoadMore(false);
            }
        } else {
            // A page without products stops further load-more until a pull-down refresh turns it
            // back on.
            listview.setCanLoadMore(false);
        }
    }

    /**
     * Fills the header from one detail row and stores id, loginName and name for the later
     * collect, match and chat actions. It reads creditManager, its user and office without null
     * checks.
     */
    private void setData(CreditManagerDetailResult.ManagerDetail data) {
        // 信贷经理信息
        creditManager = data.creditManager;
        // 积分
        String score = creditManager.score;
        tv_integration.setText(score);
        // 关注数量
        int collectCount = data.collectCount;
        tv_attention_rate.setText(String.valueOf(collectCount));
        // 交易数量
        int tradeCount = data.tradeCount;
        tv_deal_number.setText(String.valueOf(tradeCount));
        id = data.creditManager.user.id;
        if (!TextUtils.isEmpty(photo)) {
            // 替换头像
            String fileName = photo.substring(photo.lastIndexOf("/") + 1);
            AppUtils.loaderAvater(StaticField.AVATAR_PATH + "/" + fileName, img_credit_head_portrait);
        }

        // 是否加星
        if (creditManager.isStar) {
            // A starred manager gets the star icon through ImageLoader; otherwise the background
            // of the star view is cleared.
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_star_select, img_isStar, options);
        } else {
            img_isStar.setBackgroundDrawable(null);
        }

        loginName = data.creditManager.user.loginName;
        name = data.creditManager.user.name;

        // The certification labels and icons are set only when isBanks is non-empty, so otherwise
        // the layout's defaults remain.
        if (!TextUtils.isEmpty(data.creditManager.isBanks)) {
            tv_identity_verification.setText("实名认证");
            tv_bank_certification.setText("银行认证");
            tv_vocational_certification.setText("职业认证");
            tv_title.setText("从业年限");

            // With isBanks "1", authentication "4" marks all three certifications as done. Any
            // other authentication hides the bank certification and greys the rest. A non-empty
            // isBanks other than "1" marks all three as done.
            if ("1".equals(data.creditManager.isBanks)) {
                if (!TextUtils.isEmpty(data.creditManager.authentication)
                        && "4".equals(data.creditManager.authentication)) {
                    img_identity_verification.setBackgroundResource(R.drawable.shiming_img_yirenzheng);
                    img_bank_certification.setBackgroundResource(R.drawable.bank_img_yirenzheng);
                    img_vocational_certification.setBackgroundResource(R.drawable.zhiye_img_yirenzheng);
                    tv_identity_verification.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                    tv_bank_certification.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                    tv_vocational_certification.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                    tv_title.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                    tv_working_life.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                } else {
                    img_bank_certification.setVisibility(View.GONE);
                    tv_bank_certification.setVisibility(View.GONE);
                    img_identity_verification.setBackgroundResource(R.drawable.shiming_img_weirenzhneg);
                    img_vocational_certification.setBackgroundResource(R.drawable.zhiye_img_weirenzheng);
                    tv_identity_verification.setTextColor(getResources().getColor(R.color.text_gra));
                    tv_vocational_certification.setTextColor(getResources().getColor(R.color.text_gra));
                    tv_title.setTextColor(getResources().getColor(R.color.text_gra));
                    tv_working_life.setTextColor(getResources().getColor(R.color.text_gra));
                }
            } else {
                img_identity_verification.setBackgroundResource(R.drawable.shiming_img_yirenzheng);
                img_bank_certification.setBackgroundResource(R.drawable.bank_img_yirenzheng);
                img_vocational_certification.setBackgroundResource(R.drawable.zhiye_img_yirenzheng);
                tv_identity_verification.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                tv_bank_certification.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                tv_vocational_certification.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                tv_title.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
                tv_working_life.setTextColor(getResources().getColor(R.color.text_color_orange_theme));
            }
        }

        collect = data.collect;
        // Only "1" counts as collected, and null or any other value shows "收藏". Both states use
        // the same background drawable.
        if (!TextUtils.isEmpty(collect) && "1".equals(collect)) {
            tv_collect.setText("已收藏");
            tv_collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroud_red_big_corners));
        } else {
            tv_collect.setText("收藏");
            tv_collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroud_red_big_corners));
        }
        //名字
        tv_name.setText(data.creditManager.user.name == null ? "" : data.creditManager.user.name);
        // Missing name or office name fields are shown as empty text instead of "null".
        tv_organization_name.setText("机构名称：" + (null == data.creditManager.office.name ? "" : data.creditManager.office.name));
        tv_working_life.setText(data.creditManager.jobYear == null ? "" : data.creditManager.jobYear);
    }

    @Override
    public void onResponsedError(Request req) {
        // Clears the dialog and spinners the same way a success does, so the list can be pulled or
        // loaded again after an error.
        onLoadOverClear(true);
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (req.getApi() == ApiType.CREDITMANAGERDETAIL && isLoadMore) {
            pageid--;
        }
        // Shows the server's message from the response data whenever the request is not marked
        // successful.
        if (!req.isSuccess()){
            MyToast.showToast(this,req.getData().getMessage());
        }
    }
    /**
     * Ends both refresh and load-more states together, because a single handler serves both kinds
     * of request; the null check covers callbacks that arrive before initView has set listview.
     */
    private void onLoadOverClear(boolean isSuccess) {
        disMissDialog();
        if (listview != null) {
            listview.onRefreshComplete();
            listview.onLoadMoreComplete();
        }
    }
}
