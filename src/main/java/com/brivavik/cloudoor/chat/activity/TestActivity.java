/*
 * Hosts TestFragment in the toolbar container; start opens it from any Context with a plain
 * explicit Intent and no extras.
 */
package com.brivavik.cloudoor.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.TestFragment;

public class TestActivity extends ToolbarContainerActivity {
  public static void start(Context context){
    context.startActivity(new Intent(context, TestActivity.class));
  }
  @Override
  protected Fragment showForceLogoutDialog() {
    return new TestFragment();
  }
}
