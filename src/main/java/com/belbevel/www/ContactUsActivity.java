/*
 * Shows the contact page; tapping the service phone row opens the dialer with the number filled in
 * rather than placing the call, so the call permission is not needed.
 */
package com.belbevel.www;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elrolix.www.basic.BasicActivity;

/**
 * 联系我们页面：客服电话，点击拨号
 */
public class ContactUsActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_contact_us;
	}

	@Override
	protected void findViews() {
		findViewById(R.id.ll_service_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000000")));
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
	}
}
