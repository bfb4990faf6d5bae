/*
 * Home screen: it fills a carousel ViewPager with one image page per resource id in ilist and
 * builds one RadioButton dot per page. Two listeners keep the dots and the pages in step, and taps
 * on the four image tiles and the four link rows open other activities. While the activity is
 * started, a single-thread scheduler runs ScrollTask every 3 seconds after a 5-second delay.
 * ScrollTask advances currentItem off the main thread and posts to switchHandler, which moves the
 * pager on the main thread. The scheduler is built in onStart and shut down in onStop, so each
 * start gets a new one.
 */
package com.elralio.yidongjinrong.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.ShareDialog;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.ViewPagerAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *  Title：主页面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ShareDialog issuePopWindow;//分享

	private TitleBarView titlebar;
	private ViewPager main_viewPager;//viewpager
	private RadioGroup main_radioGroup;//PageChangeRadiu界面小点

	/**
	 * Index of the page the auto-scroll shows next; ScrollTask writes it on the scheduler thread
	 * and switchHandler reads it on the main thread.
	 */
	private  int  currentItem = 0;
	/**
	 * Drawable resource ids for the carousel; initData makes one ImageView per entry, so its size
	 * fixes the number of pages and dots.
	 */
	List<Integer> ilist=new ArrayList<Integer>();
	/**
	 * Page count taken from the adapter in initData; ScrollTask uses it as the wrap modulus and
	 * the dot loop uses it as its bound.
	 */
	private int switchImageCount;
	private ViewPagerAdapter adapter;

	private LinearLayout linear_raiders, linear_case, linear_news, linear_tool;

	private ImageView img_bank_loan, img_equity_chips, img_star_credit_manager, img_angel_investor;
	private TextView tv_loan_demand;

	/**
	 * Created anew in each onStart and shut down in onStop.
	 */
	private ScheduledExecutorService scheduledExecutorService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView needs the layout set, and initData and setClickListener both use
		// the views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		context = this;
		initView();
		initData();
		setClickListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		main_viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		main_radioGroup = (RadioGroup) findViewById(R.id.main_radioGroup);

		linear_raiders = (LinearLayout) findViewById(R.id.linear_raiders);//攻略
		linear_case = (LinearLayout) findViewById(R.id.linear_case);//案例
		linear_news = (LinearLayout) findViewById(R.id.linear_news);//新闻资讯
		linear_tool = (LinearLayout) findViewById(R.id.linear_tool);//计算工具

		tv_loan_demand = (TextView) findViewById(R.id.tv_loan_demand);//贷款需求个数
		img_bank_loan = (ImageView) findViewById(R.id.img_bank_loan);//银行贷款
		img_equity_chips = (ImageView) findViewById(R.id.img_equity_chips);//股权筹资
		img_star_credit_manager = (ImageView) findViewById(R.id.img_star_credit_manager);//明星信贷经理
		img_angel_investor = (ImageView) findViewById(R.id.img_angel_investor);//天使投资人

		tv_loan_demand.setText("10000"+"个贷款需求");//贷款需求个数

		//首页定位
		String addressStr = AppUtils.district;//地点
		// The district only shows once location has set it (a value other than "定位"); otherwise a
		// toast asks the user to locate first. Both the text and the icon open LocationActivity
		// with the stored detail address.
		if (addressStr != null && !addressStr.equals("") && !addressStr.equals("定位")) {
			titlebar.ShowOneModle14(0, addressStr, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this, LocationActivity.class);
							intent.putExtra("addressDetail", AppUtils.addressDetail);
							startActivity(intent);
						}
					},
					R.drawable.chuangjianxiangmu_xiala,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this, LocationActivity.class);
							intent.putExtra("addressDetail", AppUtils.addressDetail);
							startActivity(intent);
						}
					}, R.drawable.shouye_icon, R.color.text_black);
		} else {
			MyToast.showToast(MainActivity.this, "请先定位");
		}
	}

	private void initData() {
		// One full-width ImageView per resource id, with the image as its background and a page
		// address kept in its tag.
		List<ImageView> vlist = new ArrayList<ImageView>();
		for (int i = 0; i < ilist.size(); i++) {
			ImageView carouselFigureImage = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			carouselFigureImage.setLayoutParams(lp);
			carouselFigureImage.setTag("http://iservice.10010.com/e3/transact/index.html");
			carouselFigureImage.setBackgroundResource(ilist.get(i));
			vlist.add(carouselFigureImage);
		}
		adapter = new ViewPagerAdapter(context, vlist);
		// The dot loop below and ScrollTask both use this count.
		switchImageCount = adapter.getCount();
		main_viewPager.setAdapter(adapter);

		// 图片-小点
		if (main_radioGroup.getChildCount() > 0) {
			main_radioGroup.removeAllViews();
		}

		for (int i = 0; i < switchImageCount; i++) {
			RadioButton tempButton = new RadioButton(context);
			tempButton.setBackgroundResource(R.drawable.point_corners_0);
			tempButton.setButtonDrawable(R.color.transparent);
			// The id equals the page index, which lets both listeners map a checked dot to a page
			// and a page to a dot.
			tempButton.setId(i);

			// 小点大小和间距按屏幕宽度缩放
			int width = AppUtils.getDeviceWidth(context) * 25 / 1000;
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, width);
			int margin = AppUtils.getDeviceWidth(context) * 18 / 1000;
			params.setMargins(0, 0, margin, 0);

			main_radioGroup.addView(tempButton, params);

			// Inside the loop the count is at least 1, so on each pass this checks the dot for the
			// pager's current page.
			if (switchImageCount > 0) {
				main_radioGroup.check(main_viewPager.getCurrentItem());
			}

			// Set inside the loop, so a single page hides the dot row, while with zero pages the
			// loop never runs and the row keeps its layout visibility.
			if (switchImageCount <= 1) {
				main_radioGroup.setVisibility(View.GONE);
			}
		}
	}

	private void setClickListener() {
		// The two listeners feed each other: selecting page 2 checks dot 2, and that check calls
		// setCurrentItem(2) on the page already shown.
		main_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				main_radioGroup.check(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		main_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				main_viewPager.setCurrentItem(checkedId);
			}
		});

		img_bank_loan.setOnClickListener(this);
		img_equity_chips.setOnClickListener(this);
		img_star_credit_manager.setOnClickListener(this);
		img_angel_investor.setOnClickListener(this);

		linear_raiders.setOnClickListener(this);
		linear_case.setOnClickListener(this);
		linear_news.setOnClickListener(this);
		linear_tool.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each link row opens WebViewActivity with a title, type 2 and a page address; the tool
		// row and the four image tiles open their own activities with no extras.
		switch (v.getId()) {
			case R.id.linear_raiders://攻略
				Intent intent1 = new Intent(MainActivity.this, WebViewActivity.class);
				intent1.putExtra("title", "攻略");
				intent1.putExtra("type", 2);
				intent1.putExtra("url", "https://www.baidu.com/?tn=10018801_hao");
				startActivity(intent1);
				break;
			case R.id.linear_case://案例
				Intent intent2 = new Intent(MainActivity.this, WebViewActivity.class);
				intent2.putExtra("title", "案例详情");
				intent2.putExtra("type", 2);
				intent2.putExtra("url", "http://www.hao123.com/");
				startActivity(intent2);
				break;
			case R.id.linear_news://新闻资讯
				Intent intent3 = new Intent(MainActivity.this, WebViewActivity.class);
				intent3.putExtra("title", "新闻资讯");
				intent3.putExtra("type", 2);
				intent3.putExtra("url", "http://www.sina.com.cn/");
				startActivity(intent3);
				break;
			case R.id.linear_tool://计算工具
				Intent intent = new Intent(MainActivity.this, ComputationalToolsActivity.class);
				startActivity(intent);
				break;
			case R.id.img_bank_loan://银行贷款
				startActivity(new Intent(MainActivity.this, BankLoanActivity.class));
				break;
			case R.id.img_equity_chips://股权筹资
				startActivity(new Intent(MainActivity.this, EquityChipsActivity.class));
				break;
			case R.id.img_star_credit_manager://私人信贷经理
				startActivity(new Intent(MainActivity.this, CreditManagerActivity.class));
				break;
			case R.id.img_angel_investor://天使投资
				startActivity(new Intent(MainActivity.this, AngelInvestorActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Both response callbacks are left empty, so nothing on this screen reacts to a request
	 * result.
	 */
	@Override
	public void onResponsed(Request req) {
	}

	/**
	 * Runs on the main thread, where the ViewPager must be changed; it ignores the message's
	 * content and moves to currentItem as ScrollTask last set it.
	 */
	private Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			main_viewPager.setCurrentItem(currentItem);
		}
	};

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (main_viewPager) {
				// The index wraps to the first page after the last one. For example, with 3 pages
				// it goes 0, 1, 2, 0.
				// With no page there is nothing to advance.
				if (switchImageCount > 0) {
					currentItem = (currentItem + 1) % switchImageCount;
					// The pager is not touched here because this runs on the scheduler thread; an
					// empty message hands the move over to switchHandler.
					switchHandler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// A new executor is needed on each start because the one shut down in onStop cannot take
		// new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes 5 seconds after start and the next ones every 3 seconds. A
		// manual swipe does not change currentItem, so the next advance counts from the last
		// automatic index.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 3, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// shutdown stops new runs from starting, but a run already under way still finishes and
		// may post one more page move.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onResponsedError(Request req) {
	}
}
