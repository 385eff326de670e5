/*
 * Lists chat conversations that have at least one message, newest last message first, and opens
 * ChatActivity when a row is tapped. refresh rebuilds mConversations from the chat manager on
 * every resume and whenever a notification_new_chat_msg broadcast arrives. The adapter reads that
 * list directly. The static isActive flag is true only between onResume and onPause, so other code
 * can tell whether this screen is showing.
 */
package com.belbevel.www;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elrolix.www.basic.BasicActivity;
import com.garvito.www.hx.activity.ChatActivity;
import com.garvito.www.hx.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息中心: the chat conversations, newest first; a row opens its chat. While shown, new messages count as read.
 */
public class ChatHistoryActivity extends BasicActivity {
	/**
	 * Static, so it is shared by every instance; it is set in onResume and cleared in onPause.
	 */
	public static boolean isActive = false;

	private ListView mListView;
	private View mEmptyView;
	private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
	private ConversationAdapter mAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.chat_history_activity;
	}

	@Override
	protected void findViews() {
		mListView = (ListView) findViewById(R.id.lv_conversations);
		mEmptyView = findViewById(R.id.tv_no_conversation);
	}

	@Override
	protected void initData() {
		mAdapter = new ConversationAdapter();
	}

	@Override
	protected void initViews() {
		mListView.setEmptyView(mEmptyView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = mConversations.get(position);
				// A one-to-one Chat maps to 1 and every other conversation type maps to 2, for
				// ChatActivity's chatType extra.
				int chatType = conversation.getType() == EMConversation.EMConversationType.Chat ? 1 : 2;
				startActivity(new Intent(ChatHistoryActivity.this, ChatActivity.class)
						.putExtra("chatType", chatType).putExtra("userId", conversation.getUserName()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Listens for new-message broadcasts while resumed, then announces that the chat list is
		// in front.
		registEvent(new String[] { "notification_new_chat_msg" });
		sendBroadcast(new Intent("notification_chat_resume"));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public void onRecieve(Intent intent) {
		if (intent.getAction().equals("notification_new_chat_msg")) {
			refresh();
		}
	}

	private void refresh() {
		mConversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Skipping conversations with no last message also spares the comparator and getView
			// from null messages.
			if (conversation.getLastMessage() != null) {
				mConversations.add(conversation);
			}
		}
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b before a gives descending order; Long.compare avoids the overflow
				// that subtracting times could cause.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field below is set on each call to keep stale values
				// from another conversation off the row.
				convertView = getLayoutInflater().inflate(R.layout.chat_history_row, parent, false);
			}
			EMConversation conversation = getItem(position);
			EMMessage last = conversation.getLastMessage();
			UserUtils.setUserNickAndHeader(ChatHistoryActivity.this, conversation.getUserName(),
					(ImageView) convertView.findViewById(R.id.iv_conversation_avatar),
					(TextView) convertView.findViewById(R.id.tv_conversation_name));
			((TextView) convertView.findViewById(R.id.tv_conversation_message)).setText(
					last.getBody() instanceof TextMessageBody ? ((TextMessageBody) last.getBody()).getMessage() : "");
			((TextView) convertView.findViewById(R.id.tv_conversation_time)).setText(
					DateFormat.format("MM-dd HH:mm", last.getMsgTime()));
			TextView unread = (TextView) convertView.findViewById(R.id.tv_conversation_unread);
			int count = conversation.getUnreadMsgCount();
			unread.setText(String.valueOf(count));
			// A count of 0 hides the unread badge entirely.
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
