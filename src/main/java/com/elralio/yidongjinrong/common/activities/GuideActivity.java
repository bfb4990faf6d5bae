/*
 * Guide screen that puts three drawables into a ViewPager. One button moves the pager forward, and
 * on the last page it opens HomePageActivity and finishes this screen, so pressing back does not
 * return to the guide. A page-change listener keeps the button's label in step with the page,
 * whether the user swipes or taps.
 */
package com.elralio.yidongjinrong.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.main.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: shown on the first run, page by page; the last page's button opens the home screen.
 */
public class GuideActivity extends Activity {

	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private ViewPager viewPager;
	private Button btn_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guide);
		viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		btn_guide = (Button) findViewById(R.id.btn_guide);
		List<ImageView> pages = new ArrayList<ImageView>();
		for (int page : PAGES) {
			ImageView image = new ImageView(this);
			// FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(page);
			pages.add(image);
		}
		viewPager.setAdapter(new ViewPagerAdapter(this, pages));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The label changes only when the page changes; until then the button keeps the
				// text set in the layout.
				btn_guide.setText(position == PAGES.length - 1 ? R.string.start_guide_enter : R.string.start_guide_next);
			}
		});
		btn_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three pages, indexes 0 and 1 move forward and index 2 leaves the guide.
				if (viewPager.getCurrentItem() < PAGES.length - 1) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				} else {
					startActivity(new Intent(GuideActivity.this, HomePageActivity.class));
					finish();
				}
			}
		});
	}
}
