/*
 * A debug screen whose chat button logs in with a fixed test account and then opens the
 * recent-chat list. The login response arrives through loginListener, which saves it with
 * AccountDao and passes the returned IM credentials to loginIm, which then signs in to the Easemob
 * chat SDK. The listener is registered with the CloudoorApi singleton in onCreate and removed in
 * onDestroy, so responses are handled for the fragment's whole lifetime, not just while its view
 * exists. Other buttons open the friend list or the system contact picker.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.FriendListActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.bean.meta.HXAccount;

public class TestFragment extends BaseFragment {
    /**
     * Account sent by loginTestAccount. Being public and static, it is shared by every instance
     * and can be reassigned from outside.
     */
    public static String testAccount = "15500000001";
    /**
     * Cached in onCreate and used by the friend button's click handler.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the removeListener call in onDestroy, or the singleton keeps a
        // reference to this fragment after it is gone.
        CloudoorApi.getInstance().addListener(loginListener);
        activity = getActivity();
        // Without this flag, Android never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neo_test, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(loginListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_test, menu);
    }

    private void bindViews(View view) {
        Button chatBtn = (Button) view.findViewById(R.id.chat_btn);
        Button friendBtn = (Button) view.findViewById(R.id.friend_btn);
        Button verifyBtn = (Button) view.findViewById(R.id.verifica_btn);
        Button contactBtn = (Button) view.findViewById(R.id.contact_btn);
        Button webviewBtn = (Button) view.findViewById(R.id.webview_btn);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTestAccount();
            }
        });
        friendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendListActivity.launch(activity);
            }
        });
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        webviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the Contacts content URI opens the system contact picker. Its
                // result is delivered under request code 1.
                Intent intent = new Intent();
                // 调用android自带的联系人
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * If the SDK is already connected, the chat list opens at once. Otherwise it opens only from
     * onSuccess, so a failed login leaves the user on this screen.
     */
    private void loginIm(final String account, final String password) {
        if (!EMChatManager.getInstance().isConnected()) {
            EMChatManager.getInstance().login(account, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    RecentChatListActivity.start(getActivity());
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        } else {
            RecentChatListActivity.start(getActivity());
        }
    }

    /**
     * Returns at once. The outcome arrives later in loginListener.onLogin or onLoginFailed.
     */
    private void loginTestAccount() {
        CloudoorApi.getInstance().sendLogin(testAccount, "YOUR_TEST_PASSWORD");

    }

    private ResponseListener loginListener = new ResponseListener() {

        @Override
        public void onLogin(int requestId, LoginBean bean) {
            // IM credentials come nested in the server login response, separate from the app
            // account.
            HXAccount account = bean.getIm().getAccount();
            // The app login is saved before the IM login starts, so it persists even if the IM
            // login fails.
            AccountDao.getInstance().saveLogin(bean);
            loginIm(account.getUserId(), account.getPassword());

            // Runs as soon as loginIm has started the asynchronous login, without waiting for its
            // callback.
            EMChat.getInstance().setAppInited();
        }
        @Override
        public void onLoginFailed(int requestId, String text) {
            // The toast shows the server's failure text as is.
            showToast(text);
        }

    };


}
