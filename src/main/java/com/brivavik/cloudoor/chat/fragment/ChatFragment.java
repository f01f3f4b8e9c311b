/*
 * Runs a chat screen on the EaseMob SDK, for one-to-one chats and for group chats. It shows a
 * conversation's messages in a RecyclerView. Text, emoji, recorded voice, album images, map
 * locations, videos, friend cards and lend-key data each become an EMMessage that is added to that
 * conversation. initViews reads the chatType, userId and nickname arguments, and it must run
 * before initConversation builds the adapter for the userId conversation. SDK events reach
 * emEventListener and API callbacks reach networkListener; both lead to list refreshes posted to
 * the UI thread. Picker activities report back through onActivityResult under request codes 0 to
 * 3, which actionClickListener assigns.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.FriendListActivity;
import com.brivavik.cloudoor.activity.LendKeyForCharActivity;
import com.brivavik.cloudoor.chat.CloudoorChatHelper;
import com.brivavik.cloudoor.chat.activity.BaiduMapActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.SelectVideoActivity;
import com.brivavik.cloudoor.chat.adapter.ChatExtraGridAdapter;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.chat.util.VoicePlayListener;
import com.brivavik.cloudoor.chat.core.controller.BaseChatHelper;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.widget.emoji.EmojiEditTextWithIcon;
import com.brivavik.cloudoor.widget.emoji.EmojiPanel;
import com.brivavik.cloudoor.widget.emoji.ExpressionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ChatActivity, because onCreate casts getActivity() to that class; any other
 * host throws ClassCastException there.
 */
public class ChatFragment extends BaseFragment {

    /**
     * Shared by the list, the scroll-to-bottom calls and LoadMoreScrollListener, which reads the
     * first visible position from it.
     */
    private LinearLayoutManager layoutManager;

    private ActionBar actionBar;
    private EmojiEditTextWithIcon messageInput;
    private ExpressionView expressionView;
    private TextView expressionTv;
    private TextView sendTv;
    private TextView moreTv;
    private LinearLayout inputLayout;
    private TextView recordTv;
    private TextView voiceModeTv;
    private TextView keyboardModeTv;
    private TextView recordingHintTv;
    private RelativeLayout recordingContainer;
    private ImageView micIv;
    private ImageView cancelIv;

    private LinearLayout moreLayout;

    private GridView actionGrid;

    private ProgressBar loadMoreProgress;

    private ChatExtraGridAdapter actionAdapter;

    /**
     * Conversation id passed to EMChatManager. It is set as the receipt of each outgoing message
     * and compared with incoming senders, with group targets and with zone ids.
     */
    private String userId;
    private String nickname;
    private EMConversation conversation;
    private VoiceRecorder voiceRecorder;
    /**
     * The five microphone frames that animationHandler chooses from while a voice recording runs.
     */
    private Drawable[] recordAnimFrames;
    private ChatMessageAdapter chatAdapter;
    private InputMethodManager inputMethodManager;

    /**
     * Read from the arguments and defaults to 1. A value of 2 marks outgoing messages as GroupChat
     * and selects the group history loader; values 3 and 4 hide the input area and change the
     * options menu.
     */
    private int chatType;

    /**
     * Filled in onPrepareOptionsMenu from the zone whose id equals userId, then read by
     * dialFinancialPhone. It stays null until a zone has matched.
     */
    private String financialPhone;

    /**
     * Holds the request id that sendComplain returned. Complaint callbacks that carry any other id
     * are ignored.
     */
    private int complainRequestId;

    /**
     * Checked together with hasMoreMessages before an older page is loaded, and set back to false
     * after each load.
     */
    private boolean loadingMore;
    private ChatActivity chatActivity;

