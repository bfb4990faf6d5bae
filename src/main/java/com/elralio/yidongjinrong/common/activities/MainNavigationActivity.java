/*
 * Tab host built on ActivityGroup. A RadioGroup picks one of three child activities, starts it
 * through the LocalActivityManager under a fixed id, and hands its decor view, with the tab index,
 * to ActivityGroupManager for display in fragmentRoot. initView must run before initNav, because
 * initNav passes the container found there and then shows the home tab. Back presses go through a
 * two-press exit check.
 */
package com.elralio.yidongjinrong.common.activities;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.chat.ChatMainActivity;
import com.elralio.yidongjinrong.common.utils.ActivityGroupManager;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.main.activity.MainActivity;
import com.elralio.yidongjinrong.mine.activity.MineActivity;

/**
 * 底部切换程序
 *
 */
public class MainNavigationActivity extends ActivityGroup {

	private FrameLayout fragmentRoot;
	private RadioGroup main_radioGroup;
	private static final String HOMEPAGE = "homepage";
	private static final String MESSAGE = "message";
	private static final String MINE = "mine";
	private ActivityGroupManager manager = null;
	/**
	 * Badge dots on each tab. The code here only hides them, when their tab is selected.
	 */
	private ImageView iv_red_home, iv_red_message, iv_red_mine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_group);
		initView();
		initNav();
	}

	private void initView() {
		fragmentRoot = (FrameLayout) findViewById(R.id.fragmentRoot);
		main_radioGroup = (RadioGroup) findViewById(R.id.main_radioGroup);
		iv_red_home = (ImageView) findViewById(R.id.iv_red_home);
		iv_red_message = (ImageView) findViewById(R.id.iv_red_message);
		iv_red_mine = (ImageView) findViewById(R.id.iv_red_mine);
		main_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Each tab has a fixed index and id pair: 0 is homepage, 1 is message, 2 is mine.
				case R.id.rb_homepage:
					iv_red_home.setVisibility(View.GONE);
					switchActivity(0, HOMEPAGE, MainActivity.class);
					break;
				case R.id.rb_message:
					iv_red_message.setVisibility(View.GONE);
					switchActivity(1, MESSAGE, ChatMainActivity.class);
					break;
				case R.id.rb_mine:
					iv_red_mine.setVisibility(View.GONE);
					switchActivity(2, MINE, MineActivity.class);
					break;
				}
			}

		});
	}

	public void initNav() {
		manager = new ActivityGroupManager();
		manager.setContainer(fragmentRoot);
		switchActivity(0, HOMEPAGE, MainActivity.class);
	}

	public void switchActivity(int num, String activityName, Class<?> activityClass) {
		manager.showContainer(num, getActivityView(activityName, activityClass));
	}

	private View getActivityView(String activityName, Class<?> activityClass) {
		// The child's window decor view is what ActivityGroupManager shows in the container.
		return getLocalActivityManager().startActivity(activityName, new Intent(this, activityClass)).getDecorView();
	}

	// 防止快速多次点击
	private long mExitTime = 0;
	private boolean isExitAnimStart = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event counts, so holding back triggers ExitApp once. Returning true
		// consumes the key, so the group is not closed by default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			ExitApp();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void ExitApp() {

		// Same 2000 ms double-press window as the splash screen. Here the exit also finishes this
		// group after AppUtils.finishActivity.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
			isExitAnimStart = false;
		} else if (!isExitAnimStart) {

			isExitAnimStart = true;
			AppUtils.finishActivity();
			finish();
		}
	}

}
