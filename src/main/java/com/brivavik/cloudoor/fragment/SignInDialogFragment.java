/*
 * Dialog that shows the current server time and lets the user send a sign-in or sign-out for one
 * door. newInstance stores the door id in the arguments, and onCreate reads it back, so the dialog
 * must be built through newInstance. onCreate registers an API listener and a connectivity
 * receiver, and onDestroy removes both. The server-time request is sent from bindViews when the
 * helper reports no connection, or from the receiver the first time an active network is seen.
 * Sign responses that match the last sign request close the dialog, and failures show a toast.
 */
package com.brivavik.cloudoor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.core.connection.ConnectionHelper;
import com.brivavik.cloudoor.network.bean.SignBean;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignInDialogFragment extends android.support.v4.app.DialogFragment {

    private String doorId;
    /**
     * Id of the last server-time request, matched in onServerTime.
     */
    private int goWorkRequestId;
    /**
     * Id of the last sign request of either type, matched by all four sign callbacks.
     */
    private int offWorkRequestId;
    private RelativeLayout loadingLayout;
    private TextView signInTimeTv;
    private ConnectionHelper connectionHelper;
    private boolean signedIn; //是否已请求过签到状态(网络恢复时只请求一次)

    public static SignInDialogFragment newInstance(String doorId) {

        Bundle args = new Bundle();
        args.putString("doorIdToOpen", doorId);

        SignInDialogFragment fragment = new SignInDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(networkCallback);

        // getArguments() is non-null only when arguments were set, as newInstance does; the key is
        // the one newInstance writes.
        doorId = getArguments().getString("doorIdToOpen");
        signedIn = false;

        connectionHelper = new ConnectionHelper(getActivity(), null);
        // Registered on the activity, so onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so the call is
        // made here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_sign_in_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
        getActivity().unregisterReceiver(networkReceiver);
    }

    private void bindViews(View view) {
        RelativeLayout dialogContainer = (RelativeLayout) view.findViewById(R.id.cancel_dialog_layout);
        dialogContainer.setOnClickListener(clickListener);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        signInTimeTv = (TextView) view.findViewById(R.id.sign_in_time_tv);
        // The loading layout shows and the time text hides until onServerTime swaps them.
        loadingLayout.setVisibility(View.VISIBLE);
        signInTimeTv.setVisibility(View.GONE);

        TextView goWorkBtn = (TextView) view.findViewById(R.id.gowork_time_tv);
        goWorkBtn.setBackgroundResource(R.drawable.selector_gowork_bg);
        goWorkBtn.setTextColor(getResources().getColorStateList(R.color.txt_sign_button_selector));
        goWorkBtn.setOnClickListener(clickListener);

        TextView offWorkBtn = (TextView) view.findViewById(R.id.offwork_time_tv);
        offWorkBtn.setBackgroundResource(R.drawable.selector_offwork_bg);
        offWorkBtn.setTextColor(getResources().getColorStateList(R.color.txt_sign_button_selector));
        offWorkBtn.setOnClickListener(clickListener);

        // Sends the server-time request only when the helper reports no connection; otherwise only
        // networkReceiver sends it.
        if (connectionHelper != null && !connectionHelper.isConnected())
            loadSignStatus();
    }

    public void loadSignStatus() {
        goWorkRequestId = CloudoorApi.getInstance().sendServerTime();
    }

    public void sign(String doorId, String type) {
        offWorkRequestId = CloudoorApi.getInstance().sendSign(doorId, type);
    }

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onServerTime(int requestId, long time) {
            // A match marks the status as loaded, so a later connectivity change does not request
            // it again.
            if (goWorkRequestId == requestId) {
                loadingLayout.setVisibility(View.GONE);
                signInTimeTv.setVisibility(View.VISIBLE);
                signedIn = true;
                // Formats in the device's default time zone and locale, so a local time of 09:05
                // becomes "09:05" between the sign_info1 and sign_info2 texts.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String timeText = simpleDateFormat.format(new Date(time));
                signInTimeTv.setText(getString(R.string.sign_info1) + timeText + getString(R.string.sign_info2));
            }
        }

        @Override
        public void onOfficeSignedIn(int requestId, SignBean signBean) {
            if (offWorkRequestId == requestId)
                SignInDialogFragment.this.dismiss();
        }

        @Override
        public void onOfficeSignedOut(int requestId) {
            if (offWorkRequestId == requestId)
                SignInDialogFragment.this.dismiss();
        }

        @Override
        public void onOfficeSignInFailed(int requestId, String linkText) {
            if (offWorkRequestId == requestId) {
                Toast.makeText(getActivity(), linkText, Toast.LENGTH_SHORT).show();
                // The failure text is compared with the have_already_daka string. An exact match
                // also closes the dialog; any other message leaves it open.
                if (linkText.equals(getString(R.string.have_already_daka)))
                    SignInDialogFragment.this.dismiss();
            }
        }

        @Override
        public void onOfficeSignOutFailed(int requestId, String imageText) {
            if (offWorkRequestId == requestId) {
                Toast.makeText(getActivity(), imageText, Toast.LENGTH_SHORT).show();
                if (imageText.equals(getString(R.string.have_already_daka)))
                    SignInDialogFragment.this.dismiss();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the outer container calls dismiss(); the two buttons send type "1" or "2" for
            // doorId.
            switch (view.getId()) {
                case R.id.cancel_dialog_layout:
                    SignInDialogFragment.this.dismiss();
                    break;
                case R.id.gowork_time_tv:// 签到
                    sign(doorId, "1");
                    break;
                case R.id.offwork_time_tv:// 签出
                    sign(doorId, "2");
                    break;
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // The flag is set before the request, so repeated connectivity broadcasts do
                    // not send another one.
                    if (networkInfo != null && networkInfo.isConnected() && !signedIn) {
                        signedIn = true;
                        loadSignStatus();
                    }
                    break;
            }
        }
    };
}
