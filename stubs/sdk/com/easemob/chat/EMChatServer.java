/*
 * Part of the Easemob stand-in, with no counterpart in the real SDK: the chat server's side, for runs
 * and tests. It keeps the chat accounts (the first login of a user name sets its password), delivers
 * messages to the logged-in user as another user, a group member or the system account would, rings
 * the user (the SDK's incoming-call broadcast, ordered, which CallReceiver takes) and reports
 * connection errors such as -1014 (the account logged in elsewhere).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class EMChatServer {
    /** The action of the incoming-call broadcast (extras msgid, from, type). */
    public static final String INCOMING_CALL_ACTION = "com.easemob.chat.INCOMING_CALL";

    private static final Map<String, String> passwords = new HashMap<String, String>();

    private EMChatServer() {
    }

    static synchronized int checkLogin(String userName, String password) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return -1005;
        }
        String known = passwords.get(userName);
        if (known == null) {
            passwords.put(userName, password);
        } else if (!known.equals(password)) {
            return -1005;
        }
        return 0;
    }

    /** A text message from user `from` to the logged-in user; its id, or null when nobody is logged in. */
    public static String deliver(String from, String text) {
        return deliver(from, null, text);
    }

    /** A text message from `from` in group `groupId` (null: a single chat); its id, or null when nobody is logged in. */
    public static String deliver(String from, String groupId, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        if (groupId != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setReceipt(groupId);
        }
        message.addBody(new TextMessageBody(text));
        return EMChatManager.getInstance().receive(message) ? message.getMsgId() : null;
    }

    /** User `from` calls the logged-in user ("voice" or "video"): the ordered incoming-call broadcast. */
    public static String call(String from, String type) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setReceipt(EMChatManager.getInstance().getCurrentUser());
        message.setAttribute("attribute1", type);
        EMChatManager.getInstance().keep(message);
        Context context = EMChat.getInstance().context;
        if (context != null) {
            Intent intent = new Intent(INCOMING_CALL_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", from);
            intent.putExtra("type", type);
            context.sendOrderedBroadcast(intent, null);
        }
        return message.getMsgId();
    }

    /** The connection breaks with an error code (-1014 conflict, -1023 removed end the session). */
    public static void disconnect(int error) {
        EMChatManager.getInstance().disconnected(error);
    }
}
