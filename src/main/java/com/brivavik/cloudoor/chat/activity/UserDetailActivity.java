/*
 * Hosts UserDetailFragment and hands this activity's intent extras to it unchanged as the
 * fragment's arguments. A caller either passes a whole SearchFriend under EXTRA_USER or passes an
 * id and nickname pair; the extras carry only the keys that were given.
 */
package com.brivavik.cloudoor.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.UserDetailFragment;
import com.brivavik.cloudoor.network.bean.meta.SearchFriend;

public class UserDetailActivity extends ToolbarContainerActivity {
  /**
   * Bundle keys written by the start methods below and read back as the fragment's arguments.
   */
  public static final String EXTRA_USER = "user";
  public static final String EXTRA_NICKNAME = "nickname";
  public static final String EXTRA_USER_ID = "userId";

  public static void startWithFriend(Activity activity, SearchFriend searchFriend) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXTRA_USER, searchFriend);
    launchActivity(activity, bundle, UserDetailActivity.class);
  }

  public static void startWithId(Activity activity, String userId, String nickname) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXTRA_NICKNAME, nickname);
    bundle.putSerializable(EXTRA_USER_ID, userId);
    launchActivity(activity, bundle, UserDetailActivity.class);
  }

  /**
   * Puts the same extras as startWithId, for callers that hold only a Context.
   */
  public static void startWithIdFromContext(Context context, String userId, String nickname) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXTRA_NICKNAME, nickname);
    bundle.putSerializable(EXTRA_USER_ID, userId);
    launchActivity(context, bundle, UserDetailActivity.class);
  }

  @Override
  protected Fragment showForceLogoutDialog() {
    // Can be null when the activity starts without extras; the fragment then receives null
    // arguments.
    Bundle argument = getIntent().getExtras();
    UserDetailFragment detailFragment = new UserDetailFragment();
    detailFragment.setArguments(argument);
    return detailFragment;
  }

}
