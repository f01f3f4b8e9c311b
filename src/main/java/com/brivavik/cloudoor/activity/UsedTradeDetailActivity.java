/*
 * Shows one second-hand trade item, reached either with a full UsedTrade object or with only a
 * social id. The two start methods store different keys, and showForceLogoutDialog passes the
 * whole extras bundle to UsedTradeDetailFragment, which receives whichever of usedTradeKey or
 * socialIdKey the caller set.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.UsedTradeDetailFragment;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;

public class UsedTradeDetailActivity extends ToolbarContainerActivity {

    public static final String usedTradeKey = "extra_used_trade";
    public static final String socialIdKey = "extra_social_id";

    public static void start(Activity startingActivity, UsedTrade usedTrade) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(usedTradeKey, usedTrade);
        launchActivity(startingActivity, bundle, UsedTradeDetailActivity.class);
    }

    /**
     * Only the id is sent, so a bundle from here has no usedTradeKey entry.
     */
    public static void startWithSocialId(Activity startingActivity, String socialId) {
        Bundle bundle = new Bundle();
        bundle.putString(socialIdKey, socialId);
        launchActivity(startingActivity, bundle, UsedTradeDetailActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.goods_detail);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        UsedTradeDetailFragment usedTradeDetailFragment = new UsedTradeDetailFragment();
        usedTradeDetailFragment.setArguments(getIntent().getExtras());
        return usedTradeDetailFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the hardware menu key; all other keys follow the superclass
        // handling.
        if(keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
