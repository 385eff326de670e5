/*
 * Chat screen for one conversation: it reads the peer or group id from the intent, shows that
 * conversation's messages from the chat SDK in a list, and sends typed text. refresh reloads the
 * whole conversation, marks it read and scrolls to the end; it runs on resume, on each
 * "notification_new_chat_msg" event and after a successful send. initViews sets the list adapter
 * created in initData, so initData has to run first.
 */
package com.garvito.www.hx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevel.www.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elrolix.www.basic.BasicActivity;
import com.garvito.www.hx.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat: extras "chatType" (1 single, 2 group) and "userId" (the peer's or group's chat id). Shows the messages
 * and sends typed text through the chat SDK.
 */
public class ChatActivity extends BasicActivity {
	/**
	 * Points at the newest chat screen; onDestroy clears it only when it still points here, so an
	 * older screen closing does not erase a newer one.
	 */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private int chatType;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private BaseAdapter mAdapter;

	private TextView mTitleText;
	private ListView mListView;
	private EditText mMessageEdit;

	@Override
	protected void doingBeforeSetContentView(Bundle savedInstanceState) {
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		// A missing extra gives 1, so the screen falls back to a single chat.
		chatType = getIntent().getIntExtra("chatType", 1);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.chat_activity;
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void findViews() {
		mTitleText = (TextView) findViewById(R.id.tv_chat_title);
		mListView = (ListView) findViewById(R.id.lv_chat_messages);
		mMessageEdit = (EditText) findViewById(R.id.et_chat_message);
		addEditText(mMessageEdit);
	}

	@Override
	protected void initData() {
		mAdapter = new MessageAdapter();
	}

	@Override
	protected void initViews() {
		// For a single chat the title is the peer's nick looked up by chat id; for a group the raw
		// id is shown.
		if (chatType == 1) {
			UserUtils.setUserNick(this, toChatUsername, mTitleText);
		} else {
			mTitleText.setText(toChatUsername);
		}
		mListView.setAdapter(mAdapter);
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mMessageEdit.getText().toString());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		registEvent(new String[] { "notification_new_chat_msg" });
		// Reloading on resume picks up messages that arrived while the screen was paused.
		refresh();
	}

	@Override
	public void onRecieve(Intent intent) {
		if (intent.getAction().equals("notification_new_chat_msg")) {
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	private void sendText(String text) {
		// Whitespace-only input such as "   " is not sent; otherwise the text goes out untrimmed.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Any chatType other than 1 is sent as a group message.
		if (chatType != 1) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		message.setTo(toChatUsername);
		// Both callbacks move to the UI thread with runOnUiThread before touching views or the
		// message list.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The input is cleared only after a successful send, so text that failed
						// to send stays in the box.
						mMessageEdit.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toast("发送失败:" + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Reloads the messages; the ones shown count as read. */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Showing the conversation counts as reading it, so its unread count goes back to zero.
		conversation.resetUnreadMsgCount();
		mMessages.clear();
		// The screen copies the messages into its own list, so the adapter reads a fixed list
		// between refreshes.
		mMessages.addAll(conversation.getAllMessages());
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mMessages.size() - 1);
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chat_message_row, parent, false);
			}
			EMMessage message = getItem(position);
			// Sent messages sit on the right with a light-blue background; received ones sit on
			// the left with a white one.
			boolean sent = message.direct == EMMessage.Direct.SEND;
			((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
			// Non-text bodies show empty content; only TextMessageBody text is displayed.
			content.setText(message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "");
			content.setBackgroundColor(sent ? Color.parseColor("#C8E1FF") : Color.WHITE);
			((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(
					DateFormat.format("MM-dd HH:mm", message.getMsgTime()));
			return convertView;
		}
	}
}
