/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat): login and logout, connection listeners,
 * conversations kept in memory per logged-in user, sending text messages, and the broadcast of a
 * new message. Its "server" is EMChatServer beside it.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    /** user -> (user or group id -> conversation). */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Logs into the chat server; the callback hears the outcome. */
    public void login(String userName, String password, EMCallBack callback) {
        // Both the account check and the callback run on the calling thread before login returns,
        // unlike the SDK, which logs in over the network and calls back later from a thread of its
        // own.
        int error = EMChatServer.checkLogin(userName, password);
        if (error != 0) {
            if (callback != null) {
                callback.onError(error, "login failed");
            }
            return;
        }
        synchronized (this) {
            currentUser = userName;
        }
        for (EMConnectionListener l : connectionListeners) {
            l.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isConnected() {
        // This is true whenever anyone is logged in, even after disconnected reports an error
        // other than -1014 or -1023, whereas the SDK reports whether the connection is live.
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** The conversation of the logged-in user with a user or group, made when first asked for. */
    public synchronized EMConversation getConversation(String userName) {
        Map<String, EMConversation> mine = conversations.get(String.valueOf(currentUser));
        if (mine == null) {
            mine = new HashMap<String, EMConversation>();
            conversations.put(String.valueOf(currentUser), mine);
        }
        EMConversation conversation = mine.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            mine.put(userName, conversation);
        }
        return conversation;
    }

    public synchronized EMMessage getMessage(String msgId) {
        return msgId == null ? null : messages.get(msgId);
    }

    /** Sends a message to its receipt (a user, or a group for ChatType.GroupChat) and keeps it there. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        // The message is filed and the callback runs at once on the calling thread, and no other
        // account receives it, unlike the SDK, which sends it over the network and calls back
        // later.
        synchronized (this) {
            if (currentUser == null) {
                if (callback != null) {
                    callback.onError(-1001, "not logged in");
                }
                return;
            }
            message.setFrom(currentUser);
            messages.put(message.getMsgId(), message);
            getConversation(message.getTo()).addMessage(message);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The action of the broadcast (extras msgid, from, type) sent when a message arrives. */
    public String getNewMessageBroadcastAction() {
        Context context = EMChat.getInstance().context;
        return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
    }

    /** A message the server delivers to the logged-in user; false when nobody is logged in. */
    boolean receive(EMMessage message) {
        synchronized (this) {
            if (currentUser == null) {
                return false;
            }
            message.setReceipt(message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : currentUser);
            messages.put(message.getMsgId(), message);
            getConversation(message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo()
                    : message.getFrom()).addMessage(message);
        }
        Context context = EMChat.getInstance().context;
        if (context != null) {
            Intent intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("type", message.getType().ordinal());
            context.sendBroadcast(intent);
        }
        return true;
    }

    /** Keeps a signalling message (not shown in a conversation) so that getMessage finds it. */
    synchronized void keep(EMMessage message) {
        messages.put(message.getMsgId(), message);
    }

    void disconnected(int error) {
        if (error == -1014 || error == -1023) {
            synchronized (this) {
                currentUser = null;
            }
        }
        for (EMConnectionListener l : connectionListeners) {
            l.onDisconnected(error);
        }
    }
}
