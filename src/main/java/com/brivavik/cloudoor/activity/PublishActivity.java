/*
 * Lists what the user has published: start launches with no extras, onCreate sets the my-publish
 * title after super.onCreate, and showForceLogoutDialog returns a new PublishListFragment without
 * arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PublishListFragment;

public class PublishActivity extends ToolbarContainerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the activity, so every launch shows the same heading.
        getActionBarCompat().setTitle(R.string.my_publish);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new PublishListFragment();
    }

    public static void start(Activity startingActivity){
        launchActivity(startingActivity, PublishActivity.class);
    }

}
