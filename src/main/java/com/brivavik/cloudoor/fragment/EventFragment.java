/*
 * Shows a paged list of events, plus a floating action button that fans out five publish buttons
 * over a dimming cover. The list loads through the shared CloudoorApi singleton. loadEvents
 * records the id of each request it sends, and networkListener acts only on responses with a
 * matching id, either replacing the adapter's rows or appending to them depending on the offset.
 * Joins follow the same pattern with their own request id and event id. The menu state lives in
 * expanded, which toggleMenu flips after calling showMenu or hideMenu, and onBackPressed reads it
 * to close the menu instead of leaving.
 */
package com.brivavik.cloudoor.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.PublishEventActivity;
import com.brivavik.cloudoor.adapter.EventListAdapter;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.AnimatedTextView;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the event list and the menu for publishing events
 *
 */
public class EventFragment extends BackHandledFragment{

    /**
     * True while the publish menu is shown; only toggleMenu changes it.
     */
    private boolean expanded = false;
    private FloatingActionButton fab;
    private AnimatedTextView gambleBtn;
    private AnimatedTextView sportBtn;
    private AnimatedTextView gatheringBtn;
    private AnimatedTextView squareDanceBtn;
    private AnimatedTextView otherBtn;
    private View cover;
    /**
     * Menu buttons in the order they appear; showMenu walks it forward and hideMenu walks it
     * backward to stagger them.
     */
    private List<AnimatedTextView> buttons;
    /**
     * Built on the first showMenu and reused afterwards, so hideMenu can reverse the same 0 to 45
     * degree turn; hideMenu only runs when expanded is true, which needs a showMenu first.
     */
    private ObjectAnimator rotateAnimator;

    private EventListAdapter adapter;
    private LoadMoreRecycleView eventList;
    private ImageView emptyImage;

    private int pageSize = 10;
    /**
     * Offset of the next page to fetch; loadEvents sets it and each matching response advances it
     * by the number of events received.
     */
    private int offset;

    /**
     * Id of the latest list request; responses carrying any other id are ignored, so only the
     * answer to the latest request changes the list.
     */
    private int requestId;

    /**
     * Id and event of the last join request, kept as a pair so the confirmation marks the right
     * event; a second join before the first answers replaces both.
     */
    private int joinRequestId;
    private String joinEventId;

