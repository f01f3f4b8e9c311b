/*
 * Dialog with a looping three-page picture guide about Bluetooth, plus confirm and cancel buttons.
 * Each page is a WizardPageFragment that receives its drawable id in its arguments. A page-change
 * listener keeps the PagerIndicator in step with the pager. Confirm switches the Bluetooth adapter
 * on when BluetoothScanner reports BLE support, and both buttons then close the dialog.
 */
package com.brivavik.cloudoor.fragment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.core.bluetooth.scanner.BluetoothScanner;
import com.brivavik.cloudoor.widget.LoopViewPager;
import com.brivavik.cloudoor.widget.PagerIndicator;

public class OpenBtDialogFragment extends android.support.v4.app.DialogFragment {

    private PagerIndicator indicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must be called before the dialog window gets its content, so it
        // comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_open_bt_dialog, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View root) {
        Button confirmButton = (Button) root.findViewById(R.id.confirm_open_bt_b);
        Button cancelButton = (Button) root.findViewById(R.id.cancel_open_bt_b);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Declared final so the anonymous pager adapter below can read it. Its length sets both
        // the page count and the indicator count.
        final int resIds[] = new int[]{
                R.drawable.open_bt_bg_wizard1_592x752,
                R.drawable.open_bt_bg_wizard2_592x752,
                R.drawable.open_bt_bg_wizard3_592x752
        };
        LoopViewPager viewPager = (LoopViewPager) root.findViewById(R.id.open_bt_vp);
        indicator = (PagerIndicator) root.findViewById(R.id.open_bt_pager_indicator);
        indicator.setCount(resIds.length);
        // The adapter's pages are added through getChildFragmentManager, so they belong to this
        // dialog rather than to the activity.
        viewPager.setAdapter(new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                WizardPageFragment fragment = new WizardPageFragment();
                Bundle args = new Bundle();
                // The pager's position is passed through LoopViewPager.toRealPosition with a count
                // of 3 before it is used to index resIds.
                position = LoopViewPager.toRealPosition(position, getCount());
                args.putInt("resId", resIds[position]);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return resIds.length;
            }
        });
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // The indicator starts on the first dot, to match the pager's initial page.
        indicator.setCurrentItem(0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @TargetApi(18)
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_open_bt_b:
                    // When BLE is not supported, the adapter is left alone and the dialog simply
                    // closes.
                    if (BluetoothScanner.isBleSupported(getContext())) {
                        BluetoothManager bluetoothManager = (BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                        // enable() only asks the system to switch Bluetooth on and returns without
                        // waiting for it.
                        bluetoothAdapter.enable();
                    }
                    // falls through to dismiss the dialog
                case R.id.cancel_open_bt_b:
                    OpenBtDialogFragment.this.dismiss();
                    break;
            }
        }
    };

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Forwards each selected page position straight to the indicator.
            indicator.setCurrentItem(position);
        }
    }
}
