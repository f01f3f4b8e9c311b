/*
 * Shows one used-trade listing with its comment thread, and lets the viewer star it, comment or
 * reply, report it or a comment, dial or chat with the publisher, and, as publisher, resubmit or
 * edit it. onCreate registers requestListener with the shared CloudoorApi and fires the comment,
 * starred and visit requests, plus a detail request when no trade came in the arguments. Each send
 * returns an id that is stored in a field, and each callback acts only when its id matches the
 * stored one. onCreateView must run initViews before bindViews, because bindViews adds the header
 * to the list that initViews looks up. bindTrade then fills that header whenever a trade becomes
 * available.
 */
package com.brivavik.cloudoor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AddUsedTradeActivity;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.adapter.CommentAdapter;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.CollectionDao;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.UsedTradeForm;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.view.CircleAvatarView;
import com.brivavik.cloudoor.widget.LoadMoreListView;
import com.brivavik.cloudoor.widget.ResizeRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class UsedTradeDetailFragment extends BaseFragment {

    private LoadMoreListView commentListView;
    private LinearLayout leaveMessageLayout;
    private CommentAdapter commentAdapter;

    private CircleAvatarView avatarView;
    private TextView nicknameTv;
    private TextView locationTv;
    private RelativeLayout phoneLayout;
    private TextView titleTv;
    private TextView priceNowTv;
    private TextView priceOrgTv;
    private TextView typeTv;
    private TextView freeShippingTv;
    private TextView createTimeTv;
    private TextView contentTv;
    private LinearLayout photoLayout;
    /**
     * Three slots filled in bindViews; bindTrade shows one per photo URL and hides the rest, so at
     * most three photos appear.
     */
    private CImageView[] photoViews;
    private TextView chatTv;

    private LinearLayout bottomToolLayout;
    private TextView starTv;

    private LinearLayout bottomCommentInputLayout;
    private EditText commentInput;

    private UsedTrade usedTrade;
    /**
     * Start index of the next comment page. It grows by commentPageSize only when a page returns
     * items and goes back to 0 on every reload, so after two non-empty pages it is 20.
     */
    private int commentOffset;
    private int commentPageSize = 10;
    /**
     * Local flag that gates the star request; nothing in this class sets it back to false.
     */
    private boolean starred;
    /**
     * Null means a plain comment on the trade; otherwise it is sent as the toUserId of the
     * comment.
     */
    private String replyUserId;
    /**
     * Set by a long-press on a comment. showReportDialog reports that comment when this is
     * non-empty and reports the trade itself otherwise.
     */
    private String selectedCommentId;
    /**
     * Kept from onCreateOptionsMenu so updateMenu can run again when the trade arrives later.
     */
    private Menu menu;

    /**
     * Each request id below holds the value returned by the latest send of its kind; a callback
     * carrying any other id is ignored.
     */
    private int detailRequestId;
    private int detailExtraRequestId;
    private int commentsRequestId;
    private int starredRequestId;
    private int starRequestId;
    private int commentRequestId;
    private int commentTipOffRequestId;
    private int socialTipOffRequestId;
    private int editRequestId;

    private AdapterView.OnItemClickListener commentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows of the list do not yield a Comment, so only comment rows react to a tap.
            if (parent.getAdapter().getItem(position) instanceof Comment) {
                // An account with role 0 gets the login dialog instead of the comment input.
                if (AccountDao.getInstance().getCurrentAccount().role == 0) {
                    showLoginDialog();
                } else {
                    showCommentInput();
                    Comment comment = (Comment) parent.getAdapter().getItem(position);
                    String nickname = comment.getPublishUser().getNickname();
                    // The hint reads as the reply label followed by the nickname and a colon, so
                    // the user sees whom they are answering.
                    commentInput.setHint(getResources().getString(R.string.reply) + " " + nickname + ":");
                    // The next send targets this user. It is cleared after a comment succeeds
                    // or when the plain comment input opens, not when the input is hidden.
                    replyUserId = comment.getPublishUser().getUserId();
                }
            }
        }
    };
    private AdapterView.OnItemLongClickListener commentItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns true only for comment rows, so a long-press on the header is not consumed
            // and falls through to default handling.
            boolean consumed = false;
            if (parent.getAdapter().getItem(position) instanceof Comment) {
                consumed = true;
                selectedCommentId = ((Comment) parent.getAdapter().getItem(position)).getSocialCommentId();
                showCommentLongClickDialog();
            }
            return consumed;
        }
    };

    private DialogInterface.OnClickListener loginDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The positive button opens WebActivity with type 11; any other button only
                // dismisses the dialog.
                WebActivity.startWithType(getActivity(), 11, false);
                break;
            default:
                break;
            }
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener tipOffDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            // Item 0 of the long-press menu keeps selectedCommentId for the report dialog; any
            // other item drops the selection.
            case 0:
                showReportDialog();
                break;
            default:
                selectedCommentId = null;
            }
            dialog.dismiss();
        }
    };

    // The layout grows back when the soft keyboard closes, so the comment input is hidden too.
    private ResizeRelativeLayout.OnResizeListener resizeListener = new ResizeRelativeLayout.OnResizeListener() {
        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            // oldh > 0 skips the first layout pass, where the old height is still 0.
            if (oldh > 0 && oldh < h) {
                hideCommentInput();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click does nothing while usedTrade is null, for example before the fetched
            // detail arrives.
            if (usedTrade != null) {
                switch (v.getId()) {
                case R.id.phone_layout:
                    dialPhone(usedTrade.getContactNo());
                    break;
                case R.id.avatar:
                    UserDetailActivity.startWithId(getActivity(), usedTrade.getPublishUser().getUserId(), usedTrade
                            .getPublishUser().getNickname());
                    break;
                case R.id.chat_tv:
                    ChatActivity.start(getActivity(), usedTrade.getPublishUser().getUserId(), usedTrade.getPublishUser()
                            .getNickname(), 1);
                    break;
                case R.id.comment_layout:
                    if (AccountDao.getInstance().getCurrentAccount().role == 0) {
                        showLoginDialog();
                    } else {
                        replyUserId = null;
                        showCommentInput();
                    }
                    break;
                case R.id.send_comment_tv:
                    String content = commentInput.getText().toString();
                    // The text must be 1 to 50 characters; a 51-character comment only shows the
                    // hint toast and sends nothing. Whitespace-only text passes isEmpty and is
                    // sent.
                    if (!TextUtils.isEmpty(content) && content.length() <= 50) {
                        requestComment(usedTrade.getSocialId(), content, replyUserId);
                    } else {
                        showToastRes(R.string.comment_hint);
                    }
                    break;
                case R.id.star_layout:
                    // The collection is saved locally once the server confirms the star. starred
                    // becomes true only on success or when the starred check reports that the
                    // entry exists.
                    if (!starred) {
                        requestStar(usedTrade.getSocialId());
                    } else {
                        showToastRes(R.string.already_starred);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the trade's social id for the next page, or the argument's id before the trade
            // is bound.
            String socialId = usedTrade != null ? usedTrade.getSocialId()
                    : getArguments().getString("extra_social_id");
            requestComments(socialId, commentOffset, commentPageSize);
        }
    };

    private ResponseListener requestListener = new ResponseListener() {
        @Override
        public void onUsedTradeLoaded(int requestId, final UsedTrade entity) {
            // Only reached in the path where the trade was fetched by social id because none came
            // in the arguments.
            if (detailRequestId == requestId) {
                usedTrade = entity;
                bindTrade(usedTrade);
                // Refreshes owner and viewer menu items now that the publisher is known.
                updateMenu(menu);
            }
        }

        @Override
        public void onGetUsedTradeFailed(int requestId, String errorMsg) {
            if (detailRequestId == requestId) {
                showToast(errorMsg);
            }
        }

        @Override
        public void onCommentList(int requestId, List<Comment> comments) {
            if (commentsRequestId == requestId) {
                // The leave-message header shows when comments arrive and hides for an empty
                // first page.
                if (comments.size() > 0) {
                    leaveMessageLayout.setVisibility(View.VISIBLE);
                } else if (commentOffset == 0) {
                    leaveMessageLayout.setVisibility(View.GONE);
                }
                // Loading is finished for both an empty and a non-empty page, so the list can ask
                // again.
                commentListView.finishLoading();
                if (comments.size() > 0) {
                    // An offset of 0 means a reload, so old rows are replaced rather than appended
                    // to.
                    if (commentOffset == 0) {
                        commentAdapter.clearComments();
                    }
                    commentAdapter.addComments(comments);
                    // The offset moves by a full page even for a short page: a 4-item first page
                    // moves it from 0 to 10, the next request comes back empty, and loading more
                    // is switched off.
                    commentOffset += commentPageSize;
                } else {
                    // An empty page stops further loads until a reload calls setCanLoadMore(true)
                    // again.
                    commentListView.setCanLoadMore(false);
                }
            }
        }

        @Override
        public void onCommentListFailed(int requestId, String errorMsg) {
            if (commentsRequestId == requestId) {
                showToast(errorMsg);
                // The offset is left as is, so the next load asks for the same page again.
                commentListView.finishLoading();
            }
        }

        @Override
        public void onSocialStarStatus(int requestId, boolean isEntityExist) {
            if (starredRequestId == requestId) {
                starred = isEntityExist;
                // Only selects the star; a false result leaves the view's selected state
                // unchanged.
                if (starred) {
                    starTv.setSelected(true);
                }
            }
        }

        @Override
        public void onIsStarredSocialFailed(int requestId, String errorMsg) {
            if (starredRequestId == requestId) {
                showToast(errorMsg);
            }
        }

        @Override
        public void onSocialStarUpdated(int requestId) {
            if (starRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.star_success);
                starred = true;
                starTv.setSelected(true);
                // Only after the server confirms does the trade enter the local collection store.
                CollectionDao.getInstance().addCollection(usedTrade);
            }
        }

        @Override
        public void onStarSocialFailed(int requestId, String errorMsg) {
            if (starRequestId == requestId) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        }

        @Override
        public void onSocialCommented(int requestId, Comment comment) {
            if (commentRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.comment_success);
                hideCommentInput();
                replyUserId = null;
                // Reloads from the first page so the new comment appears, and allows later pages
                // again.
                commentOffset = 0;
                commentListView.setCanLoadMore(true);
                requestComments(usedTrade.getSocialId(), commentOffset, commentPageSize);
            }
        }

        @Override
        public void onCommentSocialFailed(int requestId, String errorMsg) {
            if (commentRequestId == requestId) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        }

        @Override
        public void onCommentReported(int requestId) {
            if (commentTipOffRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.tip_off_success);
                // The selection is cleared only on success; after a failure it stays set.
                selectedCommentId = null;
            }
        }

        @Override
        public void onTipoffCommentFailed(int requestId, String errorMsg) {
            if (commentTipOffRequestId == requestId) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        }

        @Override
        public void onSocialReported(int requestId) {
            if (socialTipOffRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.tip_off_success);
            }
        }

        @Override
        public void onTipoffSocialFailed(int requestId, String errorMsg) {
            if (socialTipOffRequestId == requestId) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        }

        @Override
        public void onUsedTradeUpdated(int requestId, UsedTrade entity) {
            if (editRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.set_success);

                // A LoopBack of type 15 is sent through CloudoorApi so registered listeners can
                // react to the update, and then the hosting activity closes.
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 15;

                CloudoorApi.getInstance().sendLoopBack(loopBack);

                getActivity().finish();
            }
        }

        @Override
        public void onUpdateUsedTradeFailed(int requestId, String errorMsg) {
            if (editRequestId == requestId) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        }

        @Override
        public void onLoopBack(int requestId, LoopBack loopBack) {
            // Unlike the other callbacks this one is not tied to a stored request id: any LoopBack
            // of type 22 carries a UsedTrade in mData, which replaces the shown trade and reloads
            // comments from page one.
            if (loopBack.mType == 22) {
                UsedTrade usedTrade = (UsedTrade) loopBack.mData;
                bindTrade(usedTrade);
                // The local variable shadows the field, so the outer instance is named to store
                // the new trade.
                UsedTradeDetailFragment.this.usedTrade = usedTrade;
                commentOffset = 0;
                commentListView.setCanLoadMore(true);
                requestComments(UsedTradeDetailFragment.this.usedTrade.getSocialId(), commentOffset, commentPageSize);
            }
        }

        @Override
        public void onVisitSocialFailed(int requestId, String errorMsg) {
            // Only a failed visit is reported; a successful one needs no handling here.
            if (detailExtraRequestId == requestId) {
                showToast(errorMsg);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trade may be passed whole; when it is absent, everything is loaded by the social id
        // argument instead.
        usedTrade = (UsedTrade) getArguments().getSerializable("extra_used_trade");
        // Registered before any request is sent so no response is missed; onDestroy removes it
        // again.
        CloudoorApi.getInstance().addListener(requestListener);
        if (usedTrade == null) {
            String socialId = getArguments().getString("extra_social_id");
            requestDetail(socialId);
            // Comments, starred state and visit go out at once with the detail request and do not
            // wait for it.
            requestComments(socialId, commentOffset, commentPageSize);
            requestStarred(socialId);
            requestDetailExtra(socialId);
        } else {
            requestComments(usedTrade.getSocialId(), commentOffset, commentPageSize);
            requestStarred(usedTrade.getSocialId());
            requestDetailExtra(usedTrade.getSocialId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_used_trade_detail, container, false);
        initViews(view);
        // Inflated without a parent because bindViews adds it to the list as a header view.
        View header = inflater.inflate(R.layout.view_used_trade_detail_header, null);
        bindViews(header);
        // A trade from the arguments is bound at once; otherwise onUsedTradeLoaded binds it when
        // it arrives.
        if (usedTrade != null) {
            bindTrade(usedTrade);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_detail, MenuInflater inflater) {
        // Clears the menu first so items inflated earlier are not left beside the new ones.
        menu_detail.clear();
        inflater.inflate(R.menu.menu_used_detail, menu_detail);
        menu = menu_detail;
        // Until the trade is known, the items keep the visibility they were inflated with;
        // onUsedTradeLoaded calls updateMenu later.
        if (usedTrade != null) {
            updateMenu(menu_detail);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.update:
            // Resends the trade's current fields unchanged except published, which is false;
            // success closes the activity.
            requestEdit(usedTrade.getSocialId(), false, usedTrade.getTitle(), usedTrade.getContent(),
                    usedTrade.getPriceOrg(), usedTrade.getPriceNow(), usedTrade.isFreeShipping(),
                    usedTrade.getContactNo(), usedTrade.getPhotoUrls());
            break;
        case R.id.edit:
            // Editing happens in AddUsedTradeActivity, which receives the trade rebuilt through
            // UsedTradeForm, including its enabled state.
            UsedTradeForm usedTradeForm = new UsedTradeForm(usedTrade.getSocialId(), usedTrade.isEnable(),
                    usedTrade.getTitle(), usedTrade.getContent(), usedTrade.getPriceOrg(), usedTrade.getPriceNow(),
                    usedTrade.isFreeShipping(), usedTrade.getContactNo(), usedTrade.getPhotoUrls());
            AddUsedTradeActivity.launchWithTrade(getActivity(), usedTrade.getUsedTradeType(),
                    usedTradeForm.getUsedTrade());
            break;
        case R.id.tip_off:
            // Clearing the selection makes showReportDialog report the trade rather than a
            // comment.
            selectedCommentId = null;
            showReportDialog();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so the shared API stops calling into this fragment.
        CloudoorApi.getInstance().removeListener(requestListener);
    }

    /**
     * Needs commentListView and commentAdapter from initViews. The header is added before
     * setAdapter because older Android versions reject addHeaderView after an adapter is set.
     */
    public void bindViews(View view) {
        avatarView = (CircleAvatarView) view.findViewById(R.id.avatar);
        nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
        locationTv = (TextView) view.findViewById(R.id.location_tv);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_layout);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        priceNowTv = (TextView) view.findViewById(R.id.price_now_tv);
        priceOrgTv = (TextView) view.findViewById(R.id.price_org_tv);
        typeTv = (TextView) view.findViewById(R.id.type_tv);
        freeShippingTv = (TextView) view.findViewById(R.id.free_shipping_tv);
        createTimeTv = (TextView) view.findViewById(R.id.create_time_tv);
        contentTv = (TextView) view.findViewById(R.id.content_tv);
        photoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
        photoViews = new CImageView[3];
        photoViews[0] = (CImageView) view.findViewById(R.id.photo_1);
        photoViews[1] = (CImageView) view.findViewById(R.id.photo_2);
        photoViews[2] = (CImageView) view.findViewById(R.id.photo_3);
        leaveMessageLayout = (LinearLayout) view.findViewById(R.id.leave_message_layout);

        commentListView.addHeaderView(view);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * The parameter shadows the field; the photo click listeners capture this parameter.
     */
    private void bindTrade(final UsedTrade usedTrade) {
        avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, usedTrade.getPublishUser().getPortraitUrl(),
                clickListener);
        nicknameTv.setText(usedTrade.getPublishUser().getNickname());
        AccountDao.Account currentAccount = AccountDao.getInstance().getCurrentAccount();
        // Role 0 always shows a fixed city label. Other accounts see the same-zone label only when
        // their default level-one zone id equals the trade's; the size check keeps the index in
        // range, so defaultZoneIndex 2 with two zones falls to the same-city label.
        if (currentAccount.role == 0) {
            locationTv.setText(R.string.changsha_city);
        } else if (currentAccount.l1Zones != null
                && currentAccount.l1Zones.size() > currentAccount.defaultZoneIndex
                && currentAccount.l1Zones.get(currentAccount.defaultZoneIndex).getL1ZoneId()
                        .equals(usedTrade.getL1ZoneId())) {
            locationTv.setText(R.string.same_zone);
        } else {
            locationTv.setText(R.string.same_city);
        }
        // The phone row, and its click handler, exist only when a contact number is set.
        if (!TextUtils.isEmpty(usedTrade.getContactNo())) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneLayout.setOnClickListener(clickListener);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
        titleTv.setText(usedTrade.getTitle());
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        String priceStr = getResources().getString(R.string.rmb) + usedTrade.getPriceNow();
        priceBuilder.append(priceStr);
        // The currency sign and current price are drawn at 20 dip, the true flag meaning the size
        // is in dip.
        priceBuilder.setSpan(new AbsoluteSizeSpan(20, true), 0, priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceBuilder.append(getResources().getString(R.string.yuan));
        // The 14 dip span covers just the one character after the price, so for a price of 150 the
        // digits are large and the first character of the unit string is small.
        priceBuilder.setSpan(new AbsoluteSizeSpan(14, true), priceStr.length(), priceStr.length() + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceNowTv.setText(priceBuilder);
        // The original price shows only when positive and is struck through; setPaintFlags
        // replaces all flags with strike-through plus anti-aliasing.
        if (usedTrade.getPriceOrg() > 0) {
            priceOrgTv.setText(getResources().getString(R.string.rmb)
                    + String.valueOf(usedTrade.getPriceOrg())
                    + getResources().getString(R.string.yuan));
            priceOrgTv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            priceOrgTv.setText("");
        }
        // Type 1 is labelled as selling; every other value is labelled as buying.
        if (usedTrade.getUsedTradeType() == 1) {
            typeTv.setText(R.string.sell);
        } else {
            typeTv.setText(R.string.buy);
        }
        if (usedTrade.isFreeShipping()) {
            freeShippingTv.setVisibility(View.VISIBLE);
        } else {
            freeShippingTv.setVisibility(View.GONE);
        }
        createTimeTv.setText(usedTrade.getCreateTime());
        if (!TextUtils.isEmpty(usedTrade.getContent())) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(usedTrade.getContent());
        } else {
            contentTv.setVisibility(View.GONE);
        }
        if (usedTrade.getPhotoUrls() != null && usedTrade.getPhotoUrls().size() > 0) {
            photoLayout.setVisibility(View.VISIBLE);
            // Photos span the screen width minus 32 dp at a 4:3 ratio; if dpToPx(32) gives 96, a
            // 1080-pixel screen yields 984 by 738.
            int width = DeviceInfo.getScreenSize()[0] - DeviceInfo.dpToPx(32.0f);
            int height = (int) (width * 0.75);
            // One LayoutParams instance is shared by every visible photo, so all get the same size
            // and top margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            for (int i = 0; i < 3; ++i) {
                if (i < usedTrade.getPhotoUrls().size()) {
                    photoViews[i].setVisibility(View.VISIBLE);
                    layoutParams.setMargins(0, DeviceInfo.dpToPx(12.0f), 0, 0);
                    photoViews[i].setLayoutParams(layoutParams);
                    photoViews[i].loadImage(usedTrade.getPhotoUrls().get(i), ImageLoader.Shape.ROUNDED_CORNER);

                    // The loop index is copied into a final local so each listener opens the
                    // browser at its own photo.
                    final int index = i;
                    photoViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowseImageActivity.launch(getActivity(), (ArrayList<String>) usedTrade.getPhotoUrls(),
                                    index);
                        }
                    });
                } else {
                    photoViews[i].setVisibility(View.GONE);
                }
            }
        } else {
            photoLayout.setVisibility(View.GONE);
            // Without photos the content text keeps a 66 dp minimum height.
            contentTv.setMinHeight(DeviceInfo.dpToPx(66.0f));
        }
        // The publisher cannot chat with themselves, so the chat button is hidden on their own
        // trade.
        if (usedTrade.getPublishUser().getUserId().equals(AccountDao.getInstance().getCurrentAccount().userId)) {
            chatTv.setVisibility(View.GONE);
        } else {
            chatTv.setVisibility(View.VISIBLE);
            chatTv.setOnClickListener(clickListener);
        }
    }

    private void initViews(View view) {
        commentListView = (LoadMoreListView) view.findViewById(R.id.comment_lv);
        // The adapter is attached later in bindViews, after the header has been added.
        commentAdapter = new CommentAdapter(getActivity());
        commentListView.setOnLoadMoreListener(loadMoreListener);
        commentListView.setOnItemClickListener(commentItemClickListener);
        commentListView.setOnItemLongClickListener(commentItemLongClickListener);
        bottomToolLayout = (LinearLayout) view.findViewById(R.id.bottom_tool_layout);
        RelativeLayout star_layout = (RelativeLayout) view.findViewById(R.id.star_layout);
        starTv = (TextView) view.findViewById(R.id.star_tv);
        star_layout.setOnClickListener(clickListener);
        RelativeLayout comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);
        comment_layout.setOnClickListener(clickListener);
        chatTv = (TextView) view.findViewById(R.id.chat_tv);

        bottomCommentInputLayout = (LinearLayout) view.findViewById(R.id.bottom_comment_input_layout);
        commentInput = (EditText) view.findViewById(R.id.comment_input);
        (view.findViewById(R.id.send_comment_tv)).setOnClickListener(clickListener);

        // The resize listener is what hides the comment input when the keyboard goes away.
        ResizeRelativeLayout rootLayout = (ResizeRelativeLayout) view.findViewById(R.id.root_layout);
        rootLayout.setOnResizeListener(resizeListener);
    }

    /**
     * Requires usedTrade to be set. The publisher sees update and edit; everyone else sees only
     * the report item.
     */
    private void updateMenu(Menu menu_detail) {
        if (usedTrade.getPublishUser().getUserId().equals(AccountDao.getInstance().getCurrentAccount().userId)) {
            menu_detail.findItem(R.id.update).setVisible(true);
            menu_detail.findItem(R.id.edit).setVisible(true);
            menu_detail.findItem(R.id.tip_off).setVisible(false);
        } else {
            menu_detail.findItem(R.id.update).setVisible(false);
            menu_detail.findItem(R.id.edit).setVisible(false);
            menu_detail.findItem(R.id.tip_off).setVisible(true);
        }
    }

    /**
     * Callers pass the trade's social id as commentId. Storing the new id means a reply to an
     * older page request is dropped.
     */
    private void requestComments(String commentId, int offset, int length) {
        commentsRequestId = CloudoorApi.getInstance().sendCommentList(commentId, offset, length);
    }

    private void requestStarred(String referenceId) {
        starredRequestId = CloudoorApi.getInstance().sendIsStarredSocial(referenceId);
    }

    /**
     * The progress dialog shown here is dismissed by either the success or the failure callback;
     * the same holds for the sends below.
     */
    private void requestStar(String referenceId) {
        starRequestId = CloudoorApi.getInstance().sendStarSocial(referenceId, true);
        showProgressDialogMessageRes(R.string.starring);
    }

    private void requestComment(String referenceId, String content, String toUserId) {
        commentRequestId = CloudoorApi.getInstance().sendCommentSocial(referenceId, content, toUserId);
        showProgressDialogMessageRes(R.string.commenting);
    }

    private void requestCommentTipOff(String usedCommentId, String reason) {
        commentTipOffRequestId = CloudoorApi.getInstance().sendTipoffComment(usedCommentId, reason);
        showProgressDialogMessageRes(R.string.tipping_off);
    }

    private void requestSocialTipOff(String entityId, String reason) {
        socialTipOffRequestId = CloudoorApi.getInstance().sendTipoffSocial(entityId, reason);
        showProgressDialogMessageRes(R.string.tipping_off);
    }

    private void requestEdit(String usedTradeId, boolean published, String title, String content, int priceOrg,
            int priceNow, boolean freeShipping, String contactNo, List<String> photoUrls) {
        editRequestId = CloudoorApi.getInstance().sendUpdateUsedTrade(usedTradeId, published, title, content, priceOrg,
                priceNow, freeShipping, contactNo, photoUrls);
        showProgressDialogMessageRes(R.string.setting_has_completed);
    }

    private void requestDetail(String entityId) {
        detailRequestId = CloudoorApi.getInstance().sendGetUsedTrade(entityId);
    }

    /**
     * Records a visit to the trade; only its failure is handled by the listener.
     */
    private void requestDetailExtra(String entityId) {
        detailExtraRequestId = CloudoorApi.getInstance().sendVisitSocial(entityId);
    }

    private void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        // Starting only when an activity resolves avoids an ActivityNotFoundException on devices
        // without a dialer.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void showCommentInput() {
        // The input bar replaces the bottom tool bar; hideCommentInput swaps them back.
        bottomToolLayout.setVisibility(View.GONE);
        bottomCommentInputLayout.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideCommentInput() {
        // Acts only while the input is visible, so repeated resize events cause no repeated work.
        // Text and hint are cleared so a later plain comment does not show the old reply hint.
        if (bottomCommentInputLayout.getVisibility() == View.VISIBLE) {
            commentInput.setText("");
            commentInput.setHint("");
            bottomToolLayout.setVisibility(View.VISIBLE);
            bottomCommentInputLayout.setVisibility(View.GONE);
            commentInput.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showLoginDialog() {
        DialogUtils.showResDialogAll(getActivity(), 0, R.string.identity_auth_dialog_content, R.string.ok,
                R.string.cancel, loginDialogListener).show();
    }

    private void showCommentLongClickDialog() {
        // Long-press menu with an empty title; tipOffDialogListener handles the chosen item.
        DialogUtils.showArrayDialogSimple(getActivity(), "", R.array.tip_off_dialog, tipOffDialogListener).show();
    }

    /**
     * The chosen row index picks the reason string from the same array that is shown, so choosing
     * row 1 sends its second entry as the reason.
     */
    private void showReportDialog() {
        DialogUtils.showSingleChoiceDialog(getActivity(), getString(R.string.report_reason), R.array.report_array,
                getString(R.string.confirm), getString(R.string.cancel), new DialogUtils.SingleChoiceListener() {
                    @Override
                    public void onSelected(int which) {
                        // A non-empty selectedCommentId reports that comment; otherwise the trade
                        // itself is reported.
                        if (!TextUtils.isEmpty(selectedCommentId)) {
                            requestCommentTipOff(selectedCommentId,
                                    getResources().getStringArray(R.array.report_array)[which]);
                        } else {
                            requestSocialTipOff(usedTrade.getSocialId(),
                                    getResources().getStringArray(R.array.report_array)[which]);
                        }
                    }
                }).show();
    }
}
