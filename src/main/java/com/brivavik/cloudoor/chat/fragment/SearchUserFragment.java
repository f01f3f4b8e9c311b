/*
 * Lets the user find another user by keyword, check whether a picked phone contact is registered,
 * and accept pending friend requests listed from the local relation store. Every request goes
 * through the CloudoorApi singleton and returns an id, which is stored in a field; friendCallback,
 * registered in onCreate and removed in onDestroy, ignores replies whose id does not match the
 * stored one. A search opens a progress dialog and ends in the first user's detail screen or a
 * toast. A picked contact's number is checked for registration, then leads to a
 * verification-message dialog that sends an invite, or to a share dialog when the number is not
 * registered.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.BaseActivity;
import com.brivavik.cloudoor.chat.activity.SearchUserActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.chat.adapter.VerificationListAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.SearchFriend;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.ShareHelper;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找用户
 */
public class SearchUserFragment extends BaseFragment {

    private InputMethodManager inputMethodManager;
    private SearchUserActivity searchActivity;

    private EditText searchInput;
    private TextView searchButton;
    private ListView resultList;

    private VerificationListAdapter contactAdapter;
    /**
     * Id of the latest search. A newer search replaces it, so a late reply to an earlier search is
     * dropped by the id check in friendCallback.
     */
    private int searchRequestId;
    private int verifyRequestId;
    private int addFriendRequestId;
    private int checkRequestId;
    /**
     * Set on accept and read in onInvitationAccepted. A second accept before the first reply
     * overwrites it, and the first reply then updates the wrong row.
     */
    private String selectedUsername;

