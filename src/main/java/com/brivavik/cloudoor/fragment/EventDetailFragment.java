/*
 * Shows one event's details above a paged comment list, with a bottom bar for starring the event
 * and for writing comments or replies. The event either arrives as a serialized argument or is
 * fetched by its id; both paths then request the first comments page and the server's star state.
 * Every network call goes through the shared CloudoorApi singleton. Each send returns a request id
 * that is kept in a field, and the single apiListener ignores any callback whose id does not match
 * the field for that kind of request. The header is redrawn from the event object and the local
 * collection table whenever either changes.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.ParticipantListActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.adapter.CommentAdapter;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.CollectionDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.ShareHelper;
import com.brivavik.cloudoor.view.CircleAvatarView;
import com.brivavik.cloudoor.widget.LoadMoreListView;
import com.brivavik.cloudoor.widget.ResizeRelativeLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * 活动详情页fragment
 */

public class EventDetailFragment extends BaseFragment {

    /**
     * Ids of the latest request of each kind. A newer send overwrites the id, so apiListener drops
     * a late answer to an older request of the same kind.
     */
    private int eventRequestId;
    private int commentsRequestId;
    private int commentSendRequestId;
    private int joinRequestId;

    private final int initialPage = 1;
    /**
     * Number of comments asked for per page; each page request passes loadedCount as the offset
     * and this as the size.
     */
    private int pageSize = 10;
    /**
     * Offset of the next page, the sum of all page sizes received since the last reset to 0.
     * Example: pages of 10 and 4 give 14, so the next load more asks from 14. A value of 0 also
     * tells onCommentList to replace the list rather than append to it.
     */
    private int loadedCount;

    private String eventId;
    /**
     * User id of the comment being answered; null means the next comment is not a reply. Set by
     * tapping a comment row, and cleared by hideCommentInput and after a comment is sent.
     */
    private String replyToUserId;
    private LoadMoreListView listView;
    private TextView collectBtn;
    private TextView commentBtn;
    private LinearLayout bottomToolLayout;
    private LinearLayout bottomInputLayout;
    private EditText commentInput;
    private TextView sendCommentBtn;
    private View headerView;
    private EventDetailActivity activity;
    /**
     * Id of the sendIsStarredSocial query, whose answer overwrites the local collection entry and
     * the button state.
     */
    private int collectStatusRequestId;
    /**
     * Null until the argument or onEventLoaded supplies it; refreshEventInfo does nothing while it
     * is null.
     */
    private Event event;
    private CommentAdapter adapter;
    /**
     * Id of the star request sent by starEvent, matched by onSocialStarUpdated and
     * onStarSocialFailed.
     */
    private int starRequestId;


