/*
 * Registers a new account. The phone field is checked against the server once it holds exactly 11
 * characters, and a button requests an SMS code and starts a countdown. The register button
 * validates the form and then runs a chain of calls: save the account and verify key, fetch the
 * user, store it through UserDao, and log in to Easemob chat with the MD5 of the password before
 * the screen finishes. The first successful network location fix supplies the coordinates, city
 * and address sent with the registration request, and location updates stop in onPause.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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

public class RegisterActivity extends BasicActivity implements View.OnClickListener,AMapLocationListener{

	/**
	 * Length at which the phone text triggers the server existence check; any other non-empty
	 * length shows the length-error hint instead.
	 */
	protected static final int PHONENUM_LENGTH = 11;
	private EditText mVerifyCodeET;
	private EditText mPasswordET;
	private EditText mPassword_ConfirmET;
	private EditText mPhonenumET;
	private boolean isPassCodeGet;
	private String mPhoneNum;
	private TextView mGetpasscodeTv;
	private TextView mRegisterTV;
	/**
	 * Seconds left on the code-request countdown; getVeryfyCode takes one off each second and puts
	 * back 60 when it reaches zero.
	 */
	private int deprecatedTime = 60; 
	private CheckBox mHasRead;
	private TextView mPhoneExistHint;
	private String address;
	private String city;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set by the first successful location fix so that later fixes never overwrite the
	 * coordinates, city or address.
	 */
	private boolean hasLocat;
	/**
	 * Both coordinates stay 0.0 until a fix arrives, and register sends whatever values they hold
	 * when it is pressed.
	 */
	double latitude;//纬度
	double longitude;//经度
	/**
	 * Result codes of the validation helpers; a helper that returns 0 found nothing wrong.
	 */
	private static final int PASSWORD_EMPTY = 1;
	private static final int PASSWORD_NOCOMPLIT = 2;
	private static final int PASSCODE_EMPTY = 3;
	private static final int PASSWORD_NOMATCH = 4;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void findViews() {
		
		mPhonenumET = (EditText) findViewById(R.id.et_phonenum_register);
		mPassword_ConfirmET = (EditText) findViewById(R.id.et_password_confirm_register);
		mPasswordET = (EditText) findViewById(R.id.et_password_register);
		mVerifyCodeET = (EditText) findViewById(R.id.et_verifycode);
		mGetpasscodeTv = (TextView) findViewById(R.id.tv_getpasscode);
		addEditText(mPhonenumET,mPassword_ConfirmET,mPasswordET,mVerifyCodeET);
		mRegisterTV = (TextView) findViewById(R.id.tv_reigster);
		mPhoneExistHint = (TextView) findViewById(R.id.tv_isPhoneExist);
		mHasRead = (CheckBox) findViewById(R.id.cb_hasread_register);
		findViewById(R.id.tv_deal).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		StartLocation();
	}

	/**
	 * Asks for network-provider updates every 60 seconds or 15 metres with GPS off; fixes are
	 * delivered to onLocationChanged(AMapLocation).
	 */
	private void StartLocation() {
			// 初始化定位，只采用网络定位
			mAMapLocationManager = LocationManagerProxy
					.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 15, this);
			mAMapLocationManager.setGpsEnable(false);
		
	}
	

	@Override
	protected void initViews() {
		mGetpasscodeTv.setOnClickListener(this);
		mRegisterTV.setOnClickListener(this);
		mPhonenumET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint is hidden only while the field is empty; any other text shows either
				// the length error or the server answer.
				if(TextUtils.isEmpty(s)){
					mPhoneExistHint.setVisibility(View.INVISIBLE);
				}else{
					mPhoneExistHint.setVisibility(View.VISIBLE);
				}
				// Only text of exactly PHONENUM_LENGTH characters queries the server; every edit
				// that lands on that length sends a fresh request, and the hint reads Detecting
				// until the answer arrives.
				if (s.length() == PHONENUM_LENGTH) {
					String phoneNum = s.toString().trim();
					// 设置注册可点击
					if (s.length() == PHONENUM_LENGTH) {
						mRegisterTV.setClickable(true);
						mPhoneExistHint.setText(R.string.Detecting);
						Api.getInstance().isPhoneNumExist(phoneNum, new VolleyCallBack<Void>(Void.class,
								VolleyCallBack.EMP) {

									@Override
									public void onCallBack(JsonUtils.Result<Void> result) {
										// FAIL from the existence query is shown as the number not
										// being registered and OK as already registered; any other
										// code leaves Detecting in place.
										if (result.errorCode == JsonUtils.Result.FAIL) {
											 mPhoneExistHint.setText(R.string.Phone_No_Exist);
											 
										} else if (result.errorCode == JsonUtils.Result.OK) {
											 mPhoneExistHint.setText(R.string.Phone_Exist);
										}
									}
								});
					}

				}else {
					mPhoneExistHint.setText(R.string.PhoneNum_error_leng);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getpasscode:
			isPassCodeGet = !isPassCodeGet;
			getVeryfyCode();
			break;
		case R.id.tv_deal:
			//服务条款
			startActivity(new Intent(this,RegistrationActivity.class));
			break;
		case R.id.tv_reigster:
			
			register();
			break;
		}
	}

	private void register() {
		// Kept in a field because the asynchronous callback later saves it as the login account.
		mPhoneNum = mPhonenumET.getText().toString().trim();
		final String mPassword = mPasswordET.getText().toString().trim();
		String verifyKey = mVerifyCodeET.getText().toString().trim();
		String mPasswordConfirm = mPassword_ConfirmET.getText().toString().trim();
		// The phone number is not checked here; only the code, the two passwords and the terms
		// checkbox gate the request.
		if(CheckRegisterInfo(mPhoneNum,verifyKey,mPassword,mPasswordConfirm)){
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在注册...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// city and address are null, and the coordinates 0.0, when no location fix has arrived
			// yet.
			Api.getInstance().registeNewUser(mPhoneNum, mPassword, verifyKey, "", city, address, "", longitude, latitude, new VolleyCallBack<LoginAndRegisterBean>(
					LoginAndRegisterBean.class, VolleyCallBack.OBJ) {
	
				@Override
				public void onCallBack(final JsonUtils.Result<LoginAndRegisterBean> result) {
					hideInputSoft();
					// Only JsonUtils.Result.OK continues the chain: save the account and verify key, fetch the
					// user, store it as a contact, then log in to chat.
					if(result.errorCode == JsonUtils.Result.OK){
						//保存帐号
						DBApi.getInstance().saveLoginAccount(getApplicationContext(), mPhoneNum);
						//保存verifykey
						LoginAndRegisterBean loginBean = result.getData();
						DBApi.getInstance().saveVerifyKey(getApplicationContext(), loginBean.getVerifykey());
						
						Api.getInstance().getUserByUserCode(loginBean.getUserCode(), new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {

							@Override
							public void onCallBack(JsonUtils.Result<User> result) {
								if(result.errorCode == JsonUtils.Result.OK){
									User user = result.getData();
									UserDao dao = new UserDao(getApplicationContext());
									dao.saveContact(user);
									// The plain password is passed on because chatLogin hashes it
									// itself; the dialog stays up until the chat login settles.
									chatLogin(user.getUsername(), mPassword, pd);
								}else{
									// A failed user lookup cancels the dialog and shows the server
									// message, but the account and verify key saved above stay
									// stored.
									toast(result.errorMsg);
									pd.cancel();
								}
								
							}
						});
						
						
					}else{
						toast(result.errorMsg);
						pd.cancel();
					}
					
				}
			});
		}
	}
	private void chatLogin(final String emUid,final String password,final ProgressDialog pd) {
		// The chat password is the MD5 of the typed password, and on success the same hash is
		// stored in AppCustomerApplication.
		EMChatManager.getInstance().login(emUid, Md5Enctypt.Md5(password), new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				AppCustomerApplication.setUserName(emUid);
				AppCustomerApplication.setPassword(Md5Enctypt.Md5(password));
				// Groups and conversations are loaded and both syncs are started before the
				// success toast; an exception from any of them takes the catch branch, and the
				// screen is not finished.
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					//同步好友列表
					IMUtil.asyncFetchContactsFromServer();
					//同步group列表
					IMUtil.asyncFetchGroupsFromServer();
			        // The dialog, toast, broadcast and finish are run through runOnUiThread.
			        runOnUiThread(new Runnable() {
							public void run() {
								toast("注册成功");
								// Receivers registered for this action string learn that
								// registration completed before this screen closes.
								sendBroadcast(new Intent("notification_register_success"));
								pd.dismiss();
								finish();
							}
			        	});
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							 pd.dismiss();
							 toast("聊天系统登录失败:" + e.getMessage());
							 // After a failed chat setup the app-level logout is called, and the
							 // screen stays open.
							 AppCustomerApplication.logout(null);
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			// A rejected chat login only dismisses the dialog, shows and logs the message; the
			// server account created by registeNewUser is kept.
			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						toast("聊天系统登录失败:" + message);
					}
				});
				Log.e("聊天登录失败", message);
				
			}
		});
	
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported, with a toast and the
	 * offending field passed to AnimUtil; the result is true only when every check passes and the
	 * terms box is checked.
	 */
	private boolean CheckRegisterInfo(String mPhoneNum, String mPassCode, String mPassword, String mPasswordConfirm) {
		if(isPassCodeEmpty(mPassCode) == PASSCODE_EMPTY){
			AnimUtil.getInstance().ShowErrorEt(this, mVerifyCodeET);
			Toast.makeText(this, R.string.PassCode_Empty, Toast.LENGTH_SHORT).show();
		}else if(isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_EMPTY){
			AnimUtil.getInstance().ShowErrorEt(this, mPasswordET);
			Toast.makeText(this, R.string.Password_Empty, Toast.LENGTH_SHORT).show();
		}else if(isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOCOMPLIT){
			AnimUtil.getInstance().ShowErrorEt(this, mPassword_ConfirmET);
			Toast.makeText(this, R.string.Password_No_Comp, Toast.LENGTH_SHORT).show();
		}else if(isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOMATCH){
			AnimUtil.getInstance().ShowErrorEt(this, mPasswordET);
			Toast.makeText(this, R.string.Password_NO_Match, Toast.LENGTH_SHORT).show();
		}else if(!mHasRead.isChecked()){
			Toast.makeText(this, R.string.Hasread_hint, Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}
	
	private int isPassCodeEmpty(String mPassCode) {
		int Temp = 0;
		if(TextUtils.isEmpty(mPassCode))
		Temp = PASSCODE_EMPTY;
		return Temp;
	}
	/**
	 * Later checks overwrite earlier ones, so the last failing check decides the code: "abc12345"
	 * against "abc1234" sets PASSWORD_NOCOMPLIT, which becomes PASSWORD_NOMATCH if the format
	 * check on the first password also fails.
	 */
	private int isPassWordMatch(String mPassword, String mPasswordConfirm) {
		int Temp = 0;
		if(TextUtils.isEmpty(mPassword)||TextUtils.isEmpty(mPasswordConfirm))
			Temp = PASSWORD_EMPTY;
			
		if(!mPassword.equals(mPasswordConfirm))
			Temp = PASSWORD_NOCOMPLIT ;
		if(!CurstomUtils.getInstance().Sixto16WordAndDig(mPassword)){
			Temp = PASSWORD_NOMATCH;
		}
		
		return Temp;
	}

	private void getVeryfyCode() {
		
		String mPhoneNum = mPhonenumET.getText().toString().trim();
		// Disabling the view blocks repeat requests until the countdown ends; only a successful
		// send is reported, but the countdown runs either way.
		mGetpasscodeTv.setEnabled(false);
		Api.getInstance().getMsgCheckCode(mPhoneNum,new VolleyCallBack<Void>(Void.class,VolleyCallBack.EMP) {

			@Override
			public void onCallBack(JsonUtils.Result<Void> result) {
				if(result.errorCode == JsonUtils.Result.OK){
					toast("短信验证码已经发送,请注意查收");
				}
			}
		});
		// The first run happens at once and takes 60 to 59, then repeats every second, so the
		// label counts down from 59s to 1s before the button is enabled and the counter restored.
		mGetpasscodeTv.post(new Runnable() {
			
			@Override
			public void run() {
				deprecatedTime -- ;
				if(deprecatedTime != 0){
					mGetpasscodeTv.setText("重新获取("+deprecatedTime+"s)");
					mGetpasscodeTv.postDelayed(this, 1000);
				}else{
					mGetpasscodeTv.setEnabled(true);
					mGetpasscodeTv.setText("获取验证码");
					deprecatedTime = 60;
				}
			}
		});
	}


	/**
	 * The android.location callbacks are left empty; fixes are handled by the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		

	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// 只处理第一次成功的定位结果
				if (!hasLocat) {
					// A fix is accepted only when its exception error code is 0.
					if (location != null
							&& location.getAMapException().getErrorCode() == 0) {
						hasLocat = true;
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						// City and address are taken only from the network provider, while
						// coordinates are stored from any accepted fix.
						boolean isNet = location.getProvider().equals("lbs");
						if(isNet){
							city = location.getCity();
							address = location.getAddress();
						}
					}
				}
	}
	@Override
	protected void onPause() {
		super.onPause();
		 if (mAMapLocationManager != null) {
             mAMapLocationManager.removeUpdates(this);
             mAMapLocationManager.destroy();
         }
		 // Nulling the field after destroy makes a later pause skip the cleanup.
		 mAMapLocationManager = null;
	}

}