    private final int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search input and button are
        // never created.
        setHasOptionsMenu(true);
        // The host must be a SearchUserActivity, or this cast throws ClassCastException.
        searchActivity = (SearchUserActivity) getActivity();
        // Registered here and removed in onDestroy, so the listener covers the fragment's whole
        // lifetime, not just the lifetime of its view.
        CloudoorApi.getInstance().addListener(friendCallback);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchActivity.getTitleBar().setTitle(R.string.add_friend);
        View view = inflater.inflate(R.layout.fragment_search_user_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added earlier by the activity or other fragments, so only the search menu
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // searchInput and searchButton exist only after the menu is built; onOptionsItemSelected
        // and searchClickListener both rely on this.
        searchButton = (TextView) actionView.findViewById(R.id.search_btn);
        searchInput = (EditText) actionView.findViewById(R.id.search_input);
        searchButton.setOnClickListener(searchClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item tap, not only the search action, focuses the input and opens the keyboard.
        searchInput.requestFocus();
        showKeyboard();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(friendCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            ContactEntry entry;
            switch (requestCode) {
                // Matches request code 0 passed in pickContact.
                case 0:
                    entry = readContact(data.getData());
                    String phone = entry.getPhone();
                    // When the contact has no number, readContact returns a null phone and nothing
                    // is sent or shown.
                    if (!TextUtils.isEmpty(phone)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(phone);
                        // Batch of one number. The reply arrives in onRegisteredAccountList or
                        // onIsUserRegFailed, matched by checkRequestId.
                        checkRequestId = CloudoorApi.getInstance().sendIsUserReg(list);
                    }
                    break;
            }
        }
    }

    private void initViews(View view) {
        inputMethodManager = (InputMethodManager) searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        resultList = (ListView) view.findViewById(R.id.listView);
        // The adapter is filled once from the DAO; later changes reach it only through
        // updateStatus and addVerification in friendCallback.
        contactAdapter = new VerificationListAdapter(searchActivity, loadContacts(), contactSelectListener);
        resultList.setOnItemClickListener(itemClickListener);
        // The header takes list position 0, which is why itemClickListener treats position 0 as
        // the invite-contacts row.
        View header = LayoutInflater.from(searchActivity).inflate(R.layout.item_view_text_arrow_list, null);
        TextView phoneView = (TextView) header.findViewById(R.id.content_tv);
        phoneView.setText(R.string.invite_contacts);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        resultList.addHeaderView(header);
        resultList.setAdapter(contactAdapter);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String text = searchInput.getText().toString();
            // An empty field does nothing; the text is not trimmed, so input made only of spaces
            // is still sent.
            if (!TextUtils.isEmpty(text)) {
                // This dialog is dismissed only by onSearchFriendList or onSearchUserFailed for the
                // matching searchRequestId.
                showProgressDialogMessageRes(R.string.common_waiting);
                searchUser(text);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the header is handled here; accepting a request on a contact row goes through
            // contactSelectListener from the adapter.
            switch (position) {
                case 0:
                    pickContact();
                    break;
            }
        }
    };

    private VerificationListAdapter.AcceptListener contactSelectListener = new VerificationListAdapter.AcceptListener() {

        @Override
        public void onAccept(String userHxId, String userCgId) {
            // Two ids are used: the first keys the later adapter and DAO update, and the second is
            // the one sent to the server.
            selectedUsername = userHxId;
            addFriendRequestId = CloudoorApi.getInstance().sendAcceptInvitation(userCgId);
        }
    };

    private void searchUser(String key) {
        searchRequestId = CloudoorApi.getInstance().sendSearchUser(key);
    }

    private List<RelationDao.Relation> loadContacts() {
        return RelationDao.getInstance().getRelationsWithExt();
    }

    private ContactEntry readContact(Uri uri) {
        ContentResolver resolver = getActivity().getContentResolver();
        // The picked contact's first row gives the display name and the _ID that the phone query
        // below filters on.
        Cursor contactCursor = resolver.query(uri, null, null, null, null);
        contactCursor.moveToFirst();
        String username = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
        contactCursor.close();
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
        String phoneNum = null;
        if (phones.moveToFirst()) {
            // The last number of the contact is used; mobile numbers are normalized
            while (!phones.isAfterLast()) {
                int phoneColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int phoneTypeColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int phoneType = phones.getInt(phoneTypeColumn);
                phoneNum = phones.getString(phoneColumn);
                switch (phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        // Example: a mobile number "+86 139 1234-5678" becomes "13912345678".
                        // Numbers of other types are kept exactly as stored.
                        phoneNum = phoneNum.replace(" ", "").replace("-", "").replace("+86", "");
                        break;
                }
                phones.moveToNext();
            }
        }
        if (!phones.isClosed()) {
            phones.close();
        }
        // If the contact has no phone rows, phoneNum stays null.
        return new ContactEntry(username, phoneNum);
    }

    private void pickContact() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    private void showVerifyDialog(final String username) {
        // The limit of 20 is passed to the dialog helper, and the prompt is a fixed string.
        DialogUtils.showInputDialogWithLimit(searchActivity, 
                getString(R.string.friend_verify), 
                "对方需要你填写验证消息", 
                getString(R.string.confirm), 
                getString(R.string.cancel), 
                20,
                new DialogUtils.InputCallback() {

            @Override
            public void onTextInput(String input) {
                // username is the account id taken from onRegisteredAccountList. The reply is
                // matched by verifyRequestId in onFriendInviteSent or onFriendInviteFailed.
                verifyRequestId = CloudoorApi.getInstance().sendInvite(null, username, input);
                // This toast shows as soon as the request is sent. onFriendInviteSent shows a
                // second one when the server confirms.
                showToast("发送请求成功");
            }
        }).show();
    }

    private void showInviteDialog() {
        View view = View.inflate(searchActivity, R.layout.view_share_cloudoor, null);
        AlertDialog dialog = DialogUtils.showCustomViewDialog(getActivity(), 
                null, 
                getString(R.string.invite_content), 
                view);
        ImageView weixinIv = (ImageView) view.findViewById(R.id.weixin_iv);
        ImageView qqIv = (ImageView) view.findViewById(R.id.qq_iv);
        // One listener serves both share icons and dismisses the dialog after either one is
        // tapped.
        ShareClickListener listener = new ShareClickListener(dialog);
        weixinIv.setOnClickListener(listener);
        qqIv.setOnClickListener(listener);
        dialog.show();
    }

    private void showKeyboard() {
        View view = searchActivity.getWindow().getDecorView();
        // The input method needs a view that is attached to a window, so nothing happens before
        // the decor view has a window token.
        if (view != null && view.getWindowToken() != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private class ShareClickListener implements View.OnClickListener {

        private AlertDialog dialog;

        public ShareClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }


        @Override
        public void onClick(View view) {
            // The share link comes from the online config parameter "share_link". A built-in
            // default is used when that parameter is empty or missing.
            String shareLink = OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "share_link");
            if (TextUtils.isEmpty(shareLink)) {
                shareLink = "http://www.share-link.example/d";
            }
            // A click on any other view only dismisses the dialog.
            switch (view.getId()) {
                case R.id.weixin_iv:
                    // The host must be a BaseActivity for ShareHelper.
                    ShareHelper.getInstance((BaseActivity) getActivity()).shareResourceImage(SHARE_MEDIA.WEIXIN,
                            getString(R.string.shareContent), getString(R.string.shareTitle), R.drawable.logo_icon_share_144x144, shareLink);
                    break;
                case R.id.qq_iv:
                    ShareHelper.getInstance((BaseActivity) getActivity()).shareResourceImage(SHARE_MEDIA.QQ,
                            getString(R.string.shareContent), getString(R.string.shareTitle), R.drawable.logo_icon_share_144x144, shareLink);
                    break;
            }
            dialog.dismiss();
        }
    }

    private ResponseListener friendCallback = new ResponseListener() {

        @Override
        public void onSearchFriendList(int requestId, List<SearchFriend> friends) {
            if (searchRequestId == requestId) {
                dismissProgressDialog();
                if (friends != null && friends.size() > 0) {
                    // Only the first result is opened, even when the search returns several.
                    UserDetailActivity.startWithFriend(searchActivity, friends.get(0));
                } else {
                    showToastRes(R.string.not_found_user);
                }
            }
        }

        @Override
        public void onSearchUserFailed(int requestId, String text) {
            if (searchRequestId == requestId) {
                dismissProgressDialog();
                showToast(text);
            }
        }

        @Override
        public void onRegisteredAccountList(int requestId, List<String> users) {
            if (checkRequestId == requestId) {
                if (users != null && users.size() > 0) {
                    // Only the first registered account is used; the request in onActivityResult
                    // carries a single number.
                    String userId = users.get(0);
                    showVerifyDialog(userId);
                } else {
                    // A null or empty list means the number is not registered, so the user is
                    // offered the share invite instead.
                    showInviteDialog();
                }
            }
        }

        @Override
        public void onIsUserRegFailed(int requestId, String text) {
            if (checkRequestId == requestId) {
                showToast(text);
            }
        }

        @Override
        public void onFriendInviteSent(int requestId) {
            if (verifyRequestId == requestId) {
                showToast("已发送好友请求");
            }
        }

        @Override
        public void onFriendInviteFailed(int requestId, String text) {
            if (verifyRequestId == requestId) {
                showToast(text);
            }
        }

        @Override
        public void onInvitationAccepted(int requestId) {
            if (addFriendRequestId == requestId) {
                // Status 1 is written to both the adapter row and the DAO so the list and the
                // stored relation agree.
                contactAdapter.updateStatus(selectedUsername, 1, null);
                RelationDao.getInstance().updateRelation(selectedUsername, 1, null);
            }
        }

        @Override
        public void onAcceptInvitationFailed(int requestId, String text) {
            if (addFriendRequestId == requestId) {
                showToast(text);
            }
        }

        @Override
        public void onLoopBack(int requestId, LoopBack back) {
            // No request id is checked here. Any loopback of type 3 carrying data is cast to a
            // Relation and added to the list; other types are ignored.
            switch (back.mType) {
                case 3:
                    if (back.mData != null) {
                        RelationDao.Relation relation = (RelationDao.Relation) back.mData;
                        contactAdapter.addVerification(relation);
                    }
                    break;
            }
        }
    };

    /**
     * Holds the name and phone read by readContact; only the phone is used by onActivityResult.
     */
    private class ContactEntry {

        private String name;
        private String phone;

        private ContactEntry(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        private String getName() {
            return name;
        }

        private void setName(String name) {
            this.name = name;
        }

        private String getPhone() {
            return phone;
        }

        private void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
