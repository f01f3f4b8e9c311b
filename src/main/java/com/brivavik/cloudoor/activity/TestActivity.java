/*
 * Picks one of two fragments by an int type: start stores the type under typeKey, and
 * showForceLogoutDialog maps TYPE_FIRST to UserInfoFragment and TYPE_SECOND to
 * DownloadStatusFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.DownloadStatusFragment;
import com.brivavik.cloudoor.fragment.UserInfoFragment;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

public class TestActivity extends ToolbarContainerActivity {

    private static final String typeKey = "type";
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public static void start(Activity activity, int type){
        final Bundle bundle = new Bundle();
        bundle.putInt(typeKey, type);
        launchActivity(activity, bundle, TestActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        // -1 marks a missing type. It, like any value other than 0 or 1, leaves the fragment null;
        // for example, start(activity, 7) produces null.
        int type = -1;
        if(getIntent().getExtras()!=null){
            type = getIntent().getIntExtra(typeKey, -1);
        }
        BaseFragment fragment = null;
        switch(type){
            case TYPE_FIRST:{
                // Neither fragment receives arguments.
                fragment = new UserInfoFragment();
                break;
            }
            case TYPE_SECOND:{
                fragment = new DownloadStatusFragment();
                break;
            }
            default: break;
        }
        return fragment;
    }
}
