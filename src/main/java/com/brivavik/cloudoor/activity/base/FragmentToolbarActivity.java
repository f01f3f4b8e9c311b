package com.brivavik.cloudoor.activity.base;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * A PlainContainerActivity whose fragment brings its own toolbar and hands it over through
 * setupToolbar; the toolbar's up button goes back.
 */
public abstract class FragmentToolbarActivity extends PlainContainerActivity {

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
