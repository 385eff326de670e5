package com.garvito.www.hx.helper;

import android.app.Activity;
import android.content.Intent;

import com.belbevel.Util.NotificationHelper;
import com.belbevel.www.MarketOrderDetailActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.OrderStatusHelper;
import com.cylelio.volley.VolleyCallBack;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's chat helper: the contact list, the stack of shown screens and the incoming messages. A chat message
 * raises the chat red dot (DBApi.onNewMsg) and the notifier. The service's command (CMD) messages: action "order"
 * or "market_order" with attribute ORDER_CODE (and optional TITLE / CONTENT texts) fetch that order and post the
 * order / quote notification; action "request_location" asks for a location upload.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	public static final String CMD_ORDER = "order";
	public static final String CMD_MARKET_ORDER = "market_order";
	public static final String CMD_REQUEST_LOCATION = "request_location";

	private Map<String, User> contactList;
	private final List<Activity> activityList = new ArrayList<Activity>();
	private EMEventListener eventListener;

	/** Registered once: the helper is the one instance for the process, and its listener reads appContext. */
	@Override
	protected void initEventListener() {
		if (eventListener != null) {
			return;
		}
		EMChatManager.getInstance().registerEventListener(eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				EMMessage message = (EMMessage) event.getData();
				if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
					onCmdMessage(message);
					return;
				}
				DBApi.getInstance().onNewMsg(appContext);
				if (activityList.isEmpty()) {
					getNotifier().onNewMsg(message);
				} else {
					getNotifier().viberateAndPlayTone(message);
				}
			}
		});
	}

	private void onCmdMessage(EMMessage message) {
		String action = ((CmdMessageBody) message.getBody()).action;
		if (CMD_REQUEST_LOCATION.equals(action)) {
			DBApi.getInstance().onNewLocationRequestRecieve(appContext);
			return;
		}
		final boolean market = CMD_MARKET_ORDER.equals(action);
		if (!market && !CMD_ORDER.equals(action)) {
			return;
		}
		final String title = message.getStringAttribute("TITLE", market ? "货源报价" : "订单消息");
		final String content = message.getStringAttribute("CONTENT", null);
		VolleyCallBack<OrderBean> callBack = new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<OrderBean> result) {
				if (result.errorCode != JsonUtils.Result.OK) {
					return;
				}
				OrderBean order = result.getData();
				String detail = order.getSrcAddressCity() + " → " + order.getDesAddressCity() + "  " + order.getGoodsName();
				if (market) {
					DBApi.getInstance().onNewMarketOrderMsgRecieve(appContext);
					Intent intent = new Intent(appContext, MarketOrderDetailActivity.class).putExtra("DATA", order)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NotificationHelper.onNewOrderMsgRecieve(appContext, title, content == null ? "有新的报价" : content,
							detail, order, intent, 0, (String) null, true);
				} else {
					DBApi.getInstance().onNewOrderMsgRecieve(appContext);
					NotificationHelper.onNewOrderMsgRecieve(appContext, title,
							content == null ? OrderStatusHelper.getOrderStatusString(order) : content, detail, order,
							(String) null);
				}
			}
		};
		String code = message.getStringAttribute("ORDER_CODE", "");
		if (market) {
			Api.getInstance().getMarketOrderByCode(code, callBack);
		} else {
			Api.getInstance().getOrderByCode(code, callBack);
		}
	}

	/** The contacts by chat id; always holds the "item_new_friends" entry that counts unread invitations. */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
			contactList.put("item_new_friends", new User());
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	@Override
	public void logout(EMCallBack callback) {
		setContactList(null);
		super.logout(callback);
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
