package com.brivavik.cloudoor.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;

/**
 * An activity with no toolbar whose content is one fragment, the one showForceLogoutDialog()
 * makes.
 */
public abstract class PlainContainerActivity extends BaseActivity {

    /**
     * Makes the fragment this activity hosts.
     */
    protected abstract Fragment showForceLogoutDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_container_id, showForceLogoutDialog())
                    .commit();
        }
    }
}
