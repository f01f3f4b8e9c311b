/*
 * Shows the settings screen: four switches backed by flags in a UserConfig, plus rows that open
 * the about, share, logout, update-check and password actions. onCreateView inflates the layout
 * and wires every switch and row to two shared listeners. onActivityCreated then builds the
 * UserConfig and copies its flags onto the switches, so the views must already exist at that
 * point. Toggling a switch writes its flag directly, and tapping a toggle row flips the stored
 * flag and the switch together. If the UserConfig cannot be built, settingsStore stays null and
 * the toggle paths do nothing, while the other rows still work.
 */
package com.brivavik.cloudoor.fragment;

import android.accounts.AccountsException;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AboutUsActivity;
import com.brivavik.cloudoor.activity.ResetPasswordActivity;
import com.brivavik.cloudoor.activity.WelcomeActivity;
import com.brivavik.cloudoor.activity.base.BaseActivity;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.UserConfig;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.ShareHelper;
import com.brivavik.cloudoor.util.UpdateHelper;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 设置界面Fragment
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Switches for the four toggle settings. They are bound in initViews and set from stored flags
     * in initSettings, and their view ids pick the flag index in checkedChangeListener.
     */
    private SwitchCompat pushSwitch;
    private SwitchCompat shakeSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat lockScreenSwitch;

    // 设置项标记: 0 推送消息, 1 开门声音, 2 摇一摇开门, 4 锁屏开门
    private UserConfig settingsStore;

    /**
     * 控制Switch的改变监听
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // settingsStore is null until initSettings succeeds, so a change before then, or after
            // a failed build, is not stored.
            if (settingsStore == null) {
                return;
            }
            // Each switch id maps to one flag index, and the stored value is just isChecked:
            // turning the shake switch on stores true at index 2. Calls to setChecked elsewhere in
            // this class also land here.
            switch (buttonView.getId()) {
                case R.id.push_message_sc:
                    if (isChecked) {
                        settingsStore.setFlag(0, true);
                    } else {
                        settingsStore.setFlag(0, false);
                    }
                    break;
                case R.id.shake_open_door_sc:
                    if (isChecked) {
                        settingsStore.setFlag(2, true);
                    } else {
                        settingsStore.setFlag(2, false);
                    }
                    break;
                case R.id.open_door_sound_sc:
                    if (isChecked) {
                        settingsStore.setFlag(1, true);
                    } else {
                        settingsStore.setFlag(1, false);
                    }
                    break;
                case R.id.lock_screen_open_door_sc:
                    if (isChecked) {
                        settingsStore.setFlag(4, true);
                    } else {
                        settingsStore.setFlag(4, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 控制整个布局的点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean temp;
            // Only the four toggle rows need settingsStore, so this null guard leaves the
            // navigation rows working without it.
            if (settingsStore == null && (v.getId() == R.id.push_message_layout || v.getId() == R.id.shake_open_door_layout
                    || v.getId() == R.id.open_door_sound_layout || v.getId() == R.id.lock_screen_open_door_layout)) {
                return;
            }
            switch (v.getId()) {
                case R.id.push_message_layout:
                    // Reads the stored flag rather than the switch, flips it and pushes the result
                    // to both. setChecked also fires checkedChangeListener, which writes the same
                    // flipped value, so a stored false becomes true in both places.
                    temp = settingsStore.getFlag(0);
                    pushSwitch.setChecked(!temp);
                    settingsStore.setFlag(0, !temp);
                    break;
                case R.id.shake_open_door_layout:
                    temp = settingsStore.getFlag(2);
                    shakeSwitch.setChecked(!temp);
                    settingsStore.setFlag(2, !temp);
                    break;
                case R.id.open_door_sound_layout:
                    temp = settingsStore.getFlag(1);
                    soundSwitch.setChecked(!temp);
                    settingsStore.setFlag(1, !temp);
                    break;
                case R.id.lock_screen_open_door_layout:
                    temp = settingsStore.getFlag(4);
                    lockScreenSwitch.setChecked(!temp);
                    settingsStore.setFlag(4, !temp);
                    break;
                case R.id.about_us_layout:
                    AboutUsActivity.launch(getActivity());
                    break;
                case R.id.share_layout:
                    // The array dialog reports the index of the tapped entry to
                    // shareDialogListener.
                    Dialog shareDialog = DialogUtils.showArrayDialog(getActivity(), getString(R.string.share),
                            R.array.choose_share_array, getString(R.string.cancel), shareDialogListener);
                    shareDialog.show();
                    break;
                case R.id.login_out_layout:
                    Dialog logoutDialog = DialogUtils.showTwoButtonDialog(getActivity(), getString(R.string.logout_account),
                            getString(R.string.confirm_login_out), getString(R.string.logout), getString(R.string.continue_use), logoutDialogListener);
                    logoutDialog.show();
                    // Lets a touch outside the dialog close it without logging out.
                    logoutDialog.setCanceledOnTouchOutside(true);
                    break;
                case R.id.check_update_layout:
                    // create is called before checkUpdate, which takes no arguments of its own and
                    // relies on that prior call.
                    UpdateHelper.create(getActivity(), 2);
                    UpdateHelper.checkUpdate();
                    break;
                case R.id.set_password_layout:
                    ResetPasswordActivity.start(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击分享按钮后弹出的对话框的点击监听
     */
    private DialogInterface.OnClickListener shareDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The share link comes from the online config key share_link. A missing or empty value
            // falls back to the built-in link.
            String shareUrl = OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "share_link");
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = "http://www.sharelink.example/d";
            }
            // Indexes 0 and 1 are the first two entries of choose_share_array, and any other index
            // only closes the dialog. The cast requires the host activity to be a BaseActivity.
            switch (i) {
                case 0:
                    ShareHelper.getInstance((BaseActivity) getActivity()).shareResourceImage(SHARE_MEDIA.WEIXIN, getString(R.string.shareContent), getString(R.string.shareTitle), R.drawable.logo_icon_share_144x144, shareUrl);
                    break;
                case 1:
                    ShareHelper.getInstance((BaseActivity) getActivity()).shareResourceImage(SHARE_MEDIA.WEIXIN_CIRCLE, getString(R.string.shareContent), getString(R.string.shareTitle), R.drawable.logo_icon_share_144x144, shareUrl);
                    break;
                default:
                    break;
            }
            dialogInterface.dismiss();
        }
    };

    /**
     * 点击退出登录按钮后弹出的对话框的点击监听
     */
    private DialogInterface.OnClickListener logoutDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                // -1 is DialogInterface.BUTTON_POSITIVE, the logout button. Every other button
                // only dismisses the dialog.
                case -1:
                    logout();
                    break;
                default:
                    break;
            }
            dialogInterface.dismiss();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the switches that initSettings sets already exist.
        initSettings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        pushSwitch = ((SwitchCompat) rootView.findViewById(R.id.push_message_sc));
        shakeSwitch = ((SwitchCompat) rootView.findViewById(R.id.shake_open_door_sc));
        soundSwitch = ((SwitchCompat) rootView.findViewById(R.id.open_door_sound_sc));
        lockScreenSwitch = ((SwitchCompat) rootView.findViewById(R.id.lock_screen_open_door_sc));
        RelativeLayout lockScreenOpenLayout = (RelativeLayout) rootView.findViewById(R.id.lock_screen_open_door_layout);
        RelativeLayout shakeOpenLayout = (RelativeLayout) rootView.findViewById(R.id.shake_open_door_layout);
        RelativeLayout soundOpenLayout = (RelativeLayout) rootView.findViewById(R.id.open_door_sound_layout);
        RelativeLayout pushMessageLayout = (RelativeLayout) rootView.findViewById(R.id.push_message_layout);
        RelativeLayout aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.about_us_layout);
        RelativeLayout shareLayout = (RelativeLayout) rootView.findViewById(R.id.share_layout);
        RelativeLayout logoutLayout = (RelativeLayout) rootView.findViewById(R.id.login_out_layout);
        RelativeLayout checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_layout);
        RelativeLayout setPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.set_password_layout);

        // The four switches share one listener and the nine rows share another, and both listeners
        // branch on the view id.
        pushSwitch.setOnCheckedChangeListener(checkedChangeListener);
        shakeSwitch.setOnCheckedChangeListener(checkedChangeListener);
        soundSwitch.setOnCheckedChangeListener(checkedChangeListener);
        lockScreenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        pushMessageLayout.setOnClickListener(clickListener);
        shakeOpenLayout.setOnClickListener(clickListener);
        soundOpenLayout.setOnClickListener(clickListener);
        lockScreenOpenLayout.setOnClickListener(clickListener);
        aboutUsLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);
        checkUpdateLayout.setOnClickListener(clickListener);
        setPasswordLayout.setOnClickListener(clickListener);
    }

    private void initSettings() {
        try {
            // A failed build leaves settingsStore null and returns early, so the switches keep
            // their layout defaults.
            settingsStore = new UserConfig(getActivity());
        } catch (AccountsException e) {
            e.printStackTrace();
            return;
        }
        // settingsStore is assigned before these calls, so the change listener fired by each
        // setChecked writes back the value that was just read.
        lockScreenSwitch.setChecked(settingsStore.getFlag(4));
        shakeSwitch.setChecked(settingsStore.getFlag(2));
        soundSwitch.setChecked(settingsStore.getFlag(1));
        pushSwitch.setChecked(settingsStore.getFlag(0));
    }

    private void logout() {
        // The logout request is sent before the local restart begins, and restartApp does not wait
        // for its reply.
        CloudoorApi.getInstance().sendUserLogout();
        restartApp();
    }

    private void restartApp() {
        // The Handler is bound to the calling thread's looper. After 250 ms the app-level logout
        // runs, then the welcome screen starts with clear-task and new-task flags so the existing
        // back stack is dropped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CloudoorApp.getInstance().logout();
                WelcomeActivity.startWithIcons(getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }, 250);
    }
}
