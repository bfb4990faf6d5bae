/*
 * Opens the Easemob conversation named by the intent extras and shows all its messages through
 * MessageAdapter. Both the new-message broadcast receiver and every send call refresh, which
 * reloads the messages, clears the unread count and scrolls to the last row. Without a
 * conversation id, onCreate shows a toast and finishes before any receiver is registered, which is
 * why onDestroy unregisters only when conversation is set. The imgUrl extra is made absolute and
 * used as the other side's avatar.
 */
package com.elralio.yidongjinrong.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.Common;
import com.elralio.yidongjinrong.common.utils.ImageLoaderUtil;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页: a single chat with "userId", or a group chat (chatType 2) with "groupId". It lists the
 * conversation's messages and sends the text typed; with "send_default_message" it first sends the
 * stored "prifer_message" once. In a demand's group the demand's details open from here.
 */
public class ChatActivity extends BaseActivity {
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * Conversation id: the groupId extra in a group chat, otherwise the userId extra.
	 */
	private String toChatUsername;
	private int chatType;
	private String demandId;
	private String imgUrl;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText input;

	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		// Any chatType other than 2 is treated as a single chat, including a missing extra, which
		// defaults to 1.
		chatType = intent.getIntExtra("chatType", 1);
		toChatUsername = intent.getStringExtra(chatType == CHATTYPE_GROUP ? "groupId" : "userId");
		demandId = intent.getStringExtra("demandId");
		imgUrl = intent.getStringExtra("imgUrl");
		// A relative path gets ApiType.url put in front, so "upload/a.png" becomes ApiType.url +
		// "upload/a.png"; an address that already starts with http is kept as it is.
		if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
			imgUrl = ApiType.url + imgUrl;
		}

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.chat_titlebar);
		titleBar.ShowOneModle1(title(intent), R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView demandDetail = (TextView) findViewById(R.id.chat_demand_detail);
		// The demand detail link is shown only in a group chat that arrived with a demandId.
		if (chatType == CHATTYPE_GROUP && !TextUtils.isEmpty(demandId)) {
			demandDetail.setVisibility(View.VISIBLE);
			demandDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent detail = new Intent(ChatActivity.this, ProductDetailActivity.class);
					detail.putExtra("demandId", demandId);
					startActivity(detail);
				}
			});
		} else {
			demandDetail.setVisibility(View.GONE);
		}

		// The system account does not read replies, so its conversation has no input.
		LinearLayout inputBar = (LinearLayout) findViewById(R.id.chat_input_bar);
		// Any value of system_tag hides the input bar, even an empty string.
		inputBar.setVisibility(intent.getStringExtra("system_tag") != null ? View.GONE : View.VISIBLE);
		input = (EditText) findViewById(R.id.chat_input);
		Button send = (Button) findViewById(R.id.chat_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				// Blank or whitespace-only input sends nothing; the field is cleared only when
				// sendText returns true.
				if (text.length() > 0 && sendText(text)) {
					input.setText("");
				}
			}
		});

		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Without an id there is no conversation to open: the screen finishes and returns here,
		// leaving conversation null and registering no receiver.
		if (TextUtils.isEmpty(toChatUsername)) {
			Toast.makeText(this, "对方不在线", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Registered only after conversation is set, because the receiver calls refresh, which
		// reads conversation.
		AppUtils.registerReceiver(this, newMessageReceiver, filter);
		refresh();

		// The stored message is removed before it is sent, so it goes out only once even if this
		// screen is opened again with the same extra.
		if (intent.getStringExtra("send_default_message") != null) {
			String message = (String) SPUtils.get(this, Common.PRIFER_MESSAGE, "");
			if (!TextUtils.isEmpty(message)) {
				SPUtils.remove(this, Common.PRIFER_MESSAGE);
				sendText(message);
			}
		}
	}

	/** The contact's nickname, else the demand's name, else what the conversation is. */
	private String title(Intent intent) {
		if (!TextUtils.isEmpty(intent.getStringExtra("nickname"))) {
			return intent.getStringExtra("nickname");
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("demandName"))) {
			return intent.getStringExtra("demandName");
		}
		if (intent.getStringExtra("kefu_tag") != null) {
			return "在线客服";
		}
		if (intent.getStringExtra("system_tag") != null) {
			return "系统消息";
		}
		// String.valueOf turns a missing id into the text "null"; in that case the screen finishes
		// during onCreate anyway.
		return chatType == CHATTYPE_GROUP ? "群聊" : String.valueOf(toChatUsername);
	}

	private boolean sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(text));
		// An array, so the anonymous callback can change the flag. It starts true and only onError
		// sets it false, so the return value shows a failure only when onError ran before
		// sendMessage returned.
		final boolean[] sent = {true};
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				sent[0] = false;
				Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Refreshed at once, so the new message appears in the list while it is still being sent.
		refresh();
		return sent[0];
	}

	private void refresh() {
		// Replaces the list that the adapter reads directly, so notifyDataSetChanged shows the new
		// messages.
		messages = conversation.getAllMessages();
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Scrolls to the last message; with an empty conversation the position passed is -1.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	protected void onDestroy() {
		// conversation is null only when onCreate finished early, and in that case no receiver was
		// registered, so there is nothing to unregister.
		if (conversation != null) {
			unregisterReceiver(newMessageReceiver);
		}
		super.onDestroy();
	}

	/** This screen sends no requests. */
	@Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {
	}

	/** One row per message: received ones with the other side's picture on the left, sent ones on the right. */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the gravity and avatar visibility are set again on every call
			// and a recycled row takes the side of its new message.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_row, parent, false);
			}
			EMMessage message = messages.get(position);
			boolean received = message.direct == EMMessage.Direct.RECEIVE;
			ImageView avatar = (ImageView) convertView.findViewById(R.id.chat_row_avatar);
			TextView text = (TextView) convertView.findViewById(R.id.chat_row_text);
			// Every message is cast to a text body; this screen sends only text messages.
			text.setText(((TextMessageBody) message.getBody()).getMessage());
			((LinearLayout) convertView).setGravity(received ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
			avatar.setVisibility(received ? View.VISIBLE : View.GONE);
			// The avatar is loaded only for received rows that have a URL; sent rows hide it.
			if (received && !TextUtils.isEmpty(imgUrl)) {
				ImageLoaderUtil.getInstance(ChatActivity.this).loadChatImage(imgUrl, avatar);
			}
			return convertView;
		}
	}
}
