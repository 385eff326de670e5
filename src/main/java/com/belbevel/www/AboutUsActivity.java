/*
 * Shows a static about page whose two rows open the version-introduction and contact screens; the
 * back control just finishes the activity, and the data and view setup hooks are empty.
 */
package com.belbevel.www;

import android.content.Intent;
import android.view.View;

import com.elrolix.www.basic.BasicActivity;

/**
 * Description 关于我们页面
 */
public class AboutUsActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_about_us;
	}

	@Override
	public void backpress(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {
		// Each row launches its screen as a new activity without waiting for a result.
		findViewById(R.id.ll_versionIntro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, VersionIntroduceActivity.class));
			}
		});
		
		findViewById(R.id.ll_contact_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, ContactUsActivity.class));
			}
		});
	}

}
