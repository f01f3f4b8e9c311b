/*
 * Hosts CommentChatListFragment in the toolbar container; start launches it from another activity,
 * and showForceLogoutDialog supplies a new fragment each time it is called.
 */
package com.brivavik.cloudoor.chat.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.CommentChatListFragment;

public class CommentChatListActivity extends ToolbarContainerActivity {
  public static void start(Activity activity) {
    launchActivity(activity, CommentChatListActivity.class);
  }
  @Override
  protected Fragment showForceLogoutDialog() {
    return new CommentChatListFragment();
  }
}
