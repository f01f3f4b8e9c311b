package com.brivavik.cloudoor.activity.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;

/**
 * An activity with a toolbar above its content; the toolbar is the support action bar. The
 * layout given to setContentView goes below it.
 */
public class ToolbarActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewGroup contentView;
    private TitleBar titleBar;
    private ProgressDialog progressDialog;

    /**
     * The title of the toolbar, settable by text or by resource.
     */
    public class TitleBar {
        public void setTitle(CharSequence title) {
            getSupportActionBar().setTitle(title);
        }

        public void setTitle(@StringRes int titleRes) {
            getSupportActionBar().setTitle(titleRes);
        }

        public void setTitleRes(@StringRes int titleRes) {
            getSupportActionBar().setTitle(titleRes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentView = (ViewGroup) findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleBar = new TitleBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
    }

    @Override
    public void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(this, null, message, true, true);
    }

    public void showProgress(@StringRes int messageRes) {
        showProgress(getString(messageRes));
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}
