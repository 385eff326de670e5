package com.garvito.www.hx.utils;

import android.text.TextUtils;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.AppCustomerApplication;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.helper.HXSDKHelper;

import java.util.List;

/**
 * Fetches the chat contacts, groups and black list in the background and marks them synced; once contacts and
 * groups are both synced the chat SDK is told the app is ready for events.
 */
public class IMUtil {

	public static void asyncFetchContactsFromServer() {
		new Thread() {
			@Override
			public void run() {
				List<String> usernames = EMContactManager.getInstance().getContactUserNames();
				if (usernames.isEmpty()) {
					onContactsSynced();
					return;
				}
				// the contacts' profiles come from the server, as for contacts added later (MainActivity)
				Api.getInstance().getUsersByEmUIDs(TextUtils.join(",", usernames),
						new VolleyCallBack<User>(User.class, VolleyCallBack.ARR) {
							@Override
							public void onCallBack(JsonUtils.Result<User> result) {
								if (result.errorCode == JsonUtils.Result.OK) {
									UserDao dao = new UserDao(HXSDKHelper.getInstance().getAppContext());
									for (User user : result.getDataList()) {
										AppCustomerApplication.getContactList().put(user.getUsername(), user);
										dao.saveContact(user);
									}
									onContactsSynced();
								}
							}
						});
			}
		}.start();
	}

	public static void asyncFetchGroupsFromServer() {
		new Thread() {
			@Override
			public void run() {
				EMGroupManager.getInstance().getGroupsFromServer();
				HXSDKHelper helper = HXSDKHelper.getInstance();
				helper.setGroupsSyncedWithServer(true);
				if (helper.isContactsSyncedWithServer()) {
					helper.notifyForRecevingEvents();
				}
			}
		}.start();
	}

	public static void asyncFetchBlackListFromServer() {
		new Thread() {
			@Override
			public void run() {
				EMContactManager.getInstance().getBlackListUsernamesFromServer();
				HXSDKHelper.getInstance().setBlackListSyncedWithServer(true);
			}
		}.start();
	}

	private static void onContactsSynced() {
		HXSDKHelper helper = HXSDKHelper.getInstance();
		helper.setContactsSyncedWithServer(true);
		if (helper.isGroupsSyncedWithServer()) {
			helper.notifyForRecevingEvents();
		}
	}
}
