/*
 * Drives the chat and carrier-contact screens end to end under Robolectric, against a
 * FreightServer stub that is started fresh before each test and stopped after it. Incoming chat
 * messages and contact events are injected through the Easemob chat manager by deliver, which then
 * idles the main looper so listeners have run before the next assertion. job50 follows one user
 * from an incoming message's red dot, through the message centre list and into a conversation, and
 * checks that the dot returns once the centre is no longer open. job31 checks that order rows, the
 * order detail and a route's carrier list all lead, through the shared assertContact helpers, to
 * ChatActivity with the carrier's chat id and to the dialer with its phone.
 */
package com.belbevel.www;

import static com.belbevel.www.AppRun.click;
import static com.belbevel.www.AppRun.driverOrder;
import static com.belbevel.www.AppRun.nextStarted;
import static com.belbevel.www.AppRun.open;
import static com.belbevel.www.AppRun.registerAndLogin;
import static com.belbevel.www.AppRun.text;
import static com.belbevel.www.AppRun.type;
import static com.belbevel.www.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elrolix.www.basic.AppCustomerApplication;
import com.garvito.www.hx.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubs.server.FreightServer;

/** Jobs 31 and 50: contacting a carrier, the message centre and chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * A new stub per test, so no stored records carry over from one test to the next.
	 */
	private FreightServer server;

	@Before
	public void setUp() {
		server = FreightServer.start();
	}

	@After
	public void tearDown() {
		// JUnit runs this after failing tests too, so each test's server is always stopped.
		server.stop();
	}

	/** The chat service delivers a text from that chat id to the logged-in user. */
	static void deliver(String from, String text) {
		// A receive-type text message: setFrom is the sender's chat id and setTo is whoever is
		// logged in, so it lands in the conversation the later getConversation calls look up by
		// that sender id.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.setTo(EMChatManager.getInstance().getCurrentUser());
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().deliverMessage(m);
		// Idling runs whatever the delivery queued on the main looper before the caller's next
		// line.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds a fresh view for the position from the adapter, with no recycled view, and reads one
	 * TextView in it. The looper is idled first so pending adapter updates have landed.
	 */
	static String rowText(ListView list, int row, int id) {
		ShadowLooper.idleMainLooper();
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void job50_messageCentreAndChat() {
		// The flag is static, so it outlives the activities of earlier tests. Left true, a
		// delivery would refresh the centre instead of setting the dot, which is the case the
		// middle of this test checks.
		ChatHistoryActivity.isActive = false; // a messages screen an earlier test left open
		registerAndLogin(server, "13800005001", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's unread dot; a newly registered user starts with it hidden.
		final View dot = main.findViewById(R.id.tv_user_msg);
		assertEquals(View.GONE, dot.getVisibility());
		deliver("d1001", "货已经装好了");
		// The dot changes asynchronously after delivery, so it is polled rather than asserted at
		// once.
		waitUntil("the chat red dot", () -> dot.getVisibility() == View.VISIBLE);
		// a company becomes a contact: its profile comes from getusersbyemid
		EMContactManager.getInstance().deliverContactAdded(Arrays.asList("o2001"));
		// Waits until the contact list holds the new id, so the following message comes from a
		// known contact.
		waitUntil("the new contact", () -> AppCustomerApplication.getContactList().containsKey("o2001"));
		deliver("o2001", "报价已发");

		// the message centre: the carrier's nick comes from getuserbyemid; opening it clears the dot
		click(main, R.id.tv_msg_center);
		// The centre is built from the very intent MainActivity started, so it gets the extras the
		// app sent.
		ActivityController<ChatHistoryActivity> centre = Robolectric.buildActivity(ChatHistoryActivity.class,
				nextStarted(main, ChatHistoryActivity.class)).setup();
		final ChatHistoryActivity history = centre.get();
		// Just opening the centre hides the dot, before any row is read.
		assertEquals(View.GONE, dot.getVisibility());
		final ListView list = history.findViewById(R.id.lv_conversations);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the conversation with the latest message: o2001 was delivered after d1001. Its
		// name and company come from the contact profile added above.
		assertEquals("赵敏 (杭州顺达物流有限公司)", rowText(list, 0, R.id.tv_conversation_name));
		// Row 1's nick arrives through a separate look-up, so it is polled for.
		waitUntil("the carrier's nick", () -> rowText(list, 1, R.id.tv_conversation_name).equals("王建国"));
		assertEquals("货已经装好了", rowText(list, 1, R.id.tv_conversation_message));
		// Unread count is 1: only one message from d1001 so far.
		assertEquals("1", rowText(list, 1, R.id.tv_conversation_unread));

		// while the message centre is open a new message refreshes it and sets no dot
		deliver("d1001", "明天到");
		// d1001's new message moves it up to row 0, so the rows follow last-message order.
		assertEquals("明天到", rowText(list, 0, R.id.tv_conversation_message));
		assertEquals(View.GONE, dot.getVisibility());

		// the conversation: messages shown, a typed text sent, an empty one not
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chat = nextStarted(history, ChatActivity.class);
		assertEquals("d1001", chat.getStringExtra("userId"));
		// Paused as the platform would when another screen covers it. The final delivery relies on
		// the centre no longer counting as open.
		centre.pause();
		final ChatActivity c = open(chat);
		final ListView messages = c.findViewById(R.id.lv_chat_messages);
		waitUntil("the title", () -> text(c, R.id.tv_chat_title).equals("王建国"));
		// The two messages delivered earlier from d1001.
		assertEquals(2, messages.getAdapter().getCount());
		type(c, R.id.et_chat_message, "好的，谢谢");
		click(c, R.id.btn_chat_send);
		// Sending appends the outgoing message at once, giving three rows, and clears the input.
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals("好的，谢谢", rowText(messages, 2, R.id.tv_chat_content));
		assertEquals("", text(c, R.id.et_chat_message));
		// The SDK conversation holds the sent message as its last one, addressed to d1001 and
		// marked SEND.
		EMMessage sent = EMChatManager.getInstance().getConversation("d1001").getLastMessage();
		assertEquals("d1001", sent.getTo());
		assertEquals(EMMessage.Direct.SEND, sent.direct);
		// Whitespace-only input counts as empty: the conversation stays at three messages, so
		// nothing is sent.
		type(c, R.id.et_chat_message, "  ");
		click(c, R.id.btn_chat_send);
		assertEquals(3, EMChatManager.getInstance().getConversation("d1001").getAllMessages().size());

		// the message centre left, a new message sets the dot again
		deliver("o2001", "请确认");
		waitUntil("the chat red dot", () -> dot.getVisibility() == View.VISIBLE);
	}

	/** Taps the chat control, then the call one: ChatActivity with the carrier's chat id, the dialer with its phone. */
	static void assertContact(android.app.Activity a, View chat, View call, String emUid, String phone) {
		// Each click must start the next activity in turn, because the started intents are taken
		// in order.
		chat.performClick();
		Intent intent = nextStarted(a, ChatActivity.class);
		assertEquals(emUid, intent.getStringExtra("userId"));
		// The default 0 makes a missing chatType extra fail the check against 1.
		assertEquals(1, intent.getIntExtra("chatType", 0));
		call.performClick();
		// The dial intent is the next one started after the chat intent was taken.
		intent = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// The phone becomes a tel: URI, e.g. 13900001001 gives tel:13900001001.
		assertEquals("tel:" + phone, intent.getDataString());
	}

	/** The contact popup's "发消息" and "打电话". */
	static void assertContactPopup(android.app.Activity a, String emUid, String phone) {
		// Uses the latest popup window shown, so the caller must have opened it just before.
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertContact(a, pop.findViewById(R.id.popu_send_msg), pop.findViewById(R.id.popu_call), emUid, phone);
	}

	@Test
	public void job31_contactTheCarrierFromPopupsAndRows() {
		registerAndLogin(server, "13800005002", "123456");
		// The order is accepted by D1001 on the stub before any screen loads, so its row and
		// detail offer the contact action checked below.
		String no = driverOrder("D1001");
		server.store().driverAccept(no);

		// the order list: the row's "联系司机"
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		final ListView l = ((PullToRefreshListView) orders.findViewById(R.id.list_orders)).getRefreshableView();
		// Rows are filled only after the list's load answers, so the button is polled for.
		waitUntil("the order row", () -> l.findViewById(R.id.tv_btn_2) != null);
		TextView contact = l.findViewById(R.id.tv_btn_2);
		assertEquals("联系司机", contact.getText().toString());
		contact.performClick();
		assertContactPopup(orders, "d1001", "13900001001");

		// the order detail: its "联系司机"
		final OrderDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("ORDER_ID", no));
		// Waits both for the button to exist and for it to carry the contact label.
		waitUntil("the detail", () -> detail.findViewById(R.id.tv_btn_2) != null
				&& text(detail, R.id.tv_btn_2).equals("联系司机"));
		click(detail, R.id.tv_btn_2);
		assertContactPopup(detail, "d1001", "13900001001");

		// the carriers found for a route: a company row's chat and dial icons
		final ChooseDriverActivity choose = Robolectric.buildActivity(ChooseDriverActivity.class, new Intent()
				.putExtra("start_city", "上海").putExtra("stop_city", "杭州").putExtra("goods_weight_info", "12")
				.putExtra("start_date", "2030.06.01").putExtra("goods_name", "布料")).setup().get();
		// A hint starting with that prefix shows that the route search has answered.
		waitUntil("the match", () -> text(choose, R.id.tv_system_hint).startsWith("已为"));
		ListView cl = ((PullToRefreshListView) choose.findViewById(R.id.list_driver)).getRefreshableView();
		int pos = 0;
		while (cl.getAdapter().getItemViewType(pos) != 0) pos++;
		// A fresh row view from the adapter at the first position of view type 0, which the
		// following checks treat as a company row.
		View company = cl.getAdapter().getView(pos, null, cl);
		assertEquals("上海通运物流有限公司", ((TextView) company.findViewById(R.id.tv_driver_name)).getText().toString());
		// In a company row, the chat icon is the chat control and the number field is the call
		// control.
		assertContact(choose, company.findViewById(R.id.tv_contact_by_chat), company.findViewById(R.id.tv_number), "o2002", "021-66005678");
	}
}
