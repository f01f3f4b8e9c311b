/*
 * Shows the splash layout, then routes onward after a short delay. onCreate reads the first-launch
 * flag from AppPreferences, and on first launch creates a launcher shortcut and clears the flag.
 * It also records whether AccountDao has a current account. scheduleNextScreen combines both flags
 * to post a move to WelcomeActivity or HomeActivity, and each move finishes the splash.
 */
package com.brivavik.cloudoor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.NoToolbarActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.prefs.AppPreferences;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends NoToolbarActivity {

    private boolean loggedIn;
    private boolean firstLaunch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobclickAgent.updateOnlineConfig(this);
        // The field keeps the value read before the flag is cleared, so scheduleNextScreen still
        // sees this as the first launch.
        firstLaunch = AppPreferences.getPreferences();
        if (firstLaunch) {
            createShortcut();
            AppPreferences.setFirstLaunch(false);
        }
        loggedIn = AccountDao.getInstance().getCurrentAccount() != null;
        scheduleNextScreen();
    }

    private void scheduleNextScreen() {
        // Created in onCreate on the main thread, so the posted runnables run there.
        Handler handler = new Handler();
        // First launch takes priority over login state. A fresh install goes to welcome after 1000
        // ms, a later launch with an account goes home after 500 ms, and a later launch without
        // one goes to welcome after 1000 ms.
        if (firstLaunch) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartToWelcome();
                }
            }, 500 + 500);
        } else {
            if (loggedIn) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToHome();
                    }
                }, 500);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartToWelcome();
                    }
                }, 500 + 500);
            }
        }
    }

    private void restartToWelcome() {
        WelcomeActivity.start(this);
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    private void goToHome() {
        HomeActivity.start(this);
        finish();
    }

    private void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.brivavik_icon_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 快捷方式的动作
        ComponentName comp = new ComponentName(this.getPackageName(), this.getPackageName() + "." + this.getLocalClassName());
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(shortcut);
    }
}
