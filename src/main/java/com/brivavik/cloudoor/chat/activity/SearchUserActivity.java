/*
 * Hosts SearchUserFragment in the toolbar container; start launches it from an activity, and each
 * call to showForceLogoutDialog creates a new fragment.
 */
package com.brivavik.cloudoor.chat.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.SearchUserFragment;

public class SearchUserActivity extends ToolbarContainerActivity {
  public static void start(Activity activity) {
    launchActivity(activity, SearchUserActivity.class);
  }
  @Override
  protected Fragment showForceLogoutDialog() {
    return new SearchUserFragment();
  }
}
