/*
 * One page of the Bluetooth guide: it reads a drawable id from the "resId" argument in onCreate
 * and uses it as the background of the page's ImageView.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

public class WizardPageFragment extends BaseFragment {
    private int resId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments holding an int under "resId", as OpenBtDialogFragment's pager adapter
        // supplies. Bundle.getInt returns 0 when the key is absent.
        resId = getArguments().getInt("resId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_bt_wizard, container, false);
        ImageView wizardIv = (ImageView) view.findViewById(R.id.bt_wizard_iv);
        wizardIv.setBackgroundResource(resId);
        return view;
    }
}
