/*
 * Fetches a user profile through CloudoorApi and prints its fields as lines of text. The request
 * goes out in onCreate, before the view exists, and shows a waiting dialog. userInfoListener,
 * added just before the request and removed in onDestroy, handles only the response with the
 * stored id: it closes the dialog, then fills the text view or shows the error as a toast.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.UserBasicInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

public class UserInfoFragment extends BaseFragment{

    private int requestId;
    private TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before loadUserInfo sends the request, so the listener is in place when the
        // response comes back.
        CloudoorApi.getInstance().addListener(userInfoListener);

        loadUserInfo();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(userInfoListener);
    }

    private void initViews(View view){
        contentView = (TextView)view.findViewById(R.id.content_tv);
    }

    private void loadUserInfo(){
        // The id is stored first, so the listener can match the response to this request.
        requestId = CloudoorApi.getInstance().sendGetProfile();
        showProgressDialogMessage("waiting");
    }

    private ResponseListener userInfoListener = new ResponseListener() {

        @Override
        public void onUserInfo(int requestId, UserBasicInfo userInfo) {
            if (UserInfoFragment.this.requestId == requestId){
                dismissProgressDialog();

                StringBuilder builder = new StringBuilder();
                // Six fields, one per line, with the "User Info : " prefix only on the first;
                // StringBuilder writes a null field as "null".
                builder.append("User Info : ").append(userInfo.getMobile()).append("\n");
                builder.append(userInfo.getUserName()).append("\n");
                builder.append(userInfo.getIdCardNo()).append("\n");
                builder.append(userInfo.getPortraitUrl()).append("\n");
                builder.append(userInfo.getRole()).append("\n");
                builder.append(userInfo.getNickname()).append("\n");

                contentView.setText(builder.toString());

                // Logs the portrait URL at error level under the tag "Portrait".
                Log.e("Portrait", userInfo.getPortraitUrl());
            }
        }

        @Override
        public void onGetProfileFailed(int requestId, String text) {
            // A failure for this request closes the dialog and shows the server's text instead of
            // filling the view.
            if (UserInfoFragment.this.requestId == requestId){
                dismissProgressDialog();

                showToast(text);
            }
        }
    };

}
