/*
 * Shows a splash screen, checks for an app update, then opens either the guide or the main screen.
 * Two delayed callbacks run on a handler that holds the activity weakly. At 500 ms an update check
 * starts if the network is up, and at 2000 ms the screen moves on unless the update server has
 * already replied. The update listener also moves on when there is nothing to install, the user
 * cancels, or the check fails. hasGoneOn lets only the first of these paths proceed, and startNext
 * waits another second before opening the next screen and closing this one.
 */
package com.belbevel.www;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.garvito.www.hx.utils.UpgradeCompltedListener;
import com.garvito.www.hx.utils.UpgradeUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class WelcomeActivity extends BasicActivity {

	/**
	 * Set once the update server replies; the two-second fallback then stays quiet and the update
	 * flow decides when to move on.
	 */
	private boolean hasResponse;
	private boolean hasGoneOn;
	private Handler handler;

	/**
	 * Holds the activity only weakly and ignores messages once it is gone or finishing, so a
	 * delayed message cannot act on a closed screen.
	 */
	static class MyHandler extends Handler {
		WeakReference<WelcomeActivity> mActivity;

		MyHandler(WelcomeActivity ac) {
			mActivity = new WeakReference<>(ac);
		}

		@Override
		public void handleMessage(Message msg) {

			WelcomeActivity ac = mActivity.get();
			if (ac == null || ac.isFinishing())// Activity已经回收，无需再处理UI了
				return;

			switch (msg.what) {
			case 0:
				ac.mustNext();
				break;
			}
		}
	}

	@Override
	protected boolean makeStatuBarTranslucent() {
		return false;
	}

	private void mustNext() {
		if (!hasResponse) {
			isFrist();
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {

		handler = new MyHandler(this);

		// 检查更新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CurstomUtils.getInstance().isNetWorking(
						getApplicationContext())) {
					updateVersion();
				}
			}
		}, 500);

		// 确保2秒后跳转页面
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!hasResponse) {
					handler.sendEmptyMessage(0);
				}
			}
		}, 2000);

	}

	@Override
	protected void initViews() {
	}

	// 跳转之前检查这次进入有没有显示过引导页面：是否显示
	public void isFrist() {
		// A failed update check and the two-second timer both come here: only the first goes on.
		if (hasGoneOn)
			return;
		hasGoneOn = true;
		// A true stored flag means the guide was already shown, so the main screen opens;
		// otherwise the guide opens and the flag is stored.
		boolean isFirst = DBApi.getInstance().readIsFirst(
				this.getApplicationContext());
		if (isFirst) {
			startNext(MainActivity.class);
		} else {
			startNext(GuideActivity.class);
			DBApi.getInstance().saveIsFirst(this.getApplicationContext(), true);
		}
	}

	private void updateVersion() {

		final String savePath = Environment.getExternalStorageDirectory()
				.getPath() + "/Download/AppStone.apk";

		UpgradeUtils upgradeUtils = new UpgradeUtils();

		upgradeUtils.checkUpdate(this, savePath, new UpgradeCompltedListener() {

			@Override
			public void onStartCheck() {
			}

			@Override
			public void onNotToUpdate() {
				isFrist();
			}

			@Override
			public void onError() {
				isFrist();
				hasResponse = false;
			}

			@Override
			public void onDownloading() {
			}

			@Override
			public void onCompleted() {
				// When the download completes, the saved package file is handed to the system
				// installer in a new task.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(savePath)),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void onCancel(int update) {
				isFrist();
			}

			@Override
			public void onServerResponse() {
				hasResponse = true;
			}
		});
	}

	private void startNext(final Class<?> mClass) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, mClass);
				// Tells the next screen whether the update server replied.
				intent.putExtra("CHECK_UPGRADE", hasResponse);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
}
