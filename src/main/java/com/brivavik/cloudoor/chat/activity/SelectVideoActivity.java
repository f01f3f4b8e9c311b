/*
 * Hosts SelectVideoFragment in the toolbar container; this class has no start helper of its own.
 */
package com.brivavik.cloudoor.chat.activity;

import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.SelectVideoFragment;

public class SelectVideoActivity extends ToolbarContainerActivity {
  @Override
  protected Fragment showForceLogoutDialog() {
    return new SelectVideoFragment();
  }
}
