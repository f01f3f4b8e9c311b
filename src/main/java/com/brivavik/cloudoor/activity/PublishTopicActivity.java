/*
 * Opens the topic publishing form: start launches with no extras, onCreate sets the publish-topic
 * title, and showForceLogoutDialog returns a new PublishTopicFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PublishTopicFragment;

public class PublishTopicActivity extends ToolbarContainerActivity {

    public static void start(Activity activity){
        launchActivity(activity, PublishTopicActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new PublishTopicFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.publish_topic);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware menu key here, so it never reaches super.onKeyDown;
        // every other key is passed on unchanged.
        if(keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
