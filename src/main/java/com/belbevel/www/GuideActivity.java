/*
 * Shows three introduction pages in a pager. Each IntroduceFragment receives its index as
 * GUIDE_POSITION so it knows which page it is. This screen also opts out of the translucent status
 * bar.
 */
package com.belbevel.www;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.elrolix.www.basic.BasicActivity;

/**
 * 首次启动的引导页：三页IntroduceFragment，第三页的按钮进入主页面
 */
public class GuideActivity extends BasicActivity {

	private static final int PAGE_COUNT = 3;
	private ViewPager mPager;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_guide;
	}

	@Override
	protected boolean makeStatuBarTranslucent() {
		return false;
	}

	@Override
	protected void findViews() {
		mPager = (ViewPager) findViewById(R.id.vp_guide);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when it holds no fragment for that
				// position, so creating a new one here is expected; passing the index through
				// arguments lets it survive fragment recreation.
				IntroduceFragment fragment = new IntroduceFragment();
				Bundle args = new Bundle();
				args.putInt("GUIDE_POSITION", position);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
