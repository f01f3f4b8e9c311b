package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.chat.ChatIntentKeys;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.fragment.HomeFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledInterface;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.qrcode.BaseBean;
import com.brivavik.cloudoor.qrcode.UserQrCode;
import com.brivavik.cloudoor.qrcode.ZoneBean;
import com.brivavik.cloudoor.util.NotificationHelper;

/**
 * The main screen, hosting HomeFragment. It is the start of a new task, so the screens that led
 * here are gone. It also takes the chat helper's sign-out intents (extras "conflict" and
 * "account_removed"), the in-door-region notification, and the result of the drawer's QR scan.
 */
public class HomeActivity extends PlainContainerActivity implements BackHandledInterface {

    private HomeFragment homeFragment;
    private BackHandledFragment selectedFragment;
    private Intent pendingIntent;
    private int authRequestId;
    private ProgressDialog progressDialog;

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
        CloudoorApi.getInstance().addListener(apiListener);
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
            handleScanResult(result);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The scanned text is Base64 of JSON whose type picks the action: "1" opens a user's profile,
     * "2" asks for authorization in a zone.
     */
    private void handleScanResult(IntentResult result) {
        String contents = result.getContents();
        if (!TextUtils.isEmpty(contents)) {
            Gson gson = new Gson();
            try {
                String text = new String(Base64.decode(contents, Base64.DEFAULT));
                BaseBean bean = gson.fromJson(text, BaseBean.class);
                if ("1".equals(bean.getType())) {
                    UserQrCode userQrCode = gson.fromJson(text, UserQrCode.class);
                    UserDetailActivity.startWithId(this, userQrCode.getUserId(), "");
                } else if ("2".equals(bean.getType())) {
                    ZoneBean zoneBean = gson.fromJson(text, ZoneBean.class);
                    authRequestId = CloudoorApi.getInstance().sendTopic(zoneBean.getL1ZoneId());
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.authorizing), true, true);
                }
            } catch (Exception e) {
                showToast(R.string.can_not_recognize);
                e.printStackTrace();
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onPlainText(int requestId, String errMsg) {
            if (authRequestId == requestId) {
                dismissProgress();
                showToast(errMsg);
            }
        }

        @Override
        public void onEvent(int requestId) {
            if (authRequestId == requestId) {
                dismissProgress();
                showToast(R.string.auth_success);
            }
        }
    };

    @Override
    protected void onDestroy() {
        CloudoorApi.getInstance().removeListener(apiListener);
        dismissProgress();
        super.onDestroy();
    }
}
