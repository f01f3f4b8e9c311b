/*
 * Shows the app's version on an about screen. onCreateView inflates the layout and keeps the
 * version label, and onActivityCreated then fills it with the string stored under the "VERSION"
 * meta-data key of the application's own package entry.
 */
package com.brivavik.cloudoor.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

public class AboutUsFragment extends BaseFragment {
    private TextView versionText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        versionText = (TextView) view.findViewById(R.id.version_tv);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so versionText is already bound when the text is set.
        versionText.setText(getAppVersion());
    }

    /**
     * Looks up the application info of the app's own package name with GET_META_DATA so that
     * metaData is filled in. If NameNotFoundException is thrown, the trace is printed and the
     * empty string is returned, which leaves the label blank.
     */
    private String getAppVersion() {
        String version = "";
        try {
            version =
                CloudoorApp
                    .getInstance()
                    .getPackageManager()
                    .getApplicationInfo(CloudoorApp.getInstance().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getString("VERSION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
