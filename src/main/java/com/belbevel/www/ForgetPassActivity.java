/*
 * Lets a user reset a password using a code sent by text message. Tapping the request view calls
 * getMsgCode, which checks the phone number, asks the server to send a code, and runs a 60-second
 * countdown on that view using deprecatedTime. Tapping commit calls commit, which runs
 * checkRegisterInfo on the phone, code, password and confirmation. Only when every check passes
 * does it send the phone, the MD5 of the password and the code. The screen closes when the server
 * reports success.
 */
package com.belbevel.www;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.api.Md5Enctypt;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ShakeUtil;
import com.cylelio.volley.VolleyCallBack;

public class ForgetPassActivity extends BasicActivity implements View.OnClickListener {

	private TextView mTv_getMsg;

	private EditText mEdit_user;
	private EditText mEdit_sureCode;
	private EditText mEdit_password;
	private EditText mEdit_surepassword;
	private TextView mTv_commit;

	// 倒计时
	private int deprecatedTime = 60;

	/**
	 * Result codes returned by isPassCodeEmpty and isPassWordMatch; a return of 0 means the input
	 * passed.
	 */
	private static final int PASSWORD_EMPTY = 1;
	private static final int PASSWORD_NOCOM = 2;
	private static final int PASSCODE_EMPTY = 3;
	private static final int PASSWORD_NOMATCH = 4;