    /**
     * Registered on the CloudoorApi singleton from onCreate until onDestroy, so its callbacks can
     * still arrive while the fragment is stopped.
     */
    private ResponseListener networkListener = new ResponseListener() {
        @Override public void onFriendInviteFailed(int requestId, String statusMsg) {
            showToast(statusMsg);
        }

        @Override public void onFriendRemoved(int requestId) {
            showToast("remove success");
        }

        @Override public void onRemoveFriendFailed(int requestId, String statusMsg) {
            showToast(statusMsg);
        }

        @Override public void onComplaintSent(int requestId) {
            // The API listener is shared, so only the reply to this fragment's own complaint shows
            // a toast.
            if (requestId == complainRequestId) {
                showToastRes(R.string.complain_has_sent);
            }
        }

        @Override public void onComplainFailed(int requestId, String statusMsg) {
            if (requestId == complainRequestId) {
                showToastRes(R.string.complain_fail);
            }
        }

        // A loopback of type 5 becomes a lend-key chat message whose data JSON holds the loopback
        // payload as "address" and a localized success text as "authSuccMsg". A JSONException is
        // only printed, and the message is sent with whatever keys were stored.
        @Override public void onLoopBack(int requestId, LoopBack loopBack) {
            if (loopBack.mType == 5) {
                JSONObject data = new JSONObject();
                try {
                    data.put("address", loopBack.mData);
                    data.put("authSuccMsg", getString(R.string.lend_key_success));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendLendKeyMessage(data);
            }
        }
    };

    /**
     * Registers the network listener first and caches the host activity, which later methods rely
     * on for window access, resources and UI-thread posting.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(networkListener);
        chatActivity=((ChatActivity)getActivity());
    }

    /**
     * Order matters here. actionBar must be set before initConversation writes the title, and
     * initViews must fill userId and chatType before initConversation opens the conversation.
     */
    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        actionBar = chatActivity.getSupportActionBar();
        setHasOptionsMenu(true);
        initViews(rootView);
        initConversation();
        return rootView;
    }

