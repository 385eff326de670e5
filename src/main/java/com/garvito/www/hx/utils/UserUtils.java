/*
 * Looks up chat users by user name and fills an avatar view and a nickname view. A lookup tries
 * the application's in-memory contact map first, then the local UserDao, and only when both miss
 * does it make a network request. A fetched user is saved through UserDao before display, and a
 * failed request shows the name itself with a default avatar. The public overloads all forward to
 * the six-argument setUserNickAndHeader and pass null for any view they do not fill.
 */
package com.garvito.www.hx.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.basic.AppCustomerApplication;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.www.R;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

public class UserUtils {

	/**
	 * 根据easemobid获取用户信息
	 * 
	 * @param username
	 */
	public static User getUserInfo(Context context, String username) {
		// Returns null when neither the contact map nor the database holds the name; callers then
		// fetch it from the network.
		User user = AppCustomerApplication.getContactList().get(username);
		if (user == null) {
			UserDao userDao = new UserDao(context);
			user = userDao.getContact(username);
		}
		return user;
	}

	public static void setUserAvatar(Context context, String username,
			ImageView imageView) {
		// Only the image is set; the nickname flags do not matter because the text view is null.
		setUserNickAndHeader(context, username, imageView, null, false, 0);
	}

	public static void setUserNick(Context context, String username,
			TextView textView) {
		setUserNickAndHeader(context, username, null, textView, true,
				Color.parseColor("#ed5f22"));
	}

	public static void setUserNick(Context context, String username,
			TextView textView, boolean needCompanyNick, int companyTextColor) {
		setUserNickAndHeader(context, username, null, textView,
				needCompanyNick, companyTextColor);
	}

	public static void setUserNickAndHeader(Context context, String username,
			ImageView imageView, TextView textView) {
		setUserNickAndHeader(context, username, imageView, textView, true,
				Color.parseColor("#ed5f22"));
	}

	public static void setUserNickAndHeader(Context context, String username,
			ImageView imageView, TextView textView, boolean needCompanyNick,
			int companyTextColor) {
		User user = getUserInfo(context, username);

		if (user != null) {
			setUserInfo(user, imageView, textView, needCompanyNick,
					companyTextColor);
		} else {
			// 去网络获取
			Api.getInstance().getUserByEmUID(username,
					new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(JsonUtils.Result<User> result) {
							if (result.errorCode == JsonUtils.Result.OK) {
								User user = result.getData();
								new UserDao(context).saveContact(user);
								setUserInfo(user, imageView, textView,
										needCompanyNick, companyTextColor);
							} else {
								setErrorUI(username, imageView, textView);
							}
						}
					});
		}
	}

	/**
	 * 请求失败时，UI设置
	 * 
	 * @param username
	 * @param imageView
	 * @param textView
	 */
	private static void setErrorUI(String username, ImageView imageView,
			TextView textView) {
		if (textView != null) {
			textView.setText(username);
		}
		if (imageView != null) {
			imageView.setImageResource(R.drawable.icon_contact_default_header);
		}
	}

	/**
	 * 设置用户信息
	 * 
	 * @param user
	 * @param imageView
	 * @param textView
	 */
	private static void setUserInfo(User user, ImageView imageView,
			TextView textView, boolean needCompanyNick, int companyTextColor) {
		if (imageView != null) {
			UILUtils.loadImg(user.getAvatar(), imageView,
					R.drawable.icon_contact_default_header);
		}
		if (textView != null) {
			// The company form comes from getChatNick with the given color and is checked against
			// builders holding "null" and empty text. Both branches fall back to the user code
			// when the nickname is missing, the literal text "null", or empty.
			if (needCompanyNick) {
				SpannableStringBuilder nick = user
						.getChatNick(companyTextColor);
				if (nick != null && !nick.equals(new SpannableStringBuilder("null")) && !nick.equals(new SpannableStringBuilder(""))) {
					textView.setText(nick);
				} else {
					textView.setText(user.getUserCode());
				}
			} else {
				String nick = user.getNick();
				if (nick != null && !nick.equals("null") && !nick.equals("")) {
					textView.setText(nick);
				} else {
					textView.setText(user.getUserCode());
				}
			}
		}
	}

}
