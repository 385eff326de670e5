/*
 * Shows the terms layout and closes itself on backpress; it loads no data and wires no views.
 */
package com.belbevel.www;

import android.view.View;

import com.elrolix.www.basic.BasicActivity;

public class RegistrationActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_registration;
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
	}

	@Override
	public void backpress(View view) {
		finish();
	}
	
}
