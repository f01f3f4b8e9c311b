/*
 * Hosts RecentChatListFragment and passes barcode scan results on to it. A result arrives either
 * from a scanner activity, through onActivityResult, or as an extra on this screen's launch
 * intent, which onResumeFragments replays through that same path.
 */
package com.brivavik.cloudoor.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.chat.fragment.RecentChatListFragment;

public class RecentChatListActivity extends ToolbarContainerActivity {
  /**
   * Kept from showForceLogoutDialog so scan results can reach the fragment; it has to exist before
   * a result arrives.
   */
  private RecentChatListFragment chatListFragment;

  public static void start(Activity activity) {
    launchActivity(activity, RecentChatListActivity.class);
  }
  @Override
  protected Fragment showForceLogoutDialog() {
    chatListFragment = new RecentChatListFragment();
    return chatListFragment;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    // parseActivityResult returns null for request codes other than the scanner's, so those
    // results go to the superclass.
    if (result != null) {
      chatListFragment.handleScanResult(result);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();
    // A code scanned from the home screen's drawer comes in this screen's intent.
    if (getIntent().hasExtra(Intents.Scan.RESULT)) {
      onActivityResult(IntentIntegrator.REQUEST_CODE, RESULT_OK, getIntent());
      // Removing the extra makes the replay run once, not on every resume.
      getIntent().removeExtra(Intents.Scan.RESULT);
    }
  }
}
