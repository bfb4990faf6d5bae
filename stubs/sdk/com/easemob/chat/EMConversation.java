/* Stand-in for the Easemob chat SDK (com.easemob.chat): the messages with one user or group, kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /** Nothing here counts unread messages. */
    public void resetUnreadMsgCount() {
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
