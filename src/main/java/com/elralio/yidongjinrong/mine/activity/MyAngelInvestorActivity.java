/*
 * Shows a pull-to-refresh list filled with generated number strings rather than server data,
 * titled by the "title" extra. initData reads the title, configures the list, builds a new adapter
 * over the shared list and fills it for the current pageid. Refresh and load-more change pageid,
 * run initData again at once and then end the list animation. initData must run before
 * setClickListener because the title bar reads the title that initData sets.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.activity.InvestorDetailsActivity;
import com.elralio.yidongjinrong.mine.adapter.MyAngelInvestorAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

public class MyAngelInvestorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TitleBarView titlebar;
    private Pull2RefreshListView listview;
    private MyAngelInvestorAdapter adapter;
    /**
     * One-based page counter; 1 means rebuild the list, any higher value means append.
     */
    private int pageid = 1;
    private String title;

    /**
     * Created on the first initData call and kept across later calls, so appended pages build on
     * it.
     */
    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_angel_coffee);
        initView();
        initData();
        setClickListener();
    }

    private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        listview = (Pull2RefreshListView) findViewById(R.id.listview);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, since bundle is used without a null check. Both
        // branches read "title", so the "from" value does not change the result.
        if ("MyAngelInvestor".equals(bundle.get("from"))) {
            title = bundle.getString("title");
        } else {
            title = bundle.getString("title");
        }
        listview.setCanLoadMore(true);
        listview.setCanRefresh(true);
        listview.setAutoLoadMore(true);
        listview.setMoveToFirstItemAfterRefresh(true);

        if (list == null) {
            list = new ArrayList<String>();
        }

        // Every initData call builds a new adapter over the same list and attaches it to the list
        // view.
        adapter = new MyAngelInvestorAdapter(getApplicationContext(), list, this);
        listview.setAdapter(adapter);

        // Example: page 1 clears and adds "0" to "9", 10 rows; page 2 appends "10" to "19", 20
        // rows; page 3 appends "10" to "19" again, 30 rows, because the appended values never
        // depend on pageid.
        if (pageid == 1) {
            list.clear();
            for (int i = 0; i < 10; i++) {
                list.add(i + "");
            }
        } else {
            Log.e("page", pageid + "");
            List<String> datas = new ArrayList<String>();
            for (int i = 10; i < 20; i++) {
                datas.add(i + "");
            }
            list.addAll(datas);
        }
        adapter.update(list);
    }

    private void setClickListener() {
        // Uses the title set by initData, which is why onCreate calls initData first.
        titlebar.ShowOneModle1(title, R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes initData clear the list before refilling it.
                pageid = 1;
                initData();
                listview.onRefreshComplete();
            }
        });
        listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Any value above 1 only appends, so load-more grows the list by 10 on each call.
                pageid = pageid + 1;
                initData();
                listview.onLoadMoreComplete();
            }
        });
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No position or item data is passed, so every row opens the same details screen.
        Intent intent=new Intent(this,InvestorDetailsActivity.class);
        startActivity(intent);

    }

    @Override
    public void onResponsed(Request req) {

    }

    @Override
    public void onResponsedError(Request req) {

    }
}
