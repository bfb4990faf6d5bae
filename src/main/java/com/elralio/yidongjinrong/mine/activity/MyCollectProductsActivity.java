/*
 * Lists the user's collected loan products from the server page by page and lets the adapter
 * cancel a collection. initData shows a progress dialog and sends a PRODUCTLIST request for one
 * page of 10. onResponsed then passes the result to bundleUIdata, which records the server total
 * and either replaces or appends rows depending on isLoadMore. Refresh resets to page 1; load-more
 * asks for the next page only while fewer rows than the total are held. collectCancel stores the
 * row position in a field and sends COLLECTCANCEL; on success that row is removed and the empty
 * message appears if none remain.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.activity.ProductDetailsActivity;
import com.elralio.yidongjinrong.mine.adapter.MyCollectProductsAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CollectProductListResult;

import java.util.List;

public class MyCollectProductsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Context context;
    private TitleBarView titlebar;
    private Pull2RefreshListView listview;
    private LinearLayout linear_not_none;
    private TextView net_none_text;
    /**
     * One-based number of the page last requested.
     */
    private int pageid = 1;
    /**
     * Set by the list listeners; tells bundleUIdata to append rather than replace, and tells
     * onResponsedError whether to step pageid back.
     */
    private boolean isLoadMore;

    private MyCollectProductsAdapter adapter;
    /**
     * Stays null until a non-empty page arrives. A first page or a refresh makes it the response's
     * own row list.
     */
    private List<CollectProductListResult.ProductList> list;
    /**
     * Row count reported by the server, compared with list.size() to decide whether more pages
     * exist.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.my_collect_products);
        initView();
        initData(pageid);
        setClickListener();
    }

    private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        linear_not_none = (LinearLayout) findViewById(R.id.linear_not_none);
        net_none_text = (TextView) findViewById(R.id.net_none_text);
        listview = (Pull2RefreshListView) findViewById(R.id.listview);
        titlebar.ShowOneModle1("我收藏的产品", R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview.setCanLoadMore(true);
        listview.setCanRefresh(true);
        listview.setAutoLoadMore(true);
    }

    private void initData(int page) {
        showProgressDialog();
        RequestParams params = new RequestParams();
        // The page size of 10 is the same 10 that bundleUIdata compares list size against.
        params.put("pageSize", 10);
        params.put("pageNo", page);
        params.put("accessToken", LocalDbApi.getString("accessToken", ""));
        // The reply reaches onResponsed or onResponsedError, where req.getApi() tells it apart
        // from a cancel.
        execApi(ApiType.PRODUCTLIST, params);
    }

    private void setClickListener() {
        listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Load-more is enabled again because an earlier short result may have turned it
                // off.
                isLoadMore = false;
                listview.setCanLoadMore(true);
                pageid = 1;
                initData(pageid);
            }
        });
        listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Once the loaded count reaches the server total, or while no page has arrived,
                // pageid is not advanced and no request is sent.
                if (list == null || list.size() >= total) {
                    MyToast.showToast(context, "没有更多数据了");
                } else {
                    isLoadMore = true;
                    pageid = pageid + 1;
                    initData(pageid);
                }
            }
        });
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        // Subtracts one from the list view position to get the index in list;
        // setSelection(position + 1) after a cancel adds the same offset back.
        intent.putExtra("productId", list.get(position - 1).productId);
        intent.putExtra("from", "collect_productDetails");
        startActivity(intent);
    }

    /**
     * Row index of the pending cancel. A second collectCancel before the first reply overwrites
     * it, and the reply removes the row stored last.
     */
    private int position;

    public void collectCancel(String id, int position) {
        showProgressDialog();
        this.position = position;
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("accessToken", LocalDbApi.getString("accessToken", ""));
        execApi(ApiType.COLLECTCANCEL, params);
    }

    @Override
    public void onResponsed(Request req) {
        onLoadOverClear(true);
        switch (req.getApi()) {
            case PRODUCTLIST:
                if (req.isSuccess()) {
                    CollectProductListResult result = (CollectProductListResult) req.getData();
                    if (result != null) {
                        bundleUIdata(result);
                    }
                }
                break;
            case COLLECTCANCEL:
                if (req.isSuccess()) {
                    if (position >= 0) {
                        // Selects the removed row's place in the list view, using the same one-row
                        // offset as onItemClick.
                        listview.setSelection(position + 1);
                    }
                    // Removes the row object at the stored index, then redraws from the shortened
                    // list.
                    list.remove(list.get(position));
                    adapter.update(list);
                    MyToast.showToast(context, req.getData().getMessage());
                    // When the last collected product is removed, the empty message replaces the
                    // list.
                    if (list.size() == 0) {
                        linear_not_none.setVisibility(View.VISIBLE);
                        net_none_text.setText("您还没有收藏贷款产品");
                    } else {
                        linear_not_none.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onResponsedError(Request req) {
        onLoadOverClear(true);
        // A failed load-more gives its page back, so the next load-more asks for it again.
        if (req.getApi() == ApiType.PRODUCTLIST && isLoadMore) {
            pageid--;
        }
        if (!req.isSuccess()) {
            // Shows the server's message for the failed request.
            MyToast.showToast(context, req.getData().getMessage());
        }
    }

    private void bundleUIdata(CollectProductListResult result) {
        if (result.data != null) {
            // The total is taken from every page, so a refresh picks up changes on the server.
            total = result.data.total;
            if (result.data.rows != null && result.data.rows.size() != 0) {
                // A null adapter means this is the first non-empty page; the adapter is built over
                // the response's list and the view scrolls to the top.
                if (adapter == null) {
                    linear_not_none.setVisibility(View.GONE);
                    list = result.data.rows;
                    adapter = new MyCollectProductsAdapter(this.getApplicationContext(), list, MyCollectProductsActivity.this);
                    listview.setAdapter(adapter);
                    listview.setSelection(0);
                } else {
                    linear_not_none.setVisibility(View.GONE);

                    // Load-more appends the new rows; a refresh replaces list with the new page's
                    // rows.
                    if (isLoadMore) {
                        list.addAll(result.data.rows);
                    } else {
                        list = result.data.rows;
                    }
                    adapter.update(list);
                }

                // Example: with total 25, page 1 leaves 10 < 25, so load-more stays on. After page
                // 3, 25 is not < 25 and 25 > 10, so neither branch runs and onLoadMore shows its
                // toast instead. With total 7, 7 is not < 7 and 7 ≤ 10, so load-more is turned
                // off.
                if (list.size() < total) {
                    listview.setCanLoadMore(true);
                } else if (list.size() <= 10) {
                    listview.setCanLoadMore(false);
                }

            } else {
                // An empty page, including a refresh that returns nothing, turns off load-more and
                // shows the empty message.
                listview.setCanLoadMore(false);
                linear_not_none.setVisibility(View.VISIBLE);
                net_none_text.setText("您还没有收藏贷款产品");
                // Empties the list and its adapter, so no stale row is drawn again.
                if (list != null && list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ends the progress dialog and both list animations; both response callbacks call it first for
     * either API, so neither spinner is left running.
     */
    private void onLoadOverClear(boolean isSuccess) {
        disMissDialog();
        listview.onRefreshComplete();
        listview.onLoadMoreComplete();
    }
}
