/*
 * Holds string keys for chat-related intent extras; CloudoorChatHelper puts ACCOUNT_REMOVED when
 * the current account is removed.
 */
package com.brivavik.cloudoor.chat;

public class ChatIntentKeys {
    public static final String MSG_TYPE = "msg_type";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String IS_VIDEO_CALL = "is_video_call";
    public static final String IS_VOICE_CALL = "is_voice_call";
    public static final String ITEM_NEW_FRIENDS = "item_new_friends";
    public static final String ITEM_GROUPS = "item_groups";
    public static final String ITEM_ROBOTS = "item_robots";
    public static final String ITEM_CHAT_ROOM = "item_chat_room";
}
