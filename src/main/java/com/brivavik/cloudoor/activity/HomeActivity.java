package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.chat.ChatIntentKeys;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.fragment.HomeFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledInterface;
import com.brivavik.cloudoor.util.NotificationHelper;

/**
 * The main screen, hosting HomeFragment. It is the start of a new task, so the screens that led
 * here are gone. It also takes the chat helper's sign-out intents (extras "conflict" and
 * "account_removed"), the in-door-region notification, and hands the drawer's QR scan on to the
 * recent chat list.
 */
public class HomeActivity extends PlainContainerActivity implements BackHandledInterface {

    private HomeFragment homeFragment;
    private BackHandledFragment selectedFragment;
    private Intent pendingIntent;

    public static void start(Activity activity) {
        launchActivity(activity, null, HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (homeFragment == null) {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.activity_container_id);
        }
        pendingIntent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingIntent = intent;
    }

    /**
     * Intents are handled once the fragment is resumed, so its pages exist.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingIntent != null) {
            Intent intent = pendingIntent;
            pendingIntent = null;
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("conflict", false)) {
            signOut(R.string.account_conflict);
        } else if (intent.getBooleanExtra(ChatIntentKeys.ACCOUNT_REMOVED, false)) {
            signOut(R.string.account_removed);
        } else if (NotificationHelper.ACTION_IN_DOOR_REGION.equals(intent.getAction())) {
            homeFragment.selectPage(HomeFragment.TAB_KEY, 0);
        }
    }

    /**
     * Runs after the screen's first layout: the home pages, which read the account when they are
     * made, must exist before the account goes.
     */
    private void signOut(final int reasonRes) {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                showToast(reasonRes);
                CloudoorApp.getInstance().logout();
                WelcomeActivity.startWithIcons(HomeActivity.this, Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
            }
        });
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // The recent chat list decodes and dispatches a scanned code, as for its own scan.
            if (result.getContents() != null) {
                startActivity(new Intent(data).setClass(this, RecentChatListActivity.class));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
