/*
 * Opens the shopping cart: start launches this activity with no extras, onCreate sets the shopping
 * cart title after super.onCreate, and showForceLogoutDialog returns a new ShoppingCartFragment
 * carrying no arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.ShoppingCartFragment;

public class ShoppingCartActivity extends ToolbarContainerActivity {

    public static void start(Activity fromActivity) {
        launchActivity(fromActivity, ShoppingCartActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.shopping_cart);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new ShoppingCartFragment();
    }

}
