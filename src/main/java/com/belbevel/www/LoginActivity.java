/*
 * Screen that checks the typed account and password, logs in through the app API, then fetches the
 * user record, saves it locally and signs in to the chat service with the MD5 of the password. The
 * login button calls firstLogin, whose callback chains getUserByUserCode and then chatLogin,
 * passing one ProgressDialog along so the failure branches can close it. DBApi holds the
 * remembered account, password and remember flag, which initData and the username watcher read
 * back to prefill the fields. A notification_register_success broadcast, registered in onResume,
 * closes this screen.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.api.Md5Enctypt;
import com.elrolix.www.basic.AppCustomerApplication;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.AnimUtil;
import com.garvito.www.bean.LoginAndRegisterBean;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.utils.IMUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BasicActivity {

	private EditText med_ed_username;
	private EditText med_password;
	private TextView mSearchTv;
	/**
	 * Minimum trimmed account length and nothing more: a 10-character account is rejected with the
	 * 11-digit prompt, while 11 or more characters pass this check.
	 */
	protected static final int PHONENUM_LENGTH = 11;
	private TextView mtv_login_btn;
	private TextView mforgetps_login;
	private TextView mtv_register;
	private CheckBox mRemenberPassword;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	public void backpress(View v) {
		hideInputSoft();
		finish();
	}

	@Override
	protected void findViews() {

		med_ed_username = (EditText) findViewById(R.id.ed_username);
		med_password = (EditText) findViewById(R.id.Ed_password);
		mSearchTv = (TextView) findViewById(R.id.tv_search);
		mtv_login_btn = (TextView) findViewById(R.id.tv_surechange);
		mforgetps_login = (TextView) findViewById(R.id.forgetps_login);
		mtv_register = (TextView) findViewById(R.id.tv_register);
		mRemenberPassword = (CheckBox) findViewById(R.id.ck_login);
		addEditText(med_ed_username, med_password);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so that onRecieve can close the login screen once
		// registration succeeds elsewhere.
		registEvent(new String[] { "notification_register_success", });
	}

	@Override
	public void onRecieve(Intent intent) {
		if (intent.getAction().equals("notification_register_success")) {
			finish();
		}
	}

	@Override
	protected void initData() {

		// The checkbox is restored first, so the stored password is filled only when the remember
		// flag was saved; the stored account is filled in either case.
		boolean rememberPss = DBApi.getInstance().hasRememberPassword(
				getApplicationContext());

		mRemenberPassword.setChecked(rememberPss);
		if (mRemenberPassword.isChecked()) {
			med_password.setText(DBApi.getInstance().getLoginPassword(
					getApplicationContext()));
		}
		med_ed_username.setText(DBApi.getInstance().getLoginAccount(
				getApplicationContext()));

		// 注册点击
		mtv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		// 忘记密码
		mforgetps_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPassActivity.class);
				startActivity(intent);

			}
		});
		// 登录点击
		mtv_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firstLogin();
			}

		});

		mRemenberPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the flag is written here; the password itself is saved or cleared
						// after a successful login, based on the checkbox state at that moment.
						DBApi.getInstance().setRememberPassword(
								getApplicationContext(), isChecked);
					}
				});

	}

	@Override
	protected void initViews() {
		med_ed_username.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The password field shows the stored password only when the typed account equals the
			// stored account exactly and remember is on; any other text clears it.
			public void afterTextChanged(Editable s) {
				String account = med_ed_username.getText().toString();
				String historyAccount = DBApi.getInstance().getLoginAccount(
						getApplicationContext());
				String historyPass = DBApi.getInstance().getLoginPassword(
						getApplicationContext());
				if (historyAccount.equals(account)
						&& DBApi.getInstance().hasRememberPassword(
								getApplicationContext())) {
					med_password.setText(historyPass);
				} else {
					med_password.setText("");
				}
				// Needed even after the branch above: if the stored account is empty and remember
				// is on, an emptied field would match it and get the stored password back, so this
				// clears it again.
				if (med_ed_username.length() == 0) {
					med_password.setText("");
				}
			}
		});
	}

	/**
	 * 网络登录
	 */
	private void firstLogin() {
		// Trimmed values are the ones validated, sent to the server and saved.
		final String account = med_ed_username.getText().toString().trim();
		final String password = med_password.getText().toString().trim();
		// 判断手机号是否输入为空
		if ("".equals(account)) {
			AnimUtil.getInstance().ShowErrorEt(LoginActivity.this,
					med_ed_username);
			toast("请输入用户名字");
		} else {
			// Unlike the empty checks, this branch returns early; the others simply skip the rest
			// through the else blocks.
			if (account.length() < PHONENUM_LENGTH) {
				AnimUtil.getInstance().ShowErrorEt(LoginActivity.this,
						med_ed_username);
				toast("请输入" + PHONENUM_LENGTH + "位手机号码");
				return;
			}

			if ("".equals(password)) {
				AnimUtil.getInstance()
						.ShowErrorEt(LoginActivity.this, med_password);
				toast("请输入用户密码");
			} else {
				med_ed_username.clearFocus();
				med_password.clearFocus();
				CurstomUtils.getInstance().hideKeyBoard(LoginActivity.this);
				// The same dialog is handed through both callbacks into chatLogin; the failure
				// branches cancel or dismiss it, and success dismisses it before finishing.
				final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
				pd.setMessage("正在登录...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				Api.getInstance().login(account, password,
						new VolleyCallBack<LoginAndRegisterBean>(
								LoginAndRegisterBean.class, VolleyCallBack.OBJ) {
							@Override
							public void onCallBack(JsonUtils.Result<LoginAndRegisterBean> result) {

								// Only FAIL stops here; any other code goes on to save the account
								// and read the returned data.
								if (result.errorCode == JsonUtils.Result.FAIL) {
									pd.cancel();
									toast(result.errorMsg);
									return;
								}
								// The checkbox is read when the reply arrives, so toggling it
								// during the request decides whether the password is kept.
								if (mRemenberPassword.isChecked()) {
									DBApi.getInstance().savePassword(
											getApplicationContext(), password);
								} else {
									DBApi.getInstance().clearPassword(
											getApplicationContext());
								}
								DBApi.getInstance().saveLoginAccount(
										getApplicationContext(), account);
								LoginAndRegisterBean loginBean = result.getData();
								// The verify key is stored before the user lookup runs.
								DBApi.getInstance().saveVerifyKey(
										getApplicationContext(),
										loginBean.getVerifykey());
								Api.getInstance()
										.getUserByUserCode(
												loginBean.getUserCode(),
												new VolleyCallBack<User>(
														User.class, VolleyCallBack.OBJ) {
													@Override
													public void onCallBack(
															JsonUtils.Result<User> result) {
														if (result.errorCode == JsonUtils.Result.OK) {
															User user = result
																	.getData();
															// 保存用户信息
															UserDao userDao = new UserDao(
																	getApplicationContext());
															userDao.saveContact(user);
															// Chat login uses the username from the fetched user
															// record, not the typed account, with the typed
															// password.
															chatLogin(
																	user.getUsername(),
																	password, pd);
														} else {
															toast(result.errorMsg);
															pd.cancel();
														}
													}
												});
							}
						});
			}
		}
	}

	/**
	 * 登录聊天账户
	 */
	private void chatLogin(final String emUid, final String password,
			final ProgressDialog pd) {
		// 登陆到环信服务器，密码经md5处理
		EMChatManager.getInstance().login(emUid, Md5Enctypt.Md5(password),
				new EMCallBack() {

					@Override
					public void onSuccess() {
						// The stored password is the MD5 form, the same value just used for the
						// chat login.
						AppCustomerApplication.setUserName(emUid);
						AppCustomerApplication.setPassword(Md5Enctypt
								.Md5(password));
						// A failure while loading groups or conversations turns this success into
						// a failed login: the app-level logout runs and the screen stays open.
						try {
							// 加载所有群组和聊天会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							// 同步联系人和群组
							IMUtil.asyncFetchContactsFromServer();
							IMUtil.asyncFetchGroupsFromServer();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideInputSoft();
									toast("登录成功");
									pd.dismiss();
									// The screen closes only after chat sign-in and local loading
									// both succeed.
									finish();
								}
							});
						} catch (final Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideInputSoft();
									pd.dismiss();
									toast("登录失败:" + e.getMessage());
									AppCustomerApplication.logout(null);
								}
							});
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						// On this path the app-level user name and password are left unset, since
						// they are stored only in onSuccess.
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								toast("登录失败:" + message);
							}
						});
						Log.e("聊天登录失败", message);
					}
				});
	}
}
