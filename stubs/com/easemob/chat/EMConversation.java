/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the messages exchanged with one user (or
 * group), kept per signed-in user by EMChatManager. All messages are stored; the ones loaded in
 * memory (getAllMessages) are the latest page, and loadMoreMsgFromDB loads older pages in front.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    /** How many of the latest messages a conversation loads when it is first opened. */
    static final int PAGE_SIZE = 20;

    private final String userName;
    private final boolean group;
    /** Every message, oldest first (the "database"). */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** The loaded messages, oldest first. The list callers get from getAllMessages. */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName, boolean group) {
        this.userName = userName;
        this.group = group;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    public synchronized void addMessage(EMMessage message) {
        for (EMMessage m : stored) {
            if (m.msgId.equals(message.msgId)) {
                return;
            }
        }
        stored.add(message);
        messages.add(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return messages;
    }

    /** The number of loaded messages. */
    public synchronized int getMsgCount() {
        return messages.size();
    }

    /** The number of stored messages, loaded or not. */
    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    /** The loaded message at position, reading it marks it read; null past the loaded ones, as in the SDK. */
    public synchronized EMMessage getMessage(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        EMMessage message = messages.get(position);
        message.unread = false;
        return message;
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage m : stored) {
            if (m.unread) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : stored) {
            m.unread = false;
        }
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = find(msgId);
        if (message != null) {
            stored.remove(message);
            messages.remove(message);
        }
    }

    /** Loads up to size stored messages older than startMsgId in front of the loaded ones. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int size) {
        List<EMMessage> older = new ArrayList<EMMessage>();
        EMMessage start = find(startMsgId);
        int end = start == null ? stored.size() : stored.indexOf(start);
        for (int i = end - 1; i >= 0 && older.size() < size; i--) {
            EMMessage m = stored.get(i);
            if (!messages.contains(m)) {
                older.add(0, m);
            }
        }
        messages.addAll(0, older);
        return older;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int size) {
        return loadMoreMsgFromDB(startMsgId, size);
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : stored) {
            if (m.msgId.equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    /** Unloads everything but the latest page, as when the conversation is read afresh. */
    synchronized void loadLatestPage() {
        messages.clear();
        messages.addAll(stored.subList(Math.max(0, stored.size() - PAGE_SIZE), stored.size()));
    }

    synchronized void clear() {
        stored.clear();
        messages.clear();
    }
}