    /**
     * Marks the activity active in the chat helper and registers for four event kinds: new
     * message, offline message, delivery ack and read ack. It then asks the adapter to refresh,
     * picking up changes made while the screen was hidden.
     */
    @Override public void onResume() {
        super.onResume();
        ((CloudoorChatHelper) CloudoorChatHelper.getInstance()).addActiveActivity(chatActivity);
        EMChatManager.getInstance().registerEventListener(emEventListener, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck });
        if (chatAdapter != null) {
            chatAdapter.scheduleRefresh();
        }

    }

    /**
     * Undoes onResume. It also stops any voice clip that is playing and throws away a recording
     * still in progress, so neither keeps running off screen.
     */
    @Override public void onStop() {
        EMChatManager.getInstance().unregisterEventListener(emEventListener);
        ((CloudoorChatHelper) CloudoorChatHelper.getInstance()).removeActiveActivity(chatActivity);

        if (VoicePlayListener.playing && VoicePlayListener.current != null) {
            VoicePlayListener.current.stop();
        }
        // The recorder call is wrapped because its failures must not stop super.onStop() from
        // running.
        try {
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Removes the API listener and unregisters the SDK listener once more; initConversation
     * registers it as well, without an event filter.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkListener);
        EMChatManager.getInstance().unregisterEventListener(emEventListener);
    }

    /**
     * Clearing first means only menu_chat items remain, whatever items were present before.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.menu_chat, menu);
    }

    /**
     * Runs after initViews has called invalidateOptionsMenu, so chatType is already known. Type 3
     * replaces the menu with at most one call item. Type 4 leaves the menu empty. Other types keep
     * menu_chat.
     */
    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (chatType == 3) {
            menu.clear();
            // Takes the first zone of the current account whose id equals userId. For example,
            // zones A and B with userId B set financialPhone from B.
            List<L1ZoneInfo> zones = AccountDao.getInstance().getCurrentAccount().l1Zones;
            for (L1ZoneInfo zone : zones) {
                if (userId.equals(zone.getL1ZoneId())) {
                    financialPhone = zone.getFinancialPhone();
                    break;
                }
            }

            // With no phone number the menu stays cleared, so no call item is shown.
            if (TextUtils.isEmpty(financialPhone)) {
                return;
            }

            // The item id is Menu.NONE, the value that onOptionsItemSelected maps to
            // dialFinancialPhone.
            menu.add(Menu.NONE, Menu.NONE, 0, R.string.call_prop)
                    .setIcon(R.drawable.chat_icon_call_white_menu)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } else if (chatType == 4) {

            menu.clear();

        }
    }

    /**
     * Menu.NONE is the id of the call item added in onPrepareOptionsMenu. The other two ids come
     * from menu_chat.
     */
    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case Menu.NONE:
                dialFinancialPhone();
                break;
            case R.id.action_clear_chat_history:
                clearChatHistory();
                break;
            case R.id.action_report:
                reportUser();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Lets the host consume back only while the lower panel is open: it closes emoji and extras
     * and returns true, otherwise it returns false.
     */
    public boolean handleBackPressed() {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            hideAllPanels();
            return true;
        }
        return false;
    }

    /**
     * Only RESULT_OK is handled. Cases 1 and 2 return from inside the switch. Cases 0 and 3 break
     * out and continue to the friend-card block below, and unknown codes return.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    break;
                case 1:

                    // The location is sent only when an address came back; a missing latitude or
                    // longitude reads as 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (!TextUtils.isEmpty(locationAddress)) {
                        sendLocation(latitude, longitude, locationAddress);
                    }
                    return;
                case 2:
                    int duration = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    // The thumbnail file name is "thvideo" plus the current millis in the SDK
                    // image path. Parent folders are created first, because FileOutputStream fails
                    // without them.
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                    Bitmap bitmap = null;
                    FileOutputStream fos = null;
                    try {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // If the video yields no frame, the built-in video icon is saved as the
                        // thumbnail instead. The bitmap is written as a quality-100 JPEG and
                        // recycled in finally.
                        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_icon_video_icon);
                        }

                        fos = new FileOutputStream(file);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    // Called even when writing the thumbnail failed. The "dur" extra is divided by
                    // 1000 with integer truncation, so 4500 becomes 4.
                    sendVideo(videoPath, file.getAbsolutePath(), duration / 1000);
                    return;
                case 3:
                    final ArrayList<String> extras = data.getStringArrayListExtra("extra_album_list");
                    if (extras != null && extras.size() > 0) {
                        String imagePath = extras.get(0).substring("file://".length());
                        sendImage(imagePath);
                    }
                    break;
                default:
                    return;
            }

            // Reached for request codes 0 and 3. A card is sent only if the result carries a
            // Friend extra; its fields are copied into the JSON sent as the card's data.
            Friend friend = (Friend) data.getSerializableExtra("Friend");
            if (friend != null) {  //名片
                JSONObject extra = new JSONObject();
                try {
                    extra.put("cityId", friend.getCityId());
                    extra.put("districtId", friend.getDistrictId());
                    extra.put("provinceId", friend.getProvinceId());
                    extra.put("sex", friend.getSex());
                    extra.put("nickname", friend.getNickname());
                    extra.put("portraitUrl", friend.getPortraitUrl());
                    extra.put("userId", friend.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendFriendCard(extra);
            }
        }
    }

    /**
     * Reads the arguments, binds every view and listener, and creates the voice recorder.
     * getArguments() must not be null, or the first getInt throws.
     */
    private void initViews(View rootView) {

        Bundle arguments = getArguments();
        chatType = arguments.getInt("chatType", 1);
        userId = arguments.getString("userId");
        nickname = arguments.getString("nickname");
        // Rebuilds the menu now that chatType is set, so onPrepareOptionsMenu sees the right type.
        getActivity().invalidateOptionsMenu();

        loadMoreProgress = (ProgressBar) rootView.findViewById(R.id.load_more_pb);
        chatRecycler = (RecyclerView) rootView.findViewById(R.id.chat_recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        chatRecycler.setLayoutManager(layoutManager);

        messageInput = (EmojiEditTextWithIcon) rootView.findViewById(R.id.message_input);
        expressionView = (ExpressionView) rootView.findViewById(R.id.expression_view);
        expressionTv = (TextView) rootView.findViewById(R.id.expression_tv);
        sendTv = (TextView) rootView.findViewById(R.id.send_tv);
        moreTv = (TextView) rootView.findViewById(R.id.more_tv);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.input_ll);
        recordTv = (TextView) rootView.findViewById(R.id.record_tv);
        voiceModeTv = (TextView) rootView.findViewById(R.id.voice_mode_tv);
        keyboardModeTv = (TextView) rootView.findViewById(R.id.keyboard_mode_tv);
        recordingHintTv = (TextView) rootView.findViewById(R.id.recording_hint_tv);
        recordingContainer = (RelativeLayout) rootView.findViewById(R.id.recording_container_ll);
        micIv = (ImageView) rootView.findViewById(R.id.mic_iv);
        cancelIv = (ImageView) rootView.findViewById(R.id.cancel_iv);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.more_ll);
        actionGrid = (GridView) rootView.findViewById(R.id.action_gv);

        LinearLayout inputMode = (LinearLayout) rootView.findViewById(R.id.input_area);
        // Chat types 3 and 4 show the message list without any way to compose.
        if(chatType == 3 || chatType == 4){
            inputMode.setVisibility(View.GONE);
        }

        actionAdapter = new ChatExtraGridAdapter(chatActivity, actionClickListener);
        actionGrid.setAdapter(actionAdapter);

        moreTv.setOnClickListener(clickListener);

        sendTv.setOnClickListener(clickListener);
        expressionTv.setOnClickListener(clickListener);

        voiceModeTv.setOnClickListener(clickListener);
        keyboardModeTv.setOnClickListener(clickListener);

        recordTv.setOnTouchListener(new VoiceTouchListener());
        expressionView.setOnEmojiClickListener(emojiClickListener);
        messageInput.setOnTouchListener(inputTouchListener);
        chatRecycler.setOnTouchListener(listTouchListener);

        // Shows the send button while the input has text and the more button while it is empty, so
        // exactly one of the two is visible.
        messageInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    moreTv.setVisibility(View.GONE);
                    sendTv.setVisibility(View.VISIBLE);
                } else {
                    moreTv.setVisibility(View.VISIBLE);
                    sendTv.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        recordAnimFrames = new Drawable[] {
                getResources().getDrawable(R.drawable.record_icon_animate_01),
                getResources().getDrawable(R.drawable.record_icon_animate_02),
                getResources().getDrawable(R.drawable.record_icon_animate_03),
                getResources().getDrawable(R.drawable.record_icon_animate_04),
                getResources().getDrawable(R.drawable.record_icon_animate_05), };
        // The recorder posts level updates to animationHandler, which swaps the microphone frames.
        voiceRecorder = new VoiceRecorder(animationHandler);
    }

    /**
     * Needs userId and actionBar set. It creates the adapter on the conversation, attaches the
     * load-more listener and registers for SDK events.
     */
    private void initConversation() {

        inputMethodManager = (InputMethodManager) chatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens.
        chatActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A saved friend's nickname takes precedence over the nickname argument. If neither is
        // available, the title is left unchanged.
        Friend friend=FriendDao.getInstance().getFriend(userId);
        if(friend!=null){
            actionBar.setTitle(friend.getNickname());
        }else if(!TextUtils.isEmpty(nickname)){
            actionBar.setTitle(nickname);
        }

        conversation = EMChatManager.getInstance().getConversation(userId);
        // Opening the chat counts every stored message as read.
        conversation.markAllMessagesAsRead();

        chatAdapter = new ChatMessageAdapter(chatActivity, conversation);
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.addOnScrollListener(new LoadMoreScrollListener());

        // Starts at the newest message; with 15 items the list scrolls to position 14. An empty
        // chat does not scroll.
        int position = chatAdapter.getItemCount();
        if (position > 0) {
            layoutManager.scrollToPosition(position - 1);
        }

        EMChatManager.getInstance().registerEventListener(emEventListener);

    }

    private final int stateIdle = 0;
    private final int stateRecording = 1;
    private final int stateCancel = 2;
    private final int stateSending = 3;
    private final int stateDefault = stateIdle;

    /**
     * Number of older messages requested per load. A shorter reply means the history is exhausted.
     */
    private final int pageSize = 20;
    /**
     * Becomes false once a load returns fewer than pageSize messages or none, and no further loads
     * are tried after that.
     */
    private boolean hasMoreMessages = true;

    /**
     * The more and emoji buttons each toggle their own panel. A second tap on the same button
     * closes every panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.voice_mode_tv:
                    showVoiceMode();
                    break;
                case R.id.keyboard_mode_tv:
                    showKeyboardMode();
                    break;
                case R.id.more_tv:
                    if (actionGrid.getVisibility() != View.VISIBLE) {
                        showMoreMode();
                    } else {
                        hideAllPanels();
                    }
                    break;
                case R.id.send_tv:
                    sendText(messageInput.getText().toString());
                    break;
                case R.id.expression_tv:
                    if (expressionView.getVisibility() != View.VISIBLE) {
                        showExpressionMode();
                    } else {
                        hideAllPanels();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Touching the input closes the panels but returns false, so the EditText still gets the touch
     * and can show the keyboard.
     */
    private View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideAllPanels();
            return false;
        }
    };

    /**
     * Touching the list closes the panels and the keyboard. It returns false so scrolling still
     * works.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideAllPanels();
            hideSoftInput();
            return false;
        }
    };

    /**
     * Swaps the text row for the hold-to-record button. More stays visible and send is hidden,
     * whatever is typed.
     */
    private void showVoiceMode() {
        inputLayout.setVisibility(View.GONE);

        moreLayout.setVisibility(View.GONE);
        voiceModeTv.setVisibility(View.GONE);
        keyboardModeTv.setVisibility(View.VISIBLE);
        sendTv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        recordTv.setVisibility(View.VISIBLE);
    }

    /**
     * Brings back the text row and focuses it. The more/send choice follows whether the input is
     * empty, matching the TextWatcher.
     */
    private void showKeyboardMode() {
        inputLayout.setVisibility(View.VISIBLE);

        moreLayout.setVisibility(View.GONE);
        keyboardModeTv.setVisibility(View.GONE);
        voiceModeTv.setVisibility(View.VISIBLE);

        recordTv.setVisibility(View.GONE);
        messageInput.requestFocus();
        if (TextUtils.isEmpty(messageInput.getText())) {
            moreTv.setVisibility(View.VISIBLE);
            sendTv.setVisibility(View.GONE);
        } else {
            moreTv.setVisibility(View.GONE);
            sendTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the panel with the extras grid instead of emoji and hides the keyboard so they do not
     * overlap. It also returns to text mode.
     */
    private void showMoreMode() {
        moreLayout.setVisibility(View.VISIBLE);
        actionGrid.setVisibility(View.VISIBLE);
        expressionView.setVisibility(View.GONE);
        hideSoftInput();
        inputLayout.setVisibility(View.VISIBLE);

        voiceModeTv.setVisibility(View.VISIBLE);
        keyboardModeTv.setVisibility(View.GONE);

        messageInput.requestFocus();
        recordTv.setVisibility(View.GONE);
        if (TextUtils.isEmpty(messageInput.getText())) {
            moreTv.setVisibility(View.VISIBLE);
            sendTv.setVisibility(View.GONE);
        } else {
            moreTv.setVisibility(View.GONE);
            sendTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The same as showMoreMode, but the panel shows the emoji view instead of the extras grid.
     */
    private void showExpressionMode() {
        moreLayout.setVisibility(View.VISIBLE);
        actionGrid.setVisibility(View.GONE);
        expressionView.setVisibility(View.VISIBLE);
        hideSoftInput();

        inputLayout.setVisibility(View.VISIBLE);
        moreTv.setVisibility(View.VISIBLE);
        voiceModeTv.setVisibility(View.VISIBLE);
        keyboardModeTv.setVisibility(View.GONE);

        messageInput.requestFocus();
        recordTv.setVisibility(View.GONE);
        if (TextUtils.isEmpty(messageInput.getText())) {
            moreTv.setVisibility(View.VISIBLE);
            sendTv.setVisibility(View.GONE);
        } else {
            moreTv.setVisibility(View.GONE);
            sendTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the container and both children, so the next show call decides which child is visible.
     */
    private void hideAllPanels() {
        moreLayout.setVisibility(View.GONE);

        actionGrid.setVisibility(View.GONE);
        expressionView.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard only when something has focus, since the window token comes from the
     * focused view.
     */
    private void hideSoftInput() {
        if (chatActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && chatActivity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(chatActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onViewReady() {

    }

    private void onViewDestroyed() {

    }

    /**
     * Adds a "userInfo" attribute holding the current account's id, nickname and portrait URL. It
     * returns the same message object, so callers may reassign the result or ignore it.
     */
    private EMMessage attachUserInfo(EMMessage msg) {
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        JSONObject extra = new JSONObject();
        try {
            extra.put("userId", account.userId);
            extra.put("nickname", account.nickname);
            extra.put("portraitUrl", account.portraitUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.setAttribute("userInfo", extra);

        return msg;
    }

    /**
     * Request code 2 links the picker result to the video branch of onActivityResult.
     */
    private void openVideoSelector() {
        Intent intent = new Intent(chatActivity, SelectVideoActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Empty text is ignored. Otherwise the message is addressed to userId, added to the
     * conversation, shown at the bottom of the list, and the input is cleared.
     */
    private void sendText(String content) {
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            if (chatType == 2) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message=attachUserInfo(message);
            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            message.setReceipt(userId);
            conversation.addMessage(message);

            refreshChatList();
            messageInput.setText("");
        }
    }

    /**
     * Returns silently if the recording file is missing. length is parsed from a string, and a
     * parse failure is caught and printed with nothing sent.
     */
    private void sendVoice(String filePath, String fileName, String length) {
        if (!(new File(filePath).exists())) {
            return;
        }
        try {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            if (chatType == 2) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.setReceipt(userId);
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);
            message=attachUserInfo(message);
            conversation.addMessage(message);
            refreshChatList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an image message from the local file and adds it to the conversation; the file is not
     * checked here.
     */
    private void sendImage(String path) {

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setReceipt(userId);
        ImageMessageBody body = new ImageMessageBody(new File(path));
        message.addBody(body);
        message=attachUserInfo(message);
        conversation.addMessage(message);
        refreshChatList();
    }

    /**
     * Sends the command directly through EMChatManager.sendMessage and does not add it to the
     * conversation or refresh the list. A send failure is only printed.
     */
    private void sendCmd(String cmd, Map<String, Object> extras) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (chatType == 2) {
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        } else {
            cmdMsg.setChatType(EMMessage.ChatType.Chat);
        }
        cmdMsg.setReceipt(userId);
        CmdMessageBody cmdBody = new CmdMessageBody(cmd);
        cmdMsg.addBody(cmdBody);
        try {
            EMChatManager.getInstance().sendMessage(cmdMsg);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty text body carries the payload. The "type" attribute is 5 and "data" holds the JSON
     * built in onLoopBack.
     */
    public void sendLendKeyMessage(JSONObject data) {
        EMMessage lockMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        attachUserInfo(lockMsg);
        if (chatType == 2) {
            lockMsg.setChatType(EMMessage.ChatType.GroupChat);
        }
        lockMsg.setAttribute("type", 5);
        lockMsg.setAttribute("data", data);
        TextMessageBody body = new TextMessageBody("");
        lockMsg.addBody(body);
        lockMsg.setReceipt(userId);
        conversation.addMessage(lockMsg);
        refreshChatList();
    }

    /**
     * Uses the same empty-text-body form with "type" 3 and the card JSON from onActivityResult as
     * "data".
     */
    public void sendFriendCard(JSONObject friend) {
        EMMessage friendMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        attachUserInfo(friendMsg);
        if (chatType == 2) {
            friendMsg.setChatType(EMMessage.ChatType.GroupChat);
        }
        friendMsg.setAttribute("type", 3);
        friendMsg.setAttribute("data", friend);
        TextMessageBody body = new TextMessageBody("");
        friendMsg.addBody(body);
        friendMsg.setReceipt(userId);
        conversation.addMessage(friendMsg);
        refreshChatList();
    }

    /**
     * Wraps the address and coordinates from the map picker in a location body.
     */
    private void sendLocation(double latitude, double longitude, String address) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
        attachUserInfo(message);
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        LocationMessageBody locBody = new LocationMessageBody(address, latitude, longitude);
        message.addBody(locBody);
        message.setReceipt(userId);
        conversation.addMessage(message);
        refreshChatList();
    }

    /**
     * Nothing is sent if the video file is missing. The body also gets the thumbnail path, the
     * truncated length and the file size in bytes from file.length().
     */
    private void sendVideo(String filePath, String thumbPath, int length) {
        File file = new File(filePath);
        if (file.exists()) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
            attachUserInfo(message);
            if (chatType == 2) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }

            VideoMessageBody videoBody = new VideoMessageBody(file, thumbPath, length, file.length());
            message.addBody(videoBody);
            message.setReceipt(userId);
            conversation.addMessage(message);
            refreshChatList();
        }
    }

    /**
     * Drives hold-to-talk recording. Down starts, moving above the button's top edge arms cancel,
     * up either sends or discards, and any other action discards.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs mounted external storage. Returning false lets the gesture
                    // drop without starting.
                    if (!DeviceInfo.isStorageMounted()) {
                        showToast("发送语音需要sdcard支持！");
                        return false;
                    }
                    try {
                        v.setPressed(true);
                        if (VoicePlayListener.playing) {
                            VoicePlayListener.current.stop();
                        }
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHintTv.setText(R.string.move_up_to_cancel);
                        // Playback is stopped first, so the clip does not play during recording.
                        // On any failure the pressed state, the partial recording and the overlay
                        // are all reset.
                        voiceRecorder.startRecording(null, userId, chatActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        showToastRes(R.string.recode_fail);
                        return false;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE: {

                    // A negative Y means the finger is above the button's top edge. The overlay
                    // then switches to the cancel icon, hint and background, and turns back when
                    // the finger returns.
                    if (event.getY() < 0) {
                        cancelIv.setVisibility(View.VISIBLE);
                        micIv.setVisibility(View.GONE);
                        recordingHintTv.setText(R.string.release_to_cancel);
                        recordingContainer.setBackgroundResource(R.drawable.shape_round_rect_b3ff5252_bg);
                    } else {
                        cancelIv.setVisibility(View.GONE);
                        micIv.setVisibility(View.VISIBLE);
                        recordingHintTv.setText(R.string.move_up_to_cancel);
                        recordingContainer.setBackgroundResource(R.drawable.shape_round_rect_b3000000_bg);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // The same Y rule decides at release: above the button discards, inside or
                    // below stops and sends.
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        voiceRecorder.discardRecording();
                    } else {
                        // stop recording and send voice file
                        try {
                            // A positive value is the length to send. The value -1011 shows a
                            // permission toast, and any other value, such as 0, shows a too-short
                            // toast.
                            int length = voiceRecorder.stopRecoding();
                            if (length > 0) {
                                sendVoice(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(userId), Integer.toString(length));
                            } else if (length == -1011) {
                                showToast("无录音权限");
                            } else {
                                showToast("录音时间太短");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("发送失败，请检测服务器是否连接");
                        }
                    }
                    return true;
                default:
                    // Covers actions such as ACTION_CANCEL, where the recording is discarded and
                    // the overlay hidden.
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    /**
     * Posted to the UI thread because SDK event callbacks call it too. It reports the last item as
     * inserted and scrolls to it; with 10 items that is position 9.
     */
    private void refreshChatList() {
        if (chatAdapter != null) {
            chatActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    int position = chatAdapter.getItemCount() - 1;
                    chatAdapter.notifyItemInserted(position);
                    layoutManager.scrollToPosition(position);
                }
            });

        }
    }

    /**
     * Delivery and read acks change how existing messages look, so the adapter is refreshed on the
     * UI thread without scrolling.
     */
    private void refreshOnAck() {
        chatActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                chatAdapter.scheduleRefresh();
            }
        });

    }

    private RecyclerView chatRecycler;

    /**
     * Loads older history when scrolling stops with the first message visible.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case 0:
                    // State 0 is the idle scroll state. A load happens only at the top of the
                    // list, when no load is running and history may remain.
                    if (layoutManager.findFirstVisibleItemPosition() == 0 && !loadingMore && hasMoreMessages) {
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        List<EMMessage> messages;
                        try {
                            // Loads pageSize messages older than the adapter's first message id,
                            // using the group loader for chatType 2. If that throws, the spinner
                            // is hidden and nothing changes.
                            if (chatType != 2)
                                messages = conversation.loadMoreMsgFromDB(chatAdapter.getMessage(0).getMsgId(), pageSize);
                            else
                                messages = conversation.loadMoreGroupMsgFromDB(chatAdapter.getMessage(0).getMsgId(), pageSize);
                        } catch (Exception e1) {
                            loadMoreProgress.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        // The loaded messages now come first, so the list scrolls to the last of
                        // them to keep the earlier top message in view. For example, 20 loaded
                        // messages scroll to position 19, and 8 loaded also set hasMoreMessages to
                        // false.
                        if (messages.size() != 0) {
                            chatAdapter.notifyDataSetChanged();
                            layoutManager.scrollToPosition(messages.size() - 1);
                            if (messages.size() != pageSize)
                                hasMoreMessages = false;
                        } else {
                            hasMoreMessages = false;
                        }
                        loadMoreProgress.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing without a phone number. Otherwise it asks for confirmation, and only the
     * positive button acts.
     */
    private void dialFinancialPhone() {
        if (!TextUtils.isEmpty(financialPhone)) {
            DialogUtils.showTwoButtonDialog(chatActivity, null, chatActivity.getString(R.string.prop_num, financialPhone)
                    , getString(R.string.call_prop)
                    , getString(R.string.cancel)
                    , new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // This action opens the dialer with the number filled in and does
                                // not place the call itself.
                                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + financialPhone));
                                chatActivity.startActivity(phoneIntent);
                            }
                        }
                    }).show();
        }
    }

    /**
     * After confirmation it deletes the whole userId conversation through the SDK and redraws the
     * list.
     */
    private void clearChatHistory() {
        DialogUtils.showTwoButtonDialog(chatActivity, "", "此操作将会清空聊天记录", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    EMChatManager.getInstance().deleteConversation(userId);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }).show();
    }

    /**
     * The chosen index is shifted by one before submitting, so the first reason in report_array is
     * sent as 1.
     */
    private void reportUser() {
        DialogUtils.showSingleChoiceDialog(chatActivity, getString(R.string.report_reason), R.array.report_array,
                getString(R.string.confirm),
                getString(R.string.cancel), new DialogUtils.SingleChoiceListener() {
                    @Override public void onSelected(int index) {
                        submitReport(index + 1);
                    }
                }).show();
    }

    /**
     * Keeps the request id so networkListener can match the complaint reply.
     */
    private void submitReport(int reason) {
        complainRequestId = CloudoorApi.getInstance().sendComplain(userId, reason);
    }

    /**
     * Created on the thread that builds the fragment, so frame swaps run there.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what is divided by 3 with integer truncation to choose the frame; for example,
            // what 7 shows recordAnimFrames[2].
            micIv.setImageDrawable(recordAnimFrames[msg.what / 3]);
        }
    };

    /**
     * Grid positions map to actions. 0 opens the album (request 3), 1 starts the lend-key activity
     * with userId, 2 picks a friend (request 0), 3 opens the map (request 1) and 4 opens the video
     * picker (request 2). The panel is closed after any tap.
     */
    private ChatExtraGridAdapter.ExtraSelectListener actionClickListener = new ChatExtraGridAdapter.ExtraSelectListener() {
        @Override public void onExtraSelected(int index) {
            switch (index) {
                case 0:
                    AlbumActivity.launchForResult(ChatFragment.this,3);
                    break;
                case 1:
                    LendKeyForCharActivity.start(chatActivity,userId);
                    break;
                case 2:
                    FriendListActivity.launchPickForResult(ChatFragment.this, 0);
                    break;
                case 3:
                    BaiduMapActivity.launchForResult(ChatFragment.this, 1);
                    break;
                case 4:
                    openVideoSelector();
                    break;
                default:
                    break;
            }

            hideAllPanels();
        }
    };

    /**
     * Inserts the tapped emoji at the cursor, or deletes one character backward when the delete
     * key is tapped.
     */
    private EmojiPanel.OnEmojiClickListener emojiClickListener = new EmojiPanel.OnEmojiClickListener() {

        @Override public void onEmojiClick(String emojiString, boolean deleted) {
            if (deleted) {
                // Sending a KEYCODE_DEL key-down makes the input delete just as a keyboard
                // backspace would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                messageInput.dispatchKeyEvent(event);
            } else {
                if (!TextUtils.isEmpty(emojiString)) {
                    int selection = messageInput.getSelectionStart();
                    int actionSelection = messageInput.getSelectionEnd();
                    // Selection start and end can be reversed, so min and max order them; a
                    // selection from 5 back to 2 replaces range 2 to 5. With no selection both are
                    // equal, and the emoji is simply inserted.
                    messageInput.getText().replace(Math.min(selection, actionSelection), Math.max(selection, actionSelection), emojiString);
                }
            }
        }
    };

    /**
     * Called by the SDK, which may be off the UI thread, so refreshes go through the runOnUiThread
     * helpers.
     */
    private EMEventListener emEventListener = new EMEventListener() {
        @Override public void onEvent(EMNotifierEvent emNotifierEvent) {
            switch (emNotifierEvent.getEvent()) {

                case EventNewMessage:
                    EMMessage message = (EMMessage) emNotifierEvent.getData();
                    // In a group chat the conversation is keyed by the group target, otherwise by
                    // the sender. This name decides whether the message belongs to the open chat.
                    String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();

                    // Messages for this chat refresh the list and use the in-chat notifier;
                    // messages for other chats only get a background notification.
                    if (username.equals(userId)) {
                        refreshChatList();
                        BaseChatHelper.getInstance().getNotifier().notifyChat(message);
                    } else {
                        BaseChatHelper.getInstance().getNotifier().notifyBackground(message);
                    }
                    break;
                // Delivery acks, read acks and offline batches all trigger the same adapter
                // refresh; the message itself is not used.
                case EventDeliveryAck:
                    EMMessage deliveryMsg = (EMMessage) emNotifierEvent.getData();
                    refreshOnAck();
                    break;
                case EventReadAck:
                    EMMessage readMsg = (EMMessage) emNotifierEvent.getData();
                    refreshOnAck();
                    break;
                case EventOfflineMessage:
                    refreshOnAck();
                    break;
                default:
                    break;
            }
        }
    };
}
