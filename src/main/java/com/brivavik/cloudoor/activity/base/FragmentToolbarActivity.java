package com.brivavik.cloudoor.activity.base;

import android.support.v7.widget.Toolbar;

/**
 * A PlainContainerActivity whose fragment brings its own toolbar and hands it over through
 * setupToolbar; the toolbar's up button goes back.
 */
public abstract class FragmentToolbarActivity extends PlainContainerActivity {

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