	// 手机号长度
	protected static final int PHONENUM_LENGTH = 11;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_forgetpass_xml;
	}

	@Override
	protected void findViews() {

		mEdit_user = (EditText) findViewById(R.id.ed_username);
		mEdit_sureCode = (EditText) findViewById(R.id.edit_new_password);
		mEdit_password = (EditText) findViewById(R.id.edit_makesure_new_password);
		mEdit_surepassword = (EditText) findViewById(R.id.ed_surepassword);
		addEditText(mEdit_user, mEdit_sureCode, mEdit_password, mEdit_surepassword);
		mTv_getMsg = (TextView) findViewById(R.id.text_title);

		mTv_commit = (TextView) findViewById(R.id.tv_commit);
	}

	@Override
	protected void initData() {

		// Pre-fills the phone field with the last saved login account, so the user often only
		// needs to request a code.
		String lastLoginAccount = DBApi.getInstance().getLoginAccount(ForgetPassActivity.this);
		mEdit_user.setText(lastLoginAccount);
	}

	@Override
	protected void initViews() {

		mTv_getMsg.setOnClickListener(this);
		mTv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.text_title:
				getMsgCode();
				break;

			case R.id.tv_commit:
				commit();
				break;

			default:
				break;
		}
	}

	private void getMsgCode() {

		String mPhoneNum = mEdit_user.getText().toString().trim();
		if (mPhoneNum.length() == 0) {
			toast("请输入手机号码");
		} else if (!isPhoneNumMatch(mPhoneNum)) {
			toast(R.string.PhoneNum_error_hint);
		} else {
			// Disabled so another code cannot be requested during the countdown; the runnable
			// below enables it again when the count reaches 0.
			mTv_getMsg.setEnabled(false);
			// Only success shows a message here; a failed send gives no feedback, and the
			// countdown below starts either way.
			Api.getInstance().getMsgCheckCode(mPhoneNum, new VolleyCallBack<Void>(Void.class, VolleyCallBack.EMP) {

				@Override
				public void onCallBack(JsonUtils.Result<Void> result) {
					if (result.errorCode == JsonUtils.Result.OK) {
						toast("短信验证码已经发送,请注意查收");
					}
				}

			});

			// The first run happens on the next UI frame and then repeats every second: 60 becomes
			// 59 and shows "(59s)", ..., and when 1 becomes 0 the view is enabled again, so the
			// wait is about 59 seconds.
			mTv_getMsg.post(new Runnable() {

				@Override
				public void run() {
					// The countdown stops once the screen is closed.
					if (isFinishing())
						return;
					deprecatedTime--;
					if (deprecatedTime == 0) {
						mTv_getMsg.setEnabled(true);
						mTv_getMsg.setText("获取验证码");
						// Reset so the next request starts its countdown from 60 again.
						deprecatedTime = 60;
					} else {
						mTv_getMsg.setText("重新获取" + "(" + deprecatedTime + "s)");
						mTv_getMsg.postDelayed(this, 1000);
					}
				}

			});
		}

	}

	private boolean isPhoneNumMatch(String mPhoneNum) {
		return CurstomUtils.getInstance().isMobileNO(mPhoneNum);
	}

	private void commit() {

		String mPhoneNum = mEdit_user.getText().toString().trim();

		String mMsgCode = mEdit_sureCode.getText().toString().trim();

		String mPassword = mEdit_password.getText().toString().trim();

		// Hashed before validation; only the MD5 value, never the typed password, is passed to
		// findPassword.
		String md5 = Md5Enctypt.Md5(mPassword);

		String mSurePass = mEdit_surepassword.getText().toString().trim();

		boolean pass = checkRegisterInfo(mPhoneNum, mMsgCode, mPassword, mSurePass);
		if (pass) {
			Api.getInstance().findPassword(mPhoneNum, md5, mMsgCode, new VolleyCallBack<Void>(Void.class) {

				@Override
				public void onCallBack(JsonUtils.Result<Void> result) {
					// Hides the keyboard for both results, so an error toast is not covered.
					hideInputSoft();
					if (result.errorCode == JsonUtils.Result.OK) {
						toast("修改成功！");
						finish();
					} else {
						toast(result.errorMsg);
					}

				}

			});
		}

	}

	/**
	 * Checks run in order and stop at the first failure, which shakes the field at fault and shows
	 * its message: phone, then code, then empty password, then format, then confirmation.
	 * isPassWordMatch is recomputed in each branch and returns the same code each time.
	 */
	private boolean checkRegisterInfo(String mPhoneNum, String verifyKey, String mPassword, String mPasswordConfirm) {

		boolean isOK = false;

		if (!isPhoneNumMatch(mPhoneNum)) {
			ShakeUtil.shake(mEdit_user);
			toast(R.string.PhoneNum_error_hint);
		} else if (isPassCodeEmpty(verifyKey) == PASSCODE_EMPTY) {
			ShakeUtil.shake(mEdit_sureCode);
			toast(R.string.PassCode_Empty);
		} else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_EMPTY) {
			ShakeUtil.shake(mEdit_password);
			toast(R.string.Password_Empty);
		} else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOMATCH) {
			ShakeUtil.shake(mEdit_password);
			toast(R.string.Password_NO_Match);
		} else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOCOM) {
			ShakeUtil.shake(mEdit_surepassword);
			toast(R.string.Password_No_Comp);
		} else {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * 短信无法为空
	 */
	private int isPassCodeEmpty(String mPassCode) {
		// 0 for any non-empty code; only null or "" gives PASSCODE_EMPTY.
		int Temp = 0;
		if (TextUtils.isEmpty(mPassCode)) {

			Temp = PASSCODE_EMPTY;
		}
		return Temp;
	}

	/**
	 * 校验密码：是否为空、格式是否符合、两次输入是否一致
	 */
	private int isPassWordMatch(String mPassword, String mPasswordConfirm) {
		// The checks go empty, then format, then equality, so a malformed password reports
		// PASSWORD_NOMATCH even if the confirmation also differs; a valid password with a
		// different confirmation reports PASSWORD_NOCOM.
		int Temp = 0;
		if (TextUtils.isEmpty(mPassword)) {

			Temp = PASSWORD_EMPTY;
		} else if (!CurstomUtils.getInstance().Sixto16WordAndDig(mPassword)) {
			// 6-16位字母和数字
			Temp = PASSWORD_NOMATCH;
		} else if (!mPassword.equals(mPasswordConfirm)) {
			// 密码是否一致
			Temp = PASSWORD_NOCOM;
		}
		return Temp;
	}
}
