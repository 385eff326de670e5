/*
 * Shows the installed app's version name, read through AppUtils, in a single text view with a
 * Chinese "current version" label.
 */
package com.belbevel.www;

import android.widget.TextView;

import com.cylelio.utils.AppUtils;
import com.elrolix.www.basic.BasicActivity;

/**
 * 版本介绍页面
 */
public class VersionIntroduceActivity extends BasicActivity {

	private TextView mVersionText;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_version_introduce;
	}

	@Override
	protected void findViews() {
		mVersionText = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		// When the package lookup fails, AppUtils returns an empty name, so the label then ends
		// right after the colon.
		mVersionText.setText("当前版本：" + AppUtils.getInstance().getAppVersionName(this));
	}
}
