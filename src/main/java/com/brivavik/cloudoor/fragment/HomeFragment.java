/*
 * Builds the home screen: a drawer layout holding a four-page ViewPager with custom tab views,
 * plus a side menu header filled from the current account. On creation it logs into chat if
 * needed, registers downloadListener with CloudoorApi and sends a batch of requests, keeping the
 * ids that the listener later matches; the listener is removed again in onDestroy. onResume
 * re-reads the account, the chat unread count and the unused red packet count to refresh the
 * drawer badges. Page changes drive the toolbar colour animation and start or pause scanning on
 * the first page, while LifeFragment callbacks toggle toolbar transparency through the shared
 * currentPage and toolbarTransparent fields.
 */
package com.brivavik.cloudoor.fragment;

import android.accounts.AccountsException;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AttendanceRecordActivity;
import com.brivavik.cloudoor.activity.CollectionActivity;
import com.brivavik.cloudoor.activity.EditInformationActivity;
import com.brivavik.cloudoor.activity.HelpAndFeedbackActivity;
import com.brivavik.cloudoor.activity.MyAddressActivity;
import com.brivavik.cloudoor.activity.OrderActivity;
import com.brivavik.cloudoor.activity.PublishActivity;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.adapter.TabPagerAdapter;
import com.brivavik.cloudoor.chat.core.controller.BaseChatHelper;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.core.bluetooth.scanner.BluetoothScanner;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.database.dao.RedPacketDao;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.DownloadDoorBean;
import com.brivavik.cloudoor.network.bean.meta.BaseRedPacket;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.qrcode.CaptureActivityAnyOrientation;
import com.brivavik.cloudoor.view.CircleAvatarView;
import com.brivavik.cloudoor.view.CustomViewPager;
import com.umeng.message.PushAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a four-tab pager with a start-side drawer. It listens to CloudoorApi from
 * onCreate to onDestroy and matches each response against the request ids stored below.
 */
public class HomeFragment extends BackHandledFragment {
    /**
     * Annotation with no members and SOURCE retention, so it is dropped at compile time and leaves
     * nothing in the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }

    /**
     * Tab indexes in the order createPages adds the pages; onPageSelected compares ViewPager
     * positions against TAB_KEY and TAB_MERCHANT.
     */
    public static final int TAB_KEY = 0;
    public static final int TAB_PROPERTY = 1;
    public static final int TAB_MERCHANT = 2;
    public static final int TAB_NEIGHBOURHOOD = 3;

    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PageChangeListener pageChangeListener;
    private ImageButton drawerButton;
    private RelativeLayout toolbar;
    private DrawerLayout drawerLayout;
    private CircleAvatarView avatarView;
    private TextView usernameView;
    private ImageView messageNotifyView;
    private TextView myAddressView;
    /**
     * Whether the merchant page asked for a transparent toolbar. It is written by drawerListener
     * and read in onPageSelected, so returning to that tab restores the last requested state.
     */
    private boolean toolbarTransparent = false;
    private TextView redPacketCountView;
    /**
     * Set to 0 by the PageChangeListener constructor and updated in onPageSelected. LifeListener
     * callbacks animate only while it equals TAB_MERCHANT, and tab title selection is synced to it
     * when scrolling goes idle.
     */
    private int currentPage;
    /**
     * Filled by setupTabs in title order, so holder i belongs to tab i and page i.
     */
    private List<TabHolder> tabHolders;
    /**
     * True when createPages placed GoAuthFragment on the third page (account role 0). In that case
     * the merchant tab always gets the opaque toolbar. It is only meaningful after createPages has
     * run from onCreateView.
     */
    private boolean isOwnerUser;

    /**
     * Ids returned by CloudoorApi. Most response callbacks act only when taskId equals one of
     * these, so responses to requests sent from elsewhere are ignored.
     */
    private int carPosStatusRequestId, keyRequestId, profileRequestId,redPacketRequestId,zoneUserRequestId;

