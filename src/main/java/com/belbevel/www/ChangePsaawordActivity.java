/*
 * Changes the signed-in user's password after local checks. commit tests the fields in order: old
 * password non-empty, new password non-empty, new password passing Sixto16WordAndDig, and
 * confirmation equal to the new password. At the first failure it shakes that field and shows a
 * toast. Otherwise it sends MD5 hashes of the old and new passwords to changePassword, and on
 * success updates any remembered password and the application's stored hash before finishing.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ShakeUtil;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.api.Md5Enctypt;
import com.elrolix.www.basic.AppCustomerApplication;
import com.elrolix.www.basic.BasicActivity;

/**
 * 修改密码：旧密码、新密码与确认密码
 */
public class ChangePsaawordActivity extends BasicActivity {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mSurePassword;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void findViews() {
		mOldPassword = (EditText) findViewById(R.id.ed_old_password);
		mNewPassword = (EditText) findViewById(R.id.ed_new_password);
		mSurePassword = (EditText) findViewById(R.id.ed_sure_password);
		addEditText(mOldPassword, mNewPassword, mSurePassword);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void commit() {
		String oldPassword = mOldPassword.getText().toString().trim();
		// Declared final because the success callback reads it.
		final String newPassword = mNewPassword.getText().toString().trim();
		String surePassword = mSurePassword.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			ShakeUtil.shake(mOldPassword);
			toast("请输入原密码");
		} else if (TextUtils.isEmpty(newPassword)) {
			ShakeUtil.shake(mNewPassword);
			toast(R.string.Password_Empty);
		} else if (!CurstomUtils.getInstance().Sixto16WordAndDig(newPassword)) {
			ShakeUtil.shake(mNewPassword);
			toast(R.string.Password_NO_Match);
		} else if (!newPassword.equals(surePassword)) {
			ShakeUtil.shake(mSurePassword);
			toast(R.string.Password_No_Comp);
		} else {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在提交...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Only MD5 hashes are sent, the same form that setPassword stores below.
			Api.getInstance().changePassword(getCurrentUserCode(), Md5Enctypt.Md5(oldPassword),
					Md5Enctypt.Md5(newPassword), new VolleyCallBack<Void>(Void.class) {
						@Override
						public void onCallBack(JsonUtils.Result<Void> result) {
							pd.dismiss();
							// The keyboard is hidden whether or not the change succeeded.
							hideInputSoft();
							if (result.errorCode == JsonUtils.Result.OK) {
								// 记住的密码随之更新
								if (DBApi.getInstance().hasRememberPassword(getApplicationContext())) {
									// The remembered password is rewritten in plain form, and only
									// when the user had chosen to remember it.
									DBApi.getInstance().savePassword(getApplicationContext(), newPassword);
								}
								AppCustomerApplication.setPassword(Md5Enctypt.Md5(newPassword));
								toast("修改成功！");
								finish();
							} else {
								toast(result.errorMsg);
							}
						}
					});
		}
	}
}
