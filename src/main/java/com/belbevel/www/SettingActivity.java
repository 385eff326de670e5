/*
 * Settings screen that shows four switches (auto location, push, vibration, voice), a version
 * label, an update-check row, an about row and a logout button. findViews reads each switch's
 * saved state from DBApi or SharePreferenceUtils and sets it on or off. initViews makes each row
 * flip its switch and gives each switch a listener that saves the new value. checkUpgrade runs an
 * UpgradeUtils check whose callbacks update the version label and the isChecking flag.
 */
package com.belbevel.www;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.AppUtils;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.www.widget.togglebutton.ToggleButton;
import com.belbevel.Util.SharePreferenceUtils;
import com.garvito.www.hx.utils.UpgradeCompltedListener;
import com.garvito.www.hx.utils.UpgradeUtils;

/**
 * 设置页面
 */
public class SettingActivity extends BasicActivity {
	private View mLogoutBtn;
	private TextView mVersionName;
	private String savePath;
	/**
	 * Set to true in onStartCheck and back to false on error, completion, cancel or "no update";
	 * while it is true, checkUpgrade refuses to start a second check.
	 */
	private boolean isChecking;
	private ToggleButton sw_location;
	private ToggleButton sw_push;
	private ToggleButton sw_vibrator;
	private ToggleButton sw_voice;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void findViews() {
		mLogoutBtn = findViewById(R.id.tv_surechange);
		sw_location = (ToggleButton) findViewById(R.id.sw_location);
		sw_push = (ToggleButton) findViewById(R.id.sw_push);
		sw_vibrator = (ToggleButton) findViewById(R.id.sw_vibrator);
		sw_voice = (ToggleButton) findViewById(R.id.sw_voice);
		mVersionName = (TextView) findViewById(R.id.tv_version_name);
		// Each switch starts from the stored value, so reopening the screen shows what was last
		// saved by the listeners in initViews.
		boolean getLocation = DBApi.getInstance().isAutoGetLocation(
				getApplicationContext());
		if (getLocation) {
			sw_location.setToggleOn();
		} else {
			sw_location.setToggleOff();
		}
		boolean needVibrator = DBApi.getInstance().needVibrator(
				getApplicationContext());
		if (needVibrator) {
			sw_vibrator.setToggleOn();
		} else {
			sw_vibrator.setToggleOff();
		}

		boolean pushable = DBApi.getInstance().isPushable(
				getApplicationContext());
		if (pushable) {
			sw_push.setToggleOn();
		} else {
			sw_push.setToggleOff();
		}

		// Voice is read straight from the "public_path" preferences under "APP_NEED_VOICE" and
		// defaults to on when nothing was saved, while changes are written through DBApi.setVoice.
		boolean needVoice = SharePreferenceUtils.getInstance()
				.readBooleanPreference(getApplicationContext(),
						"public_path", "APP_NEED_VOICE", true);
		if (needVoice) {
			sw_voice.setToggleOn();
		} else {
			sw_voice.setToggleOff();
		}
	}

	@Override
	protected void initData() {
		// Download target for the new APK, built from the external storage root and handed to
		// UpgradeUtils.checkUpdate.
		savePath = Environment.getExternalStorageDirectory().getPath()
				+ "/Download/AppStone.apk";
		// The logout button is hidden entirely when no user is logged in.
		mLogoutBtn.setVisibility(isUserLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initViews() {
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The whole row is clickable and only flips the switch; storing the value is left to the
		// switch's OnToggleChanged listener set further down.
		findViewById(R.id.rl_location_swith).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_location.toggle();
					}
				});

		findViewById(R.id.rl_voice_switch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_voice.toggle();
					}
				});

		findViewById(R.id.rl_push_switch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_push.toggle();
					}
				});
		findViewById(R.id.rl_vibrator_switch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sw_vibrator.toggle();
					}
				});

		findViewById(R.id.rl_check_update).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkUpgrade();
					}
				});

		sw_location.setOnToggleChanged(new com.cylelio.www.widget.togglebutton.ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// Location is saved directly to the "public_path" preferences under
				// "app_auto_get_location", while findViews reads it back through
				// DBApi.isAutoGetLocation.
				SharePreferenceUtils.getInstance()
						.saveBooleanPreference(getApplicationContext(),
								"public_path",
								"app_auto_get_location", on);
			}
		});

		sw_push.setOnToggleChanged(new com.cylelio.www.widget.togglebutton.ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				DBApi.getInstance().setPushable(getApplicationContext(), on);
			}
		});

		sw_vibrator
				.setOnToggleChanged(new com.cylelio.www.widget.togglebutton.ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
						DBApi.getInstance().setVibrator(getApplicationContext(),
								on);
					}
				});

		sw_voice.setOnToggleChanged(new com.cylelio.www.widget.togglebutton.ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				DBApi.getInstance().setVoice(getApplicationContext(), on);
			}
		});

		findViewById(R.id.rl_about_us).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						aboutUs();
					}
				});

	}

	protected void aboutUs() {
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	/**
	 * 检查更新
	 */
	protected void checkUpgrade() {
		// Network is tested before the in-progress flag, so an offline tap reports "network
		// unavailable" even if a check is already running.
		if (!CurstomUtils.getInstance().isNetWorking(this)) {
			toast("当前网络不可用！");
		} else if (isChecking) {
			toast("正在检测，请稍等片刻！");
		} else {
			// A new UpgradeUtils is created for every check; the listener below runs for that
			// check only.
			UpgradeUtils upgrage = new UpgradeUtils();
			upgrage.setFrom(true);
			upgrage.checkUpdate(this, savePath, new UpgradeCompltedListener() {

				@Override
				public void onError() {
					// Error, completion, cancel and "no update" all clear the flag and put the
					// version label back, so the next tap can start a new check.
					isChecking = false;
					mVersionName.setText("当前版本"
							+ AppUtils.getInstance().getAppVersionName(
									SettingActivity.this));
				}

				@Override
				public void onCompleted() {
					isChecking = false;
					mVersionName.setText("当前版本"
							+ AppUtils.getInstance().getAppVersionName(
									SettingActivity.this));
				}

				@Override
				public void onStartCheck() {
					isChecking = true;
					mVersionName.setText("正在检测中...");
				}

				@Override
				public void onCancel(int update) {
					isChecking = false;
					mVersionName.setText("当前版本"
							+ AppUtils.getInstance().getAppVersionName(
									SettingActivity.this));
				}

				@Override
				public void onDownloading() {
					// The flag is not cleared here, so taps during a download are refused with the
					// "please wait" toast until a later callback clears it.
					mVersionName.setText("正在下载新版本...");
				}

				@Override
				public void onNotToUpdate() {
					isChecking = false;
					toast("已经是最新版本，不需要更新！");
					mVersionName.setText("当前版本"
							+ AppUtils.getInstance().getAppVersionName(
									SettingActivity.this));
				}

				// Nothing happens on a server response, so the label keeps showing "checking..."
				// until one of the other callbacks replaces it.
				@Override
				public void onServerResponse() {

				}
			});
		}
	}

}