    /**
     * Switches the pager to page. For page 0 with subpage 0 it also takes the adapter's first
     * fragment, casts it to DoorScanFragment and calls tryAutoOpen. Any exception from the cast or
     * the call is printed and swallowed, so the page change itself still stands.
     */
    public void selectPage(int page, int subpage) {
        viewPager.setCurrentItem(page);
        if( page == 0 && subpage == 0){
            try {
                DoorScanFragment fragment = (DoorScanFragment) pagerAdapter.getItem(0);
                fragment.tryAutoOpen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the start drawer is open, and then it just closes the drawer.
        // Otherwise false is returned and this fragment leaves the press alone.
        boolean backEaten = false;
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            backEaten = true;
            drawerLayout.closeDrawers();
        }
        return backEaten;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chat init runs first so the login, when needed, starts before any server request is
        // sent.
        initChat();
        setHasOptionsMenu(true);

        // The listener is added before the requests below so that their responses, matched by the
        // stored ids, reach it.
        CloudoorApi.getInstance().addListener(downloadListener);
        // requestRedPackets sends the profile request and stores profileRequestId, and
        // requestUnread sends the red packet request and stores redPacketRequestId.
        requestRedPackets();

        // requestKeyList stores keyRequestId and requestZoneUsers stores zoneUserRequestId.
        // requestBadges, requestTags and requestAddresses discard their ids, so only callbacks
        // that ignore ids, such as onLoopBack and onTagList, can react to their results here.
        requestKeyList();
        requestBadges();
        requestUnread();
        requestTags();
        requestAddresses();
        requestZoneUsers();

    }


    @Override
    public void onResume() {
        // Runs on every return to this screen, so account data changed while another activity was
        // in front is re-read here rather than only at creation.
        super.onResume();
         //update addresses
        List<L1ZoneInfo> addresses = AccountDao.getInstance().getCurrentAccount().l1Zones;
        int index = AccountDao.getInstance().getCurrentAccount().defaultZoneIndex;
        // The default index must fall inside the zone list. For example, with 2 zones and index 2,
        // or with no zones at all, the text falls back to go_authentication.
        if (addresses.size() > index) {
            myAddressView.setText(addresses.get(index).getL1ZoneName());
        } else {
            myAddressView.setText(R.string.go_authentication);
        }

        // update chat notify
        if (EMChatManager.getInstance().isConnected() && EMChatManager.getInstance().getUnreadMsgsCount() > 0) {
            // The unread dot is shown only when the chat client is connected and reports more than
            // zero unread messages. INVISIBLE rather than GONE keeps the dot's space in the
            // layout.
            messageNotifyView.setVisibility(View.VISIBLE);
        } else {
            messageNotifyView.setVisibility(View.INVISIBLE);
        }

        // If RedPacketDao throws AccountsException the count stays 0 and the badge is hidden
        // below.
        int redPacketCount = 0;
        try {
            redPacketCount = new RedPacketDao(getActivity()).getUnusedCount();
        } catch (AccountsException e) {
            e.printStackTrace();
        }
        // The count is shown in plain decimal, for example 3 becomes "3". Zero or an error hides
        // the badge without collapsing its space.
        if (redPacketCount > 0) {
            redPacketCountView.setVisibility(View.VISIBLE);
            redPacketCountView.setText(String.valueOf(redPacketCount));
        } else {
            redPacketCountView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate, so the shared CloudoorApi instance stops calling
        // this fragment's listener once it is destroyed.
        CloudoorApi.getInstance().removeListener(downloadListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addOnPageChangeListener in initViews, which creates a new PageChangeListener
        // each time the view is built.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    private void initViews(View view) {
        toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        drawerButton = (ImageButton) view.findViewById(R.id.drawer_btn);
        drawerButton.setOnClickListener(menuClickListener);

        String[] titles = null;
        // Account role 2 gets the company title on the second tab, and every other role gets
        // property_service. The other three titles are the same for all roles.
        if (AccountDao.getInstance().getCurrentAccount().role == 2) {
            titles = new String[]{getString(R.string.key), getString(R.string.company), getString(R.string.merchant), getString(R.string.neighbourhood)};
        } else {
            titles = new String[]{getString(R.string.key), getString(R.string.property_service), getString(R.string.merchant), getString(R.string.neighbourhood)};
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, createPages());
        viewPager = (CustomViewPager) view.findViewById(R.id.home_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With four pages and a limit of 3, every other page is within reach of any selected page,
        // so all four page fragments stay alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // Starting at 0 sets currentPage to the first tab, which setupTabs also marks as selected.
        pageChangeListener = new PageChangeListener(0);
        viewPager.addOnPageChangeListener(pageChangeListener);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager must run before setupTabs, because it creates the tabs from the
        // adapter that getTabAt(i) then reads.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(tabLayout, titles);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The header is built after drawerLayout is assigned. The header's click listener closes
        // the drawer on every click.
        initHeader(view);
    }

    /**
     * The order of the adds defines the tab indexes that TAB_KEY to TAB_NEIGHBOURHOOD refer to.
     * The first page depends on BLE support, and the third page depends on the account role. As a
     * side effect, this method sets isOwnerUser.
     */
    private List<BaseFragment> createPages() {
        List<BaseFragment> fragments = new ArrayList<>();
        //first page : bluetooth or wifi
        BaseFragment fragment = null;
        if (BluetoothScanner.isBleSupported(getActivity())) {
            fragment = new BleStateFragment();
        } else {
            fragment = new WifiStateFragment();
        }
        fragments.add(fragment);

        //second page : property or company business
        fragments.add(new ServiceFragment());

        //third page : merchant or authentication
        if (AccountDao.getInstance().getCurrentAccount().role == 0) {
            fragment = new GoAuthFragment();
            isOwnerUser = true;
            fragments.add(fragment);
        } else {
            isOwnerUser = false;
            // Only LifeFragment gets drawerListener, so with GoAuthFragment on the third page the
            // transparency callbacks never fire.
            fragment = new LifeFragment();
            ((LifeFragment) fragment).setLifeListener(drawerListener);
            fragments.add(fragment);
        }

        //fourth page : neighbourhood
        fragments.add(new NeighbourhoodFragment());
        return fragments;
    }

    @SuppressLint("InflateParams")
    private void setupTabs(TabLayout tabLayout, String[] titles) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (tabHolders == null) {
            tabHolders = new ArrayList<>();
        }

        for (int i = 0; i < titles.length; i++) {
            // A null root is used because TabLayout takes the view as a custom tab view rather
            // than as a child of a known parent; this is why InflateParams is suppressed.
            View view = inflater.inflate(R.layout.view_home_tab, null);
            TextView titleView = (TextView) view.findViewById(R.id.tab_title_tv);
            if (i == 0) {
                titleView.setSelected(true);
            }
            ImageView notifyView = (ImageView) view.findViewById(R.id.notify_iv);
            titleView.setText(titles[i]);
            // getTabAt(i) relies on titles having the same length as the adapter's page count,
            // four here, so each index 0 to 3 has a tab.
            tabLayout.getTabAt(i).setCustomView(view);
            tabHolders.add(new TabHolder(titleView, notifyView));
        }
    }

    private void initHeader(View view) {
        // Fills the drawer header from the current account: the avatar at SIZE_80 and the
        // nickname. One MenuClickListener is shared by every menu item. The references to
        // redPacketCountView, messageNotifyView and myAddressView are kept for onResume and the
        // response callbacks.
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        avatarView = (CircleAvatarView) view.findViewById(R.id.avatar);
        avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_80, account.portraitUrl);
        usernameView = (TextView) view.findViewById(R.id.username_tv);
        usernameView.setText(account.nickname);

        MenuClickListener listener = new MenuClickListener();
        TextView editView = (TextView) view.findViewById(R.id.edit_tv);
        editView.setOnClickListener(listener);

        TextView qrCodeView = (TextView) view.findViewById(R.id.qr_code_tv);
        qrCodeView.setOnClickListener(listener);

        RelativeLayout redPacketLayout = (RelativeLayout) view.findViewById(R.id.red_packet_layout);
        redPacketLayout.setOnClickListener(listener);

        redPacketCountView = (TextView) view.findViewById(R.id.red_packet_count_tv);

        RelativeLayout messageLayout = (RelativeLayout) view.findViewById(R.id.message_layout);
        messageLayout.setOnClickListener(listener);
        messageNotifyView = (ImageView) view.findViewById(R.id.message_notify_iv);

        RelativeLayout myAddressLayout = (RelativeLayout) view.findViewById(R.id.my_address_layout);
        myAddressLayout.setOnClickListener(listener);
        myAddressView = (TextView) view.findViewById(R.id.my_address_tv);

        TextView myPublishView = (TextView) view.findViewById(R.id.my_publish_tv);
        myPublishView.setOnClickListener(listener);

        TextView myOrderView = (TextView) view.findViewById(R.id.my_order_tv);
        myOrderView.setOnClickListener(listener);

        TextView myCollectionView = (TextView) view.findViewById(R.id.my_collection_tv);
        myCollectionView.setOnClickListener(listener);

        TextView attendanceRecordView = (TextView) view.findViewById(R.id.attendance_record_tv);
        attendanceRecordView.setOnClickListener(listener);

        TextView scanView = (TextView) view.findViewById(R.id.scan_tv);
        scanView.setOnClickListener(listener);


        TextView feedbackView = (TextView) view.findViewById(R.id.feedback_tv);
        feedbackView.setOnClickListener(listener);

        TextView settingView = (TextView) view.findViewById(R.id.setting_tv);
        settingView.setOnClickListener(listener);
    }

    /**
     * Each case posts its action 250 ms after the click, while the drawer closing is requested at
     * the end of onClick. The drawer therefore starts closing before the target screen or dialog
     * opens.
     */
    private class MenuClickListener implements View.OnClickListener {
        private long clickDelayMs = 250;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds this listener.
         * Here that is initHeader on the main thread, so every posted action runs on the main
         * thread.
         */
        Handler handler = new Handler();

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditInformationActivity.launch(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.qr_code_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QrCodeDialogFragment fragment = new QrCodeDialogFragment();
                            fragment.show(getFragmentManager(), "QRCodeDialogFragment");
                        }
                    }, clickDelayMs);
                    break;
                case R.id.red_packet_layout:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WebActivity.startWithType(getActivity(), 12, false);
                        }
                    }, clickDelayMs);
                    break;
                case R.id.message_layout:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RecentChatListActivity.start(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.my_address_layout:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The zone count is checked when the delayed action runs, not at click
                            // time. One or more zones opens MyAddressActivity, and zero opens
                            // WebActivity with type 11.
                            if (AccountDao.getInstance().getCurrentAccount().l1Zones.size() > 0) {
                                MyAddressActivity.launch(getActivity());
                            } else {
                                WebActivity.startWithType(getActivity(), 11, false);
                            }
                        }
                    }, clickDelayMs);
                    break;
                case R.id.my_publish_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishActivity.start(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.my_order_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OrderActivity.launch(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.my_collection_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CollectionActivity.launch(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.attendance_record_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AttendanceRecordActivity.launch(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.scan_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The scan uses a custom capture activity, allows any orientation and
                            // turns off the beep. The scan result goes back to the hosting
                            // activity that the integrator was built with.
                            IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                            intentIntegrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
                            intentIntegrator.setOrientationLocked(false);
                            intentIntegrator.setBeepEnabled(false);
                            intentIntegrator.initiateScan();
                        }
                    }, clickDelayMs);
                    break;

                case R.id.feedback_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HelpAndFeedbackActivity.start(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                case R.id.setting_tv:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SettingsActivity.start(getActivity());
                        }
                    }, clickDelayMs);
                    break;
                default:
                    break;
            }
            // Runs for every click, including ids that match no case.
            drawerLayout.closeDrawer(Gravity.START);
        }
    }


    /**
     * Handles only the toolbar drawer button. Any other id is ignored.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.drawer_btn:
                    toggleDrawer();
                    break;
                default:
                    break;
            }
        }
    };

    private void toggleDrawer() {
        // Opens the start drawer when it is closed. Otherwise closeDrawers closes all drawers.
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Animates the toolbar background from its current colour to transparent or blue_500 over 500
     * ms with deceleration. Starting from the current colour lets an interrupted change continue
     * smoothly. The background must be a ColorDrawable or the cast fails. ObjectAnimator drives
     * setBackgroundColor by its property name. ArgbEvaluator blends each channel separately, so
     * halfway from blue_500 to transparent gives roughly half alpha instead of an unrelated packed
     * integer.
     */
    private void animateToolbar(boolean transparent) {
        ColorDrawable colorDrawable = (ColorDrawable) toolbar.getBackground();
        int fromColor = colorDrawable.getColor();
        ObjectAnimator animator;
        if (transparent) {
            int toColor = getResources().getColor(R.color.transparent);
            animator = ObjectAnimator.ofInt(toolbar, "backgroundColor", new int[]{fromColor, toColor});
        } else {
            int toColor = getResources().getColor(R.color.blue_500);
            animator = ObjectAnimator.ofInt(toolbar, "backgroundColor", new int[]{fromColor, toColor});
        }
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * onNoAdverts always turns the toolbar opaque and clears the flag, whatever the current page.
     * onHasAdverts always sets the flag but animates only on the merchant tab. The scroll
     * callbacks change both the toolbar and the flag only while the merchant tab is current.
     */
    private LifeFragment.LifeListener drawerListener = new LifeFragment.LifeListener() {
        @Override
        public void onNoAdverts() {
            animateToolbar(false);
            toolbarTransparent = false;
        }

        @Override
        public void onHasAdverts() {
            if (currentPage == TAB_MERCHANT){
                animateToolbar(true);
            }
            toolbarTransparent = true;
        }

        @Override
        public void onScrollToTop() {
            if (currentPage == TAB_MERCHANT){
                animateToolbar(true);
                toolbarTransparent = true;
            }
        }

        @Override
        public void onScrollAway() {
            if (currentPage == TAB_MERCHANT){
                animateToolbar(false);
                toolbarTransparent = false;
            }
        }
    };

    /**
     * Keeps the views of one custom tab view so their state can be changed after setupTabs.
     */
    private class TabHolder {
        public TextView titleView;
        public ImageView notifyView;

        public TabHolder(TextView titleView, ImageView notifyView) {
            this.titleView = titleView;
            this.notifyView = notifyView;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Constructing the listener resets the outer currentPage, so a rebuilt view starts from
         * the given page.
         */
        public PageChangeListener(int initialPage) {
            currentPage = initialPage;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On the merchant tab an owner user gets the opaque toolbar, and other users get the
            // remembered toolbarTransparent state. Every other tab gets the opaque toolbar.
            // Leaving the merchant tab does not clear the flag. For example, from a transparent
            // merchant tab a swipe to page 0 animates to blue_500, and coming back animates to
            // transparent again.
            currentPage = position;
            if (position == TAB_MERCHANT) {
                if (isOwnerUser) {
                    animateToolbar(false);
                } else {
                    //show the color
                    animateToolbar(toolbarTransparent);
                }
            } else {
                animateToolbar(false);
            }
            // Scanning on the first page runs only while TAB_KEY is selected and is paused on
            // every other tab. Both calls cast adapter item 0 to DoorScanFragment.
            if (position == TAB_KEY) {
                ((DoorScanFragment) pagerAdapter.getItem(0)).resumeScanning();
            } else {
                ((DoorScanFragment) pagerAdapter.getItem(0)).pauseScanning();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Title selection is updated only when scrolling settles, using the currentPage that
            // onPageSelected already set. For example, after a swipe from 0 to 1, at IDLE title 1
            // is selected and titles 0, 2 and 3 are cleared.
            if (state == ViewPager.SCROLL_STATE_IDLE && tabHolders != null) {
                for (int i = 0; i < tabHolders.size(); i++) {
                    TabHolder holder = tabHolders.get(i);
                    if (i == currentPage) {
                        holder.titleView.setSelected(true);
                    } else {
                        holder.titleView.setSelected(false);
                    }
                }
            }
        }
    }

    public void initChat() {
        // Login is attempted only when BaseChatHelper reports no login. setAppInited is then
        // called in either case right away, without waiting for the login callback.
        if (!BaseChatHelper.getInstance().isLoggedIn()) {
            loginChat();
        }
        EMChat.getInstance().setAppInited();
    }

    private void loginChat() {
        // The chat credentials come from the current account, and login is skipped when
        // EMChatManager is already connected. On success the friends list is requested and, if
        // unread messages exist, the drawer dot is shown. Errors and progress are ignored, which
        // leaves the dot as onResume last set it.
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        String username = account.chatUsername;
        String password = account.chatPassword;
        final EMChatManager chatManager = EMChatManager.getInstance();
        if (!chatManager.isConnected()) {
            chatManager.login(username, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    CloudoorApi.getInstance().sendGetFriends();
                    // get unread chat count
                    if (chatManager.getUnreadMsgsCount() > 0) {
                        // The view change is passed through runOnUiThread because views may only
                        // be touched on the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageNotifyView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int progress, String status) {}

                @Override
                public void onError(int code, String message) {}
            });
        }
    }


    // send request when open the home page
    private void requestKeyList() {
        // The stored id lets onDoorDownload and onDownloadDoorFailed react only to this request.
        keyRequestId = CloudoorApi.getInstance().sendDownloadDoor();
    }

    private void requestKeys(String l1ZoneId, String plateNum, String doorSchemaType) {
        // Each call overwrites carPosStatusRequestId, so onUpdateCarPosStatusFailed can match only
        // the latest request.
        carPosStatusRequestId = CloudoorApi.getInstance().sendUpdateCarPosStatus(l1ZoneId, plateNum, doorSchemaType);
    }

    private void requestRedPackets() {
        profileRequestId = CloudoorApi.getInstance().sendGetProfile();
    }


    private void requestUnread() {
        redPacketRequestId = CloudoorApi.getInstance().sendAvailableRedPackets(0, 1000);
    }

    private void requestTags() {
        // The id is not kept. onTagList handles tag responses for any task id.
        CloudoorApi.getInstance().sendGetTags();
    }

    private void requestZoneUsers() {
        zoneUserRequestId = CloudoorApi.getInstance().sendMyZoneUsers();
    }

    private void requestAddresses() {
        CloudoorApi.getInstance().sendGetMyRideInfo();
    }

    private void requestBadges() {
        CloudoorApi.getInstance().sendMyL1Zones();
    }


    /**
     * Every callback except onLoopBack and onTagList acts only for its matching
     * request id. onLoopBack and onTagList
     * act for every id.
     */
    private ResponseListener downloadListener = new ResponseListener() {
        @Override
        public void onDownloadDoorFailed(int taskId,String tag) {
            // Shows the failure text only for this fragment's key list request.
            if (keyRequestId == taskId){
                showToast(tag);
            }
        }

        @Override
        public void onUpdateCarPosStatusFailed(int taskId,String content) {
            if (carPosStatusRequestId == taskId) {
                showToast(content);
            }
        }

        @Override
        public void onLoopBack(int taskId,LoopBack backBean) {

            // The type selects the refresh, and the values are always re-read from the current
            // account rather than from backBean. Type 2 reloads the avatar and nickname, type 9
            // shows the message dot, and type 23 updates the address. Any other type does nothing.
            int backCode = backBean.mType;
            AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
            if (backCode == 2){
                avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_80, account.portraitUrl);
                usernameView.setText(account.nickname);
            }else if (backCode == 9){
                messageNotifyView.setVisibility(View.VISIBLE);
            }else if (backCode == 23){
                List<L1ZoneInfo> addresses = account.l1Zones;
                int index = account.defaultZoneIndex;
                // Unlike onResume, an out-of-range default index leaves the old address text in
                // place instead of showing go_authentication.
                if (addresses.size() > index) {
                    myAddressView.setText(addresses.get(index).getL1ZoneName());
                }
            }
        }

        @Override
        public void onTagList(int taskId,List<String> zoneNames) {
            // A null or empty list is ignored. Otherwise the names are added as push tags on a
            // background thread.
            if (zoneNames != null && zoneNames.size() > 0){
                new AddPushTagsTask(zoneNames).execute();
            }
        }

        @Override
        public void onRedPacketList(int taskId,List<BaseRedPacket> redPackets) {
            if (redPacketRequestId!= taskId)return;
            // The badge count comes from RedPacketDao's unused count, the same way onResume
            // computes it. An AccountsException leaves the count at 0, which hides the badge.
            int redPacketCount = 0;
            try {
                redPacketCount = new RedPacketDao(getActivity()).getUnusedCount();
            } catch (AccountsException e) {
                e.printStackTrace();
            }
            if (redPacketCount > 0) {
                redPacketCountView.setVisibility(View.VISIBLE);
                redPacketCountView.setText(String.valueOf(redPacketCount));
            } else {
                redPacketCountView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDoorDownload(int taskId,DownloadDoorBean downloadDoorBean) {
            // Runs only for the key list request. One request is sent for each type 2 key, and
            // each one overwrites carPosStatusRequestId. For example, with 3 keys, 3 requests go out
            // and only the third id is kept.
            if (taskId!= keyRequestId)return;
            // If the DAO cannot be built because of an AccountsException, keyDao stays null and no
            // status requests are sent.
            MyKeyDao keyDao = null;
            try {
                keyDao = new MyKeyDao(getActivity());
            } catch (AccountsException e) {
                e.printStackTrace();
            }
            if (keyDao != null) {
                List<MyOwnKey> keys = keyDao.getKeysByType(2);
                if (keys != null) {
                    for (MyOwnKey key : keys) {
                        // Every request uses the door schema type "0", which is String.valueOf(0).
                        requestKeys(key.l1ZoneId, key.plateNum, String.valueOf(0));
                    }
                }
            }
        }

        @Override
        public void onGetProfileFailed(int taskId,String message) {
            if(profileRequestId ==taskId )
                showToast(message);
        }

        @Override
        public void onZoneUserList(int taskId,@Nullable List<ZoneUser> retList) {
            // retList is marked Nullable and is passed to updateMyZones exactly as received.
            if (zoneUserRequestId == taskId){
                AccountDao.getInstance().updateMyZones(retList);
            }
        }

        @Override
        public void onAvailableRedPacketsFailed(int taskId,String message) {
            // Matches the request sent by requestUnread, which stored redPacketRequestId.
            if (redPacketRequestId == taskId){
                showToast(message);
            }
        }

        @Override
        public void onMyZoneUsersFailed(int taskId,String errorText) {
            if (zoneUserRequestId == taskId){
                showToast(errorText);
            }
        }
    };

    /**
     * Adds each zone name as a push tag off the main thread, using the PushAgent for the current
     * activity.
     */
    class AddPushTagsTask extends AsyncTask<Void, Void, Void> {
        List<String> tags;
        public AddPushTagsTask(List<String> tags) {
            this.tags = tags;
        }

        @Override
            protected Void doInBackground(Void... arg0) {
                // Tags are added in list order inside a single try block. An exception on one tag
                // is printed and stops the rest: for example, a failure on the second of three
                // tags means the third is never added.
                try {
                    PushAgent pushAgent = PushAgent.getInstance(getActivity());
                    for (int i = 0 ; i < tags.size() ; i++){
                        pushAgent.getTagManager().add(tags.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

}
