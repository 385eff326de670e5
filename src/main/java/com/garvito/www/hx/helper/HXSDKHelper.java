package com.garvito.www.hx.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbevel.Util.SharePreferenceUtils;
import com.belbevel.www.MainActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * The chat (EaseMob) facade: the one instance is the subclass made by AppCustomerApplication. Logged in means a
 * chat id and password are saved (kept in "user_path" across restarts; the chat client is logged in again on
 * init).
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper instance;

	protected Context appContext;
	private HXNotifier notifier;
	private volatile boolean groupsSynced, contactsSynced, blackListSynced;

	public HXSDKHelper() {
		instance = this;
	}

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier(context);
		initEventListener();
		if (isLogined()) {
			EMChatManager.getInstance().login(getHXId(), getPassword(), new EMCallBack() {
				@Override
				public void onSuccess() {
					EMChatManager.getInstance().loadAllConversations();
				}

				@Override
				public void onError(int code, String message) {
					setPassword(null);
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
		return true;
	}

	/** Registers the handling of incoming messages with the chat SDK. */
	protected abstract void initEventListener();

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public boolean isLogined() {
		return !TextUtils.isEmpty(getHXId()) && !TextUtils.isEmpty(getPassword());
	}

	public String getHXId() {
		return SharePreferenceUtils.getInstance().readStringPreference(appContext, "user_path", "hx_id");
	}

	public void setHXId(String hxId) {
		SharePreferenceUtils.getInstance().saveStringPreference(appContext, "user_path", "hx_id", hxId);
	}

	public String getPassword() {
		return SharePreferenceUtils.getInstance().readStringPreference(appContext, "user_path", "hx_password");
	}

	public void setPassword(String password) {
		SharePreferenceUtils.getInstance().saveStringPreference(appContext, "user_path", "hx_password", password);
	}

	public boolean isGroupsSyncedWithServer() {
		return groupsSynced;
	}

	public void setGroupsSyncedWithServer(boolean synced) {
		groupsSynced = synced;
	}

	public boolean isContactsSyncedWithServer() {
		return contactsSynced;
	}

	public void setContactsSyncedWithServer(boolean synced) {
		contactsSynced = synced;
	}

	public boolean isBlackListSyncedWithServer() {
		return blackListSynced;
	}

	public void setBlackListSyncedWithServer(boolean synced) {
		blackListSynced = synced;
	}

	/** Tells the chat SDK the app is ready: incoming-message events flow from now on. */
	public void notifyForRecevingEvents() {
		EMChat.getInstance().setAppInited();
	}

	/** The account logged in elsewhere (or the server's session ended): MainActivity shows the conflict dialog. */
	public void onConnectionConflict() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	/** Logs out of the chat; the callback may be null. */
	public void logout(EMCallBack callback) {
		setPassword(null);
		groupsSynced = false;
		contactsSynced = false;
		blackListSynced = false;
		EMChatManager.getInstance().logout(callback);
	}
}
