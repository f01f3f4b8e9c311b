package com.brivavik.cloudoor.chat.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.ChatFragment;

/**
 * Toolbar container screen for one chat. Its extras (userId, chatType: 1 person, 2 group,
 * 3 property office, 4 merchant, and an optional nickname) become ChatFragment's arguments.
 */
public class ChatActivity extends ToolbarContainerActivity {

    /** The id of the voice message playing now, or null. */
    public String playingMsgId;

    private ChatFragment chatFragment;

    public static void start(Context context, String userId, int chatType) {
        start(context, userId, null, chatType);
    }

    public static void start(Context context, String userId, String nickname, int chatType) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("nickname", nickname);
        args.putInt("chatType", chatType);
        launchActivity(context, args, ChatActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        return chatFragment;
    }

    @Override
    public void onBackPressed() {
        if (chatFragment != null && chatFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
