package com.brivavik.cloudoor.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;

/**
 * A toolbar activity whose content is one fragment, the one showForceLogoutDialog() makes.
 */
public abstract class ToolbarContainerActivity extends ToolbarActivity {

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
