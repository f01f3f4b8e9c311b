/*
 * Shows the detail screen for one neighbourhood topic: its header (author, place and time, like
 * count, text, photo grid, comment count) above a paged list of comments, plus a comment box,
 * like, delete and report actions. It starts from a Topic passed in the arguments, or fetches one
 * by the "extra_social_id" argument. Every request goes through the shared CloudoorApi singleton
 * and stores the id it returns in a per-kind field. The one ResponseListener registered in
 * onCreate compares each callback's confirmationMark with that field, so replies meant for other
 * screens are dropped. The listener is removed again in onDestroy.
 */
package com.brivavik.cloudoor.fragment;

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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.adapter.CommentAdapter;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.view.CircleAvatarView;
import com.brivavik.cloudoor.widget.GridViewInScrollView;
import com.brivavik.cloudoor.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CircleOfNeighbourhoodDetailFragment extends BaseFragment {
    /**
     * Number of comments asked for per page; also the step by which commentOffset moves after each
     * non-empty page.
     */
    private int pageSize = 10;
    /**
     * Offset of the next comment page to request, starting at 0; returning to 0 makes the next
     * non-empty page replace the list instead of appending to it.
     */
    private int commentOffset;

    private CircleAvatarView avatarView;
    private TextView nicknameView;
    private TextView locationTimeView;
    private TextView likeView;
    private TextView contentView;
    private TextView commentCountView;
    private GridViewInScrollView photoGrid;
    private LinearLayout leaveMessageLayout;
    private EditText commentInput;

    /**
     * Kept from onCreateOptionsMenu so onTopicLoaded can update the menu items once a fetched
     * topic arrives.
     */
    private Menu menu;
    private Topic topic;
    private CommentAdapter commentAdapter;
    private LoadMoreListView commentListView;
    /**
     * User id sent with a new comment as its reply target; set by tapping a comment and cleared to
     * an empty string by resetCommentInput.
     */
    private String replyToUserId;
    /**
     * Id of the comment chosen by long-press; when non-empty, the report dialog reports that
     * comment instead of the topic.
     */
    private String replyToCommentId;
    /**
     * Whether the current user has liked the topic, taken from the like-status reply and set to
     * true after a like succeeds; it stops a second like request.
     */
    private boolean liked;

    /**
     * Used by the identity dialog; only the positive button opens WebActivity with type 11, and
     * any button dismisses the dialog.
     */
    private DialogInterface.OnClickListener authDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    WebActivity.startWithType(getActivity(), 11, false);
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Handles the long-press menu: item 0 opens the report dialog with replyToCommentId still set,
     * and any other item clears it so it cannot leak into a later topic report.
     */
    private DialogInterface.OnClickListener tipOffDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    showReportDialog();
                    break;
                default:
                    replyToCommentId = null;
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Asks for the next page at commentOffset, taking the id from the topic if loaded and from the
     * arguments otherwise.
     */
    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            requestComments(topic != null ? topic.getSocialId() : getArguments().getString("extra_social_id"),
                    commentOffset, pageSize);
        }
    };

    private AdapterView.OnItemLongClickListener commentLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows also belong to the list, so only rows whose adapter item is a Comment
            // are handled; returning false for others leaves the long press unconsumed.
            if (parent.getAdapter().getItem(position) instanceof Comment) {
                replyToCommentId = ((Comment) parent.getAdapter().getItem(position)).getSocialCommentId();
                showTipOffDialog();
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener commentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter().getItem(position) instanceof Comment) {
                // An account whose gender field is 0 gets the identity dialog instead of the reply
                // box.
                if (AccountDao.getInstance().getCurrentAccount().gender == 0) {
                    showLoginDialog();
                } else {
                    focusCommentInput();
                    Comment comment = (Comment) parent.getAdapter().getItem(position);
                    String replyToNickname = comment.getPublishUser().getNickname();
                    commentInput.setHint(getResources().getString(R.string.reply) + " " + replyToNickname + ":");
                    // Remembered so the next send replies to this comment's author until the input
                    // is reset.
                    replyToUserId = comment.getPublishUser().getUserId();
                }
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.like_tv:
                    // The like view only receives this listener after the like-status reply has
                    // arrived, so liked reflects the server state by the time it is tapped.
                    if (!liked) {
                        requestLike(topic.getSocialId(), true);
                    } else {
                        showToastRes(R.string.is_liked);
                    }
                    break;
                case R.id.send_comment_tv:
                    if (AccountDao.getInstance().getCurrentAccount().gender == 0) {
                        showLoginDialog();
                    } else {
                        String commentContent = commentInput.getText().toString();
                        // Accepts 1 to 50 characters; an empty box or, for example, a 51-character
                        // text only shows the comment_hint toast.
                        if (!TextUtils.isEmpty(commentContent) && commentContent.length() <= 50) {
                            requestComment(topic.getSocialId(), commentContent, replyToUserId);
                        } else {
                            showToastRes(R.string.comment_hint);
                        }
                    }
                    break;
            }
        }
    };

    private ResponseListener requestListener = new ResponseListener() {
        @Override
        public void onTopicLoaded(int confirmationMark, Topic topic) {
            // Every callback below first checks that confirmationMark matches the id of the
            // request of its kind, since the listener sees replies for every request sent through
            // CloudoorApi.
            if (topicRequestId == confirmationMark) {
                CircleOfNeighbourhoodDetailFragment.this.topic = topic;
                bindTopic(CircleOfNeighbourhoodDetailFragment.this.topic);
                updateMenu(menu);
            }
        }

        @Override
        public void onCommentList(int confirmationMark, List<Comment> comments) {
            if (commentsRequestId == confirmationMark) {
                // Only the first page decides whether the "leave message" header section shows:
                // visible if it has comments, hidden if empty; later pages never change it.
                if (commentOffset == 0 && comments.size() > 0) {
                    leaveMessageLayout.setVisibility(View.VISIBLE);
                } else if (commentOffset == 0) {
                    leaveMessageLayout.setVisibility(View.GONE);
                }
                commentListView.finishLoading();
                if (comments.size() > 0) {
                    // A non-empty first page replaces what is shown, which is how a refresh after
                    // posting drops the old list.
                    if (commentOffset == 0) {
                        commentAdapter.clearComments();
                    }
                    commentAdapter.addComments(comments);
                    // The offset moves by a full page even if fewer came back; for example a first
                    // page of 7 comments still moves the offset from 0 to 10.
                    commentOffset += pageSize;
                } else {
                    // An empty page stops further load-more calls until setCanLoadMore(true) is
                    // called again after a new comment.
                    commentListView.setCanLoadMore(false);
                }
            }
        }

        @Override
        public void onCommentSocialFailed(int confirmationMark, String message) {
            if (commentRequestId == confirmationMark) {
                dismissProgressDialog();
                showToast(message);
                resetCommentInput();
            }
        }

        @Override
        public void onDeleteTopicFailed(int confirmationMark, String message) {
            if (deleteRequestId == confirmationMark) {
                dismissProgressDialog();
                showToast(message);
            }
        }

        @Override
        public void onSocialLiked(int confirmationMark) {
            if (likeRequestId == confirmationMark) {
                dismissProgressDialog();
                liked = true;
                likeView.setSelected(true);
                // The shown count is the topic's stored like count plus one; the Topic object
                // itself is not changed.
                likeView.setText(String.valueOf(topic.getLikeCnt() + 1));
                showToastRes(R.string.like_success);
                notifyTopicChanged();
            }
        }

        @Override
        public void onSocialReported(int confirmationMark) {
            if (tipOffRequestId == confirmationMark) {
                dismissProgressDialog();
                showToastRes(R.string.tip_off_success);
            }
        }

        @Override
        public void onSocialLikeStatus(int confirmationMark, Boolean value) {
            if (likedRequestId == confirmationMark) {
                // The selected state of the like view follows the reply; enabling it and attaching
                // the click listener happens only here, so the like action stays unavailable until
                // the status is known.
                liked = value;
                if (liked) {
                    likeView.setSelected(true);
                } else {
                    likeView.setSelected(false);
                }
                likeView.setEnabled(true);
                likeView.setOnClickListener(actionClickListener);
            }
        }

        @Override
        public void onIsLikeSocialFailed(int confirmationMark, String message) {
            if (likedRequestId == confirmationMark) {
                showToast(message);
            }
        }

        @Override
        public void onLikeSocialFailed(int confirmationMark, String message) {
            if (likeRequestId == confirmationMark) {
                dismissProgressDialog();
                showToast(message);
            }
        }

        @Override
        public void onSocialCommented(int confirmationMark, Comment comment) {
            if (commentRequestId == confirmationMark) {
                dismissProgressDialog();
                showToastRes(R.string.comment_success);
                resetCommentInput();
                // Restarts paging at offset 0 and re-enables load more, so the reloaded first page
                // replaces the list and includes the new comment.
                commentOffset = 0;
                commentListView.setCanLoadMore(true);
                requestComments(topic.getSocialId(), commentOffset, pageSize);
                // The count is read back from the view's own text and incremented; for example "5"
                // becomes "6".
                int commentCount = Integer.valueOf(commentCountView.getText().toString());
                commentCountView.setText(String.valueOf(commentCount + 1));
                notifyTopicChanged();
            }
        }

        @Override
        public void onTipoffSocialFailed(int confirmationMark, String message) {
            if (tipOffRequestId == confirmationMark) {
                dismissProgressDialog();
                showToast(message);
            }
        }

        @Override
        public void onTipoffCommentFailed(int confirmationMark, String message) {
            if (reportRequestId == confirmationMark) {
                dismissProgressDialog();
                showToast(message);
            }
        }

        @Override
        public void onGetTopicFailed(int confirmationMark, String message) {
            if (topicRequestId == confirmationMark) {
                showToast(message);
            }
        }

        @Override
        public void onCommentListFailed(int confirmationMark, String message) {
            if (commentsRequestId == confirmationMark) {
                showToast(message);
                commentListView.finishLoading();
            }
        }

        @Override
        public void onTopicDeleted(int confirmationMark) {
            if (deleteRequestId == confirmationMark) {
                dismissProgressDialog();
                showToastRes(R.string.delete_success);
                notifyTopicChanged();
                // Closes the hosting activity once the topic is deleted, after other screens have
                // been told through notifyTopicChanged.
                getActivity().finish();
            }
        }

        @Override
        public void onCommentReported(int confirmationMark) {
            if (reportRequestId == confirmationMark) {
                dismissProgressDialog();
                showToastRes(R.string.tip_off_success);
                replyToCommentId = null;
            }
        }
    };

    /**
     * Ids returned by CloudoorApi for the latest request of each kind; sending a new request of a
     * kind overwrites its id, so only the newest reply of that kind is handled.
     */
    private int commentsRequestId;
    private int commentRequestId;
    private int reportRequestId;
    private int tipOffRequestId;
    private int topicRequestId;
    private int deleteRequestId;
    private int likedRequestId;
    private int likeRequestId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before any request is sent, so no reply can arrive before it
        // is listening.
        CloudoorApi.getInstance().addListener(requestListener);
        topic = (Topic) getArguments().getSerializable("extra_topic");
        // Without a passed topic, the topic itself is fetched as well as its comments and like
        // status; with one, only comments and like status are requested.
        if (topic == null) {
            String socialId = getArguments().getString("extra_social_id");
            requestTopic(socialId);
            requestComments(socialId, commentOffset, pageSize);
            requestLikedStatus(socialId);
        } else {
            requestComments(topic.getSocialId(), commentOffset, pageSize);
            requestLikedStatus(topic.getSocialId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The comment views are set up first because initHeaderViews adds the header to
        // commentListView and then sets commentAdapter on it.
        View rootView = inflater.inflate(R.layout.fragment_circle_of_neighbourhood_detail, container, false);
        initCommentViews(rootView);
        View headerView = inflater.inflate(R.layout.view_circle_of_neighbourhood_detail_header, null);
        initHeaderViews(headerView);
        // A topic passed in the arguments can be shown at once; a fetched one is bound later in
        // onTopicLoaded.
        if (topic != null) {
            bindTopic(topic);
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items are not added twice. It is kept so that
        // onTopicLoaded can update it once a fetched topic arrives.
        menu.clear();
        inflater.inflate(R.menu.menu_circle_of_neighbourhood_detail, menu);
        this.menu = menu;
        if (topic != null) {
            updateMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                DialogUtils.showResDialog(getActivity(), R.string.delete_dialog_content, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                requestDelete(topic.getSocialId());
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.tip_off:
                replyToCommentId = null;
                showReportDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(requestListener);
    }

    /**
     * Uses the topic's publisher: the current user sees delete and not tip-off on their own topic,
     * and the reverse on anyone else's.
     */
    private void updateMenu(Menu menu) {
        if (topic.getPublishUser().getUserId().equals(AccountDao.getInstance().getCurrentAccount().userId)) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.tip_off).setVisible(false);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.tip_off).setVisible(true);
        }
    }

    /**
     * Creates the adapter but does not attach it; initHeaderViews does that after adding the
     * header.
     */
    private void initCommentViews(View rootView) {
        commentListView = (LoadMoreListView) rootView.findViewById(R.id.comment_lv);
        commentAdapter = new CommentAdapter(getActivity());
        commentListView.setOnItemLongClickListener(commentLongClickListener);
        commentListView.setOnItemClickListener(commentClickListener);
        commentListView.setOnLoadMoreListener(loadMoreListener);
        commentInput = (EditText) rootView.findViewById(R.id.comment_input);
        TextView sendCommentBtn = (TextView) rootView.findViewById(R.id.send_comment_tv);
        sendCommentBtn.setOnClickListener(actionClickListener);
    }

    private void initHeaderViews(View headerView) {
        avatarView = (CircleAvatarView) headerView.findViewById(R.id.avatar);
        nicknameView = (TextView) headerView.findViewById(R.id.nickname_tv);
        locationTimeView = (TextView) headerView.findViewById(R.id.location_and_time_tv);
        likeView = (TextView) headerView.findViewById(R.id.like_tv);
        contentView = (TextView) headerView.findViewById(R.id.content_tv);
        commentCountView = (TextView) headerView.findViewById(R.id.comment_cnt_tv);
        photoGrid = (GridViewInScrollView) headerView.findViewById(R.id.photo_gv);
        leaveMessageLayout = (LinearLayout) headerView.findViewById(R.id.leave_message_layout);
        // The header is added before setAdapter, the order ListView needs on older platform
        // versions for header views.
        commentListView.addHeaderView(headerView);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * The location label depends on the current account: gender 0 shows the fixed city string; if
     * the account's default zone index is inside l1Zones and that zone's id equals the topic's, it
     * shows same_zone; otherwise same_city.
     */
    private void bindTopic(final Topic topic) {
        avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, topic.getPublishUser().getPortraitUrl(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetailActivity.startWithId(getActivity(), topic.getPublishUser().getUserId(), topic.getPublishUser().getNickname());
            }
        });
        nicknameView.setText(topic.getPublishUser().getNickname());
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        String timeFormat = DateUtils3.formatRelative(topic.getCreateTime(), 17);
        if (account.gender == 0) {
            locationTimeView.setText(getActivity().getString(R.string.changsha_city) + " " + timeFormat);
        } else if (account.l1Zones != null && account.l1Zones.size() > account.defaultZoneIndex
                && account.l1Zones.get(account.defaultZoneIndex).getL1ZoneId().equals(topic.getL1ZoneId())) {
            locationTimeView.setText(getActivity().getString(R.string.same_zone) + " " + timeFormat);
        } else {
            locationTimeView.setText(getActivity().getString(R.string.same_city) + " " + timeFormat);
        }
        // Reads the like count from the topic field, which both callers set to the same object
        // that is passed in.
        likeView.setText(String.valueOf(this.topic.getLikeCnt()));
        contentView.setText(topic.getContent());
        // The photo grid shows only when the topic has at least one photo URL; a null or empty
        // list hides it.
        if (topic.getPhotoUrls() != null && topic.getPhotoUrls().size() > 0) {
            photoGrid.setVisibility(View.VISIBLE);
            PhotoAdapter adapter = new PhotoAdapter();
            photoGrid.setAdapter(adapter);
            adapter.addPhotos(topic.getPhotoUrls());
        } else {
            photoGrid.setVisibility(View.GONE);
        }
        commentCountView.setText(String.valueOf(topic.getCommentCnt()));
    }

    private void showTipOffDialog() {
        DialogUtils.showArrayDialogSimple(getActivity(), "", R.array.tip_off_dialog, tipOffDialogListener).show();
    }

    private void showLoginDialog() {
        DialogUtils.showResDialogAll(getActivity(), 0, R.string.identity_auth_dialog_content, R.string.ok,
                R.string.cancel, authDialogListener).show();
    }

    /**
     * Each request helper stores the returned id in its field so the matching callback can
     * recognise its reply; those that change data also show a progress dialog that their callbacks
     * dismiss.
     */
    private void requestLikedStatus(String socialId) {
        likedRequestId = CloudoorApi.getInstance().sendIsLikeSocial(socialId);
    }

    private void requestTopic(String socialId) {
        topicRequestId = CloudoorApi.getInstance().sendGetTopic(socialId);
    }

    private void requestComments(String socialId, int offset, int size) {
        commentsRequestId = CloudoorApi.getInstance().sendCommentList(socialId, offset, size);
    }

    private void requestComment(String socialId, String content, String replyToUserId) {
        commentRequestId = CloudoorApi.getInstance().sendCommentSocial(socialId, content, replyToUserId);
        showProgressDialogMessageRes(R.string.commenting);
    }

    /**
     * Sends a comment tip-off through sendTipoffComment, tracked by reportRequestId, whose replies
     * are onCommentReported and onTipoffCommentFailed.
     */
    private void reportTopic(String socialId, String content) {
        reportRequestId = CloudoorApi.getInstance().sendTipoffComment(socialId, content);
        showProgressDialogMessageRes(R.string.tipping_off);
    }

    private void requestDelete(String socialId) {
        deleteRequestId = CloudoorApi.getInstance().sendDeleteTopic(socialId);
        showProgressDialogMessageRes(R.string.deleting);
    }

    /**
     * Sends a topic tip-off through sendTipoffSocial, tracked by tipOffRequestId, whose replies
     * are onSocialReported and onTipoffSocialFailed.
     */
    private void reportComment(String socialId, String content) {
        tipOffRequestId = CloudoorApi.getInstance().sendTipoffSocial(socialId, content);
        showProgressDialogMessageRes(R.string.tipping_off);
    }

    private void requestLike(String socialId, boolean isLike) {
        likeRequestId = CloudoorApi.getInstance().sendLikeSocial(socialId, isLike);
        showProgressDialogMessageRes(R.string.liking);
    }

    /**
     * The chosen reason is the report_array entry at the selected index; it goes to the
     * long-pressed comment when replyToCommentId is non-empty, and to the topic otherwise.
     */
    private void showReportDialog() {
        DialogUtils.showSingleChoiceDialog(getActivity(), getString(R.string.report_reason),
                R.array.report_array, getString(R.string.confirm), getString(R.string.cancel), new DialogUtils.SingleChoiceListener() {
                    @Override
                    public void onSelected(int which) {
                        if (!TextUtils.isEmpty(replyToCommentId)) {
                            reportTopic(replyToCommentId, getResources().getStringArray(R.array.report_array)[which]);
                        } else {
                            reportComment(topic.getSocialId(), getResources().getStringArray(R.array.report_array)[which]);
                        }
                    }
                }).show();
    }

    private void focusCommentInput() {
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focuses the input and toggles the soft keyboard so the user can type the reply at once.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Used after both a successful and a failed comment, so the reply target, text and hint always
     * go back to their defaults.
     */
    private void resetCommentInput() {
        replyToUserId = "";
        commentInput.setText("");
        commentInput.setHint(R.string.comment_hint);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends a LoopBack of type 24 through CloudoorApi after a like, a comment or a deletion.
     */
    private void notifyTopicChanged() {
        LoopBack loopBack = new LoopBack();
        loopBack.mType = 24;
        CloudoorApi.getInstance().sendLoopBack(loopBack);
    }

    /**
     * Grid adapter for the topic's photo URLs; each cell loads one image and opens the full list
     * in the image browser at its position.
     */
    class PhotoAdapter extends BaseAdapter {
        private List<String> photoUrls = new ArrayList<>();

        public PhotoAdapter() {
        }

        /**
         * Appends to the existing list; bindTopic creates a new adapter each time, so photos do
         * not pile up across rebinds.
         */
        public void addPhotos(List<String> photoUrls) {
            this.photoUrls.addAll(photoUrls);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getPhoto(int position) {
            return photoUrls.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CImageView photoView;
            // A recycled cell keeps its image view in its tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_circle_of_neighbourhood_detail_photo_gv, null);
                photoView = (CImageView) convertView.findViewById(R.id.photo);
                convertView.setTag(photoView);
            } else {
                photoView = (CImageView) convertView.getTag();
            }
            // Three square cells per row: 64dp is taken from the first DeviceInfo.getScreenSize()
            // value and the rest divided by 3; for example 1080 minus 192 pixels gives 296-pixel
            // cells.
            int photoSize = (DeviceInfo.getScreenSize()[0] - DeviceInfo.dpToPx(64.0F)) / 3;
            photoView.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
            photoView.loadImage(photoUrls.get(position), ImageLoader.Shape.ROUNDED_CORNER);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds because photoUrls is always created as an ArrayList; the
                    // browser opens at the tapped photo's index.
                    BrowseImageActivity.launch(getActivity(), (ArrayList<String>) photoUrls, position);
                }
            });
            return convertView;
        }
    }
}