    @Override
    public boolean onBackPressed() {
        // With the menu open, back closes it and returns true to consume the press; otherwise
        // false leaves the press to the host.
        if (expanded){
            toggleMenu();

            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance, matching the removal in onDestroy rather than
        // being tied to the view.
        CloudoorApi.getInstance().addListener(networkListener);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads from offset 0, which resets paging and replaces the list when the
        // response arrives.
        loadEvents(0, pageSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkListener);
    }

    private LoadMoreRecycleView.OnRecycleLoadMoreListener loadMoreListener = new LoadMoreRecycleView.OnRecycleLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Continues from the offset advanced by earlier responses; for example, after two full
            // pages of 10 it asks for offset 20, limit 10.
            loadEvents(offset, pageSize);
        }
    };

    private void loadEvents(int offset, int limit){
        // A load from zero turns load-more back on, since an empty page may have turned it off,
        // and shows the waiting dialog; later pages load without the dialog.
        if (offset == 0){
            eventList.setCanLoadMore(true);
            showProgressDialogMessageRes(R.string.common_waiting);
        }
        // Stored before the response arrives so onEventList can tell a first page (replace) from a
        // later one (append).
        this.offset = offset;
        requestId = CloudoorApi.getInstance().sendActivityList(offset, limit);
    }

    private void initViews(View view){
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.event);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(buttonClickListener);

        // The order of adding here sets the stagger order of the menu animations.
        buttons = new ArrayList<>();
        gambleBtn = (AnimatedTextView)view.findViewById(R.id.gamble_btn);
        gambleBtn.setOnClickListener(buttonClickListener);
        buttons.add(gambleBtn);

        sportBtn = (AnimatedTextView)view.findViewById(R.id.sport_btn);
        sportBtn.setOnClickListener(buttonClickListener);
        buttons.add(sportBtn);

        gatheringBtn = (AnimatedTextView)view.findViewById(R.id.gathering_btn);
        gatheringBtn.setOnClickListener(buttonClickListener);
        buttons.add(gatheringBtn);

        squareDanceBtn = (AnimatedTextView)view.findViewById(R.id.square_dance_btn);
        squareDanceBtn.setOnClickListener(buttonClickListener);
        buttons.add(squareDanceBtn);

        otherBtn = (AnimatedTextView)view.findViewById(R.id.other_btn);
        otherBtn.setOnClickListener(buttonClickListener);
        buttons.add(otherBtn);

        cover = view.findViewById(R.id.cover);
        // The cover matches no case in the switch, so tapping it only toggles, which closes the
        // open menu.
        cover.setOnClickListener(buttonClickListener);

        emptyImage = (ImageView)view.findViewById(R.id.empty_iv);

        // recycler view
        eventList = (LoadMoreRecycleView)view.findViewById(R.id.recycler_view);
        // Starts with no rows; networkListener fills it.
        adapter = new EventListAdapter(new ArrayList<Event>(), getActivity(), eventListener);
        eventList.setAdapter(adapter);
        eventList.setOnLoadMoreListener(loadMoreListener);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each publish button opens the publish screen with its own type number from 1 to 5
            // after 300 ms, so the menu has begun closing before the new screen starts.
            switch (v.getId()){
                case R.id.gamble_btn:{

                    gambleBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishEventActivity.start(getActivity(), 1);
                        }
                    }, 300);

                    break;
                }case R.id.sport_btn:{

                    sportBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishEventActivity.start(getActivity(), 2);
                        }
                    }, 300);

                    break;
                }case R.id.gathering_btn:{

                    gatheringBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishEventActivity.start(getActivity(), 3);
                        }
                    }, 300);

                    break;
                }case R.id.square_dance_btn:{

                    squareDanceBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishEventActivity.start(getActivity(), 4);
                        }
                    }, 300);

                    break;
                }case R.id.other_btn:{

                    otherBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PublishEventActivity.start(getActivity(), 5);
                        }
                    }, 300);

                    break;
                }
            }

            // Runs for every click: the FAB opens or closes the menu, and a publish button or the
            // cover closes it.
            toggleMenu();
        }
    };

    private void toggleMenu(){
        // Chooses the animation from the current state, then flips the flag at once, even though
        // the animations run for 500 ms.
        if (!expanded){
            showMenu();
        }else{
            hideMenu();
        }

        expanded = !expanded;
    }

    private void showMenu(){
        // Animates from the cover's current alpha to 1, so a show started during a hide continues
        // from the fade's current point.
        ObjectAnimator coverAnimator = ObjectAnimator.ofFloat(cover, "alpha", 1);
        coverAnimator.setInterpolator(new DecelerateInterpolator());
        coverAnimator.setDuration(500);

        if (rotateAnimator == null){
            rotateAnimator = ObjectAnimator.ofFloat(fab, "rotation", 0f, 45f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(500);
        }

        // Made visible before the fade starts; only hideMenu's fade end sets it back to GONE.
        cover.setVisibility(View.VISIBLE);
        coverAnimator.start();
        rotateAnimator.start();

        // buttons appear one after another, 50 ms apart
        int delay = 0;
        for (int index = 0; index < buttons.size(); index++){
            final AnimatedTextView button = buttons.get(index);
            button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.show();
                }
            }, delay);

            delay += 50;
        }
    }

    private void hideMenu(){
        // Fades to 0 and removes the cover only in onAnimationEnd, so it stays visible through the
        // fade.
        ObjectAnimator coverAnimation = ObjectAnimator.ofFloat(cover, "alpha", 0);
        coverAnimation.setInterpolator(new DecelerateInterpolator());
        coverAnimation.setDuration(500);
        coverAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        coverAnimation.start();
        // Plays the 0 to 45 degree turn backwards, bringing the FAB back to 0.
        rotateAnimator.reverse();

        // buttons disappear in reverse order, 50 ms apart
        int delay = 0;
        // Mirrors showMenu: the last button added (other) hides at 0 ms and the first (gamble) at
        // 200 ms.
        for (int index = buttons.size() - 1; index >= 0; index--){
            final AnimatedTextView button = buttons.get(index);
            button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.hide();
                }
            }, delay);

            delay += 50;
        }
    }

    /**
     * A join sends the toggle request. Only its success, in onEventJoinConfirmed, marks the event
     * joined in the adapter.
     */
    private EventListAdapter.OnEventActionListener eventListener = new EventListAdapter.OnEventActionListener() {
        @Override
        public void onJoinClick(String eventId) {
            // Sends the join with true and remembers which event it is for, so
            // onEventJoinConfirmed can mark that row.
            joinRequestId = CloudoorApi.getInstance().sendPresentSocial(eventId, true);
            joinEventId = eventId;
        }

        @Override
        public void onEventClick(Event event) {
            EventDetailActivity.launchWithEvent(getActivity(), event);
        }
    };

    private ResponseListener networkListener = new ResponseListener() {
        @Override
        public void onEventList(int requestId, List<Event> events) {
            if (EventFragment.this.requestId == requestId){
                dismissProgressDialog();
                eventList.finishLoading();

                // An empty page turns off load-more and leaves offset unchanged; a non-empty page
                // replaces the rows at offset 0 and appends otherwise. For example, offset 0 with
                // 10 events sets offset to 10, and a next page of 4 appends and makes it 14.
                if (events.size() == 0){
                    eventList.setCanLoadMore(false);
                }else{
                    if (offset == 0){
                        adapter.setEvents(events);
                    }else{
                        adapter.addEvents(events);
                    }

                    offset += events.size();
                }

                // The empty image follows the adapter's total, so an empty later page leaves
                // earlier rows shown.
                if (adapter.getItemCount() == 0){
                    emptyImage.setVisibility(View.VISIBLE);
                }else{
                    emptyImage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onActivityListFailed(int requestId, String text) {
            // A failed page leaves the rows, offset and load-more flag unchanged, so the next
            // load-more asks for the same offset again.
            if (EventFragment.this.requestId == requestId){
                dismissProgressDialog();
                eventList.finishLoading();

                if (adapter.getItemCount() == 0){
                    emptyImage.setVisibility(View.VISIBLE);
                }else{
                    emptyImage.setVisibility(View.GONE);
                }

                showToast(text);
            }
        }

        @Override
        public void onEventJoinConfirmed(int requestId) {
            // Only the last join's confirmation marks a row; confirmations for earlier joins are
            // ignored.
            if (joinRequestId == requestId){
                adapter.onEventJoined(joinEventId);
                showToastRes(R.string.joined_success);
            }
        }

        @Override
        public void onPresentSocialFailed(int requestId, String e) {
            if (joinRequestId == requestId){
                showToast(e);
            }
        }

        @Override
        public void onLoopBack(int requestId, LoopBack loopBack) {
            // 16 is the type EventDetailFragment sends after a successful join. Loop-backs are
            // not filtered by request id.
            if (loopBack.mType == 16){
                // The payload is cast to the event id string.
                String eventId = (String)loopBack.mData;
                adapter.onEventJoined(eventId);
            }
        }
    };

}