    public EventDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Takes the event from "bundle_event" when present. Otherwise it reads the id from
     * "bundle_event_id", fetches the event, and leaves the comment and star queries to
     * onEventLoaded. initViews must run before requestComments, because requestComments uses
     * listView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            event = (Event) bundle.getSerializable("bundle_event");
            if(event == null) {
                eventId = bundle.getString("bundle_event_id");
                requestEventDetail();
            } else {
                eventId = event.getSocialId();
            }
        }
        initViews(view);
        // With the event already in hand, the first page and the star state are requested at once;
        // the fetch path does the same in onEventLoaded.
        if(event != null) {
            requestComments(eventId, 0, pageSize);
            queryCollectStatus();
        }
        return view;
    }

    /**
     * Registers apiListener for the fragment's whole life, and onDestroy removes it so the
     * singleton stops calling into a destroyed fragment. The cast requires the host to be an
     * EventDetailActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (EventDetailActivity) getActivity();
        CloudoorApi.getInstance().addListener(apiListener);
        getActivity().setTitle(R.string.event_detail);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1 is matched in onOptionsItemSelected to open the participant list.
        menu.add(Menu.NONE, 1, 0, R.string.presented_users);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                ParticipantListActivity.startWithEventId(getActivity(), eventId);
                break;
        }
        // The item is always passed on to the superclass as well, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    /**
     * Binds the bottom bar and the list, attaches the event header as a list header and wires all
     * listeners. The header is added before setAdapter, which ListView requires on older Android
     * versions.
     */
    private void initViews(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.listView);
        collectBtn = (TextView) view.findViewById(R.id.collect_btn);
        collectBtn.setOnClickListener(clickListener);
        commentBtn = (TextView) view.findViewById(R.id.comment_btn);
        commentBtn.setOnClickListener(clickListener);
        bottomToolLayout = (LinearLayout) view.findViewById(R.id.bottom_tool_layout);
        bottomInputLayout = (LinearLayout) view.findViewById(R.id.bottom_comment_input_layout);
        commentInput = (EditText) view.findViewById(R.id.comment_input);
        sendCommentBtn = (TextView) view.findViewById(R.id.send_comment_tv);
        sendCommentBtn.setOnClickListener(clickListener);
        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_view_event_detail_header, null, false);
        adapter = new CommentAdapter(getActivity());
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        ResizeRelativeLayout frameLayout = (ResizeRelativeLayout) view.findViewById(R.id.root_layout);
        frameLayout.setOnResizeListener(resizeListener);
        // Fills the header only if the event came in the arguments; otherwise it waits for
        // onEventLoaded.
        refreshEventInfo();
    }

    /**
     * Redraws the header from event and sets the collect button from the local collection table.
     * It runs again after the event loads, after star results and after a join loop back.
     */
    private void refreshEventInfo() {
        if(event != null) {
            CircleAvatarView avatarIv = (CircleAvatarView) headerView.findViewById(R.id.avatar);
            TextView nickNameTv = (TextView) headerView.findViewById(R.id.nickname_tv);
            LinearLayout userInfoLayout = (LinearLayout) headerView.findViewById(R.id.user_info_layout);
            TextView eventName = (TextView) headerView.findViewById(R.id.event_title_tv);
            TextView eventType = (TextView) headerView.findViewById(R.id.event_type_tv);
            TextView eventLocation = (TextView) headerView.findViewById(R.id.event_location_tv);
            TextView eventTime = (TextView) headerView.findViewById(R.id.event_time_tv);
            TextView joinedCnt = (TextView) headerView.findViewById(R.id.event_joined_count_tv);
            TextView eventDetail = (TextView) headerView.findViewById(R.id.event_detail_tv);
            TextView joinBtn = (TextView) headerView.findViewById(R.id.join_btn);

            // Both times use "yyyy-MM-dd HH:mm:ss", whose fixed-width fields run from largest unit
            // to smallest, so compareTo on the text orders them in time. A result below zero means
            // the event has not started yet.
            String curTime = DateUtils2.getTodayFormatted("yyyy-MM-dd HH:mm:ss");
            // Upcoming events get normal colors, and joining stays possible only if the user has
            // not joined. Past events are all greyed out and joining is disabled.
            if(curTime.compareTo(event.getEffectTime())<0){
                nickNameTv.setTextColor(getResources().getColor(R.color.black_secondary));
                eventType.setBackgroundResource(R.drawable.shape_round_rect_5ec65c_bg);
                eventName.setTextColor(getResources().getColor(R.color.black_important));
                joinedCnt.setTextColor(getResources().getColor(R.color.black_primary));
                eventLocation.setTextColor(getResources().getColor(R.color.black_primary));
                eventTime.setTextColor(getResources().getColor(R.color.black_primary));
                eventDetail.setTextColor(getResources().getColor(R.color.black_primary));
                if(event.isJoined()) {
                    joinBtn.setEnabled(false);
                } else {
                    joinBtn.setEnabled(true);
                }
            } else {
                nickNameTv.setTextColor(getResources().getColor(R.color.C_B2B2B2));
                eventType.setBackgroundResource(R.drawable.shape_round_rect_b2b2b2_bg);
                eventName.setTextColor(getResources().getColor(R.color.C_B2B2B2));
                joinedCnt.setTextColor(getResources().getColor(R.color.C_B2B2B2));
                eventLocation.setTextColor(getResources().getColor(R.color.C_B2B2B2));
                eventTime.setTextColor(getResources().getColor(R.color.C_B2B2B2));
                eventDetail.setTextColor(getResources().getColor(R.color.C_B2B2B2));
                joinBtn.setEnabled(false);
            }

            avatarIv.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, event.getPublishUser().getPortraitUrl());
            nickNameTv.setText(event.getPublishUser().getNickname());

            String type;
            // Activity types 1 to 4 map to named labels; any other value shows the "other" label.
            switch (event.getActivityType()) {
                case 1:
                    type = getString(R.string.gamble);
                    break;
                case 2:
                    type = getString(R.string.sport);
                    break;
                case 3:
                    type = getString(R.string.gathering);
                    break;
                case 4:
                    type = getString(R.string.square_dance);
                    break;
                default:
                    type = getString(R.string.other);
                    break;
            }
            eventType.setText(type);
            eventName.setText(event.getTitle());
            joinedCnt.setText(getString(R.string.event_joined_count,event.getJoinedCnt()));
            eventLocation.setText(event.getLocation());
            // Parsed with the same pattern used in the comparison above, then reformatted for
            // display.
            eventTime.setText(DateUtils2.reformatDate(event.getEffectTime(),
                    "yyyy-MM-dd HH:mm:ss","MM\u6708dd\u65e5 aah:mm"));
            eventDetail.setText(event.getContent());

            joinBtn.setOnClickListener(clickListener);
            userInfoLayout.setOnClickListener(clickListener);
            // The label follows the joined flag for both past and upcoming events.
            if(event.isJoined()){
                joinBtn.setText("已参加");
            }else {
                joinBtn.setText("参加");
            }

            // The button state comes from the local table, not from the server; the first argument
            // 1 is the same one used in removeCollection.
            if (CollectionDao.getInstance().isCollected(1, eventId)) {
                collectBtn.setSelected(true);
            } else {
                collectBtn.setSelected(false);
            }
        }

    }

    /**
     * Called only from onCreateView, when no event object was passed.
     */
    private void requestEventDetail() {
        showProgressDialogMessageRes(R.string.common_waiting);
        // The dialog is not dismissed on success here; it comes down when the first comments page
        // answers, or in onGetActivityFailed on error.
        eventRequestId = CloudoorApi.getInstance().sendGetActivity(eventId);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter here wraps the header, so the header row's item is not a Comment and the
            // tap is ignored.
            if (parent.getAdapter().getItem(position) instanceof Comment) {
                // A role of 0 (identity not verified) blocks commenting and replying and offers the
                // authentication dialog instead.
                if (AccountDao.getInstance().getCurrentAccount().role == 0) {
                    showLoginDialog();
                } else {
                    showCommentInput();
                    Comment comment = (Comment) parent.getAdapter().getItem(position);
                    String nickname = comment.getPublishUser().getNickname();
                    commentInput.setHint(getResources().getString(R.string.reply) + " " + nickname + ":");
                    // Stored for the send button; the hint names the user being answered.
                    replyToUserId = comment.getPublishUser().getUserId();
                }
            }
        }
    };

    /**
     * Shared by the bottom bar buttons and by the header's join button and user info row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_btn:
                    if (AccountDao.getInstance().getCurrentAccount().role == 0) {
                        showLoginDialog();
                    } else {
                        showCommentInput();
                    }
                    break;
                case R.id.collect_btn:
                    // Only starring is offered. The local collection is added before the server
                    // answers; onStarSocialFailed removes it again.
                    if (!collectBtn.isSelected()) {
                        starEvent();
                        CollectionDao.getInstance().addCollection(event);
                    }
                    break;
                case R.id.user_info_layout:
                    UserDetailActivity.startWithId(getActivity(), event.getPublishUser().getUserId(), null);
                    break;
                case R.id.join_btn:
                    // The header is not updated directly. On success, onEventJoinConfirmed sends a
                    // loop back that makes onLoopBack mark the event joined and increment the count
                    // locally.
                    joinRequestId = CloudoorApi.getInstance().sendPresentSocial(eventId, true);

                    break;
                case R.id.send_comment_tv:
                    // Only an empty string is rejected, so text made only of spaces is still sent.
                    String content = commentInput.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        // replyToUserId is null unless a comment row was tapped since the input
                        // bar last closed.
                        sendComment(event.getSocialId(), content, replyToUserId);
                    } else {
                        showToastRes(R.string.please_type_in_comment);
                    }
                    break;
            }
        }
    };

    /**
     * Shows one toast per share outcome; the error callback ignores the platform and the error
     * code.
     */
    private ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
        @Override
        public void onShareSuccess() {
            showToastRes(R.string.share_success);
        }

        @Override
        public void onShareCancel() {
            showToastRes(R.string.share_cancelled);
        }

        @Override
        public void onShareError(SHARE_MEDIA media, int code) {
            showToastRes(R.string.share_error);
        }
    };

    /**
     * Asks for the page that starts right after all the comments received so far.
     */
    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            requestComments(eventId, loadedCount, pageSize);
        }
    };



    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onEventLoaded(int requestId, Event event) {
            // Stores the fetched event and fills the header, then starts the same first-page and
            // star queries that onCreateView starts for a passed event. The progress dialog stays
            // up until the comments answer.
            if (eventRequestId == requestId) {
                EventDetailFragment.this.event = event;
                refreshEventInfo();
                requestComments(EventDetailFragment.this.eventId, 0, pageSize);
                queryCollectStatus();

            }
        }

        @Override
        public void onGetActivityFailed(int requestId, String msg) {
            if (eventRequestId == requestId) {
                dismissProgressDialog();
                showToast(msg);
            }
        }

        @Override
        public void onCommentList(int requestId, List<Comment> comments) {
            if (commentsRequestId == requestId) {
                dismissProgressDialog();
                listView.finishLoading();
                // An empty page ends paging and leaves loadedCount unchanged.
                if (comments.size() == 0) {
                    listView.setCanLoadMore(false);
                } else {
                    // A count of 0 means this is the first page, either after loading or after
                    // sending a comment, so the adapter is cleared first to drop the old list.
                    if(loadedCount == 0){
                        adapter.clearComments();
                        adapter.addComments(comments);
                    }else {
                        adapter.addComments(comments);
                    }
                }
                // Example: a first page of 10 sets the count to 10, a next page of 4 makes it 14,
                // and an empty page keeps it at 14.
                loadedCount += comments.size();
            }
        }

        @Override
        public void onCommentListFailed(int requestId, String msg) {
            // loadedCount is not changed, so the next load more retries the same offset.
            if (commentsRequestId == requestId) {
                dismissProgressDialog();
                listView.finishLoading();
            }
        }

        @Override
        public void onSocialCommented(int requestId, Comment comment) {
            // replyToUserId is cleared here as well, because hideCommentInput only clears it while
            // the bar is still showing.
            if (commentSendRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.comment_success);
                hideCommentInput();

                replyToUserId = null;

                // Reset to 0 so the new comment appears in a fresh first page: requestComments
                // re-enables paging, and onCommentList replaces the adapter contents.
                loadedCount = 0;
                listView.setCanLoadMore(true);
                requestComments(eventId, loadedCount, pageSize);
            }
        }

        @Override
        public void onCommentSocialFailed(int requestId, String msg) {
            if (commentSendRequestId == requestId) {
                dismissProgressDialog();
                showToast(msg);
            }
        }

        @Override
        public void onSocialStarStatus(int requestId, boolean isMark) {
            // The server's star state overwrites the local table in both directions, and the
            // button then mirrors it.
            if (collectStatusRequestId == requestId) {
                if (isMark) {
                    CollectionDao.getInstance().addCollection(event);
                    collectBtn.setSelected(true);
                } else {
                    CollectionDao.getInstance().removeCollection(1, eventId);
                    collectBtn.setSelected(false);
                }
            }
        }

        @Override
        public void onStarSocialFailed(int requestId, String msg) {
            // Undoes the local add made at click time; refreshEventInfo then reads the table and
            // unselects the button.
            if (starRequestId == requestId) {
                dismissProgressDialog();
                showToast(msg);
                CollectionDao.getInstance().removeCollection(1, eventId);
                refreshEventInfo();
            }
        }

        @Override
        public void onSocialStarUpdated(int requestId) {
            // The local row was added at click time, so the refresh reads it and shows the button
            // selected.
            if (starRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.star_success);
                refreshEventInfo();
            }
        }

        @Override
        public void onIsStarredSocialFailed(int requestId, String msg) {
            if (collectStatusRequestId == requestId) {
                showToast(msg);
            }
        }

        @Override
        public void onLoopBack(int requestId, LoopBack loopBack) {
            // The requestId is not checked; the type 16 and the event id sent by
            // onEventJoinConfirmed filter instead. The isJoined guard stops a repeated loop back
            // from counting twice, so a count of 5 becomes 6 only once.
            if (loopBack.mType == 16) {
                String targetEventId = (String) loopBack.mData;
                if (eventId.equals(targetEventId)) {
                    if (!event.isJoined()) {
                        event.setJoined(true);
                        event.setJoinedCnt(event.getJoinedCnt() + 1);
                        refreshEventInfo();
                    }
                }
            }
        }

        @Override
        public void onEventJoinConfirmed(int requestId) {
            // Only toasts and sends the loop back; the header changes in onLoopBack.
            if (joinRequestId == requestId){
                showToastRes(R.string.joined_success);

                LoopBack loopBack = new LoopBack();
                loopBack.mType = 16;
                loopBack.mData = eventId;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
            }
        }

        @Override
        public void onPresentSocialFailed(int requestId, String msg) {
            // The event is left unchanged, so the join button keeps its state.
            if (joinRequestId == requestId){
                showToast(msg);
            }
        }
    };


    /**
     * An offset of 0 is a full reload. It re-enables paging and shows the progress dialog, which
     * onCommentList or onCommentListFailed dismisses. Later pages show no dialog.
     */
    private void requestComments(String socialId, int from, int size){
        if (from == 0) {
            listView.setCanLoadMore(true);
            showProgressDialogMessageRes(R.string.common_waiting);
        }
        commentsRequestId = CloudoorApi.getInstance().sendCommentList(socialId, from, size);
    }


    /**
     * Growth of the root height closes the input bar; example: oldh 900 to h 1500 hides it. The
     * oldh > 0 check skips the first layout, where the old size is 0, and shrinking leaves the bar
     * open.
     */
    private ResizeRelativeLayout.OnResizeListener resizeListener = new ResizeRelativeLayout.OnResizeListener() {
        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            if (oldh > 0 && oldh < h) {
                hideCommentInput();
            }
        }
    };


    /**
     * The dialog is dismissed in onSocialStarUpdated or onStarSocialFailed.
     */
    private void starEvent() {
        starRequestId = CloudoorApi.getInstance().sendStarSocial(eventId, true);
        showProgressDialogMessageRes(R.string.starring);
    }

    /**
     * Shows no dialog; the answer goes to onSocialStarStatus or onIsStarredSocialFailed.
     */
    private void queryCollectStatus() {
        collectStatusRequestId = CloudoorApi.getInstance().sendIsStarredSocial(eventId);
    }

    /**
     * The dialog is dismissed in onSocialCommented or onCommentSocialFailed. On failure the input
     * bar stays open with its text, so the user can send it again.
     */
    private void sendComment(String socialId, String content, String replyUserId) {
        commentSendRequestId = CloudoorApi.getInstance().sendCommentSocial(socialId, content, replyUserId);
        showProgressDialogMessageRes(R.string.commenting);
    }

    /**
     * The positive button opens WebActivity with type 11, and the negative button only closes the
     * dialog.
     */
    private void showLoginDialog() {
        DialogUtils.showResDialogAll(getActivity(), 0, R.string.identity_auth_dialog_content,
                R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                WebActivity.startWithType(getActivity(), 11, false);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Swaps the tool bar for the input bar and focuses the field. toggleSoftInput switches the
     * keyboard's state, so it opens when hidden.
     */
    private void showCommentInput() {
        bottomToolLayout.setVisibility(View.GONE);
        bottomInputLayout.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideCommentInput() {
        // Does nothing unless the input bar is showing, so the resize listener and
        // onSocialCommented can both call it without side effects. It also drops any pending reply
        // target.
        if (bottomInputLayout.getVisibility() == View.VISIBLE) {
            replyToUserId = null;
            commentInput.setText("");
            commentInput.setHint("");
            bottomToolLayout.setVisibility(View.VISIBLE);
            bottomInputLayout.setVisibility(View.GONE);
            commentInput.clearFocus();
            // The keyboard is hidden through the field's window token after focus is cleared.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
