/*
 * Shows the users who attended an event, identified by the "bundle_event_id" argument. One
 * request, for up to 100 users from offset 0, is sent once the view is built. The reply, matched
 * by sequence, either fills the adapter with users and their join times or shows the empty text.
 * Without an event id nothing is requested.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.adapter.ParticipantAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetPresentedUsersBean;
import com.brivavik.cloudoor.network.bean.meta.ChatUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.LoadMoreListView;

import java.util.List;

public class ParticipantListFragment extends BaseFragment {

    private TextView emptyView;
    private LoadMoreListView listView;
    private ParticipantAdapter adapter;

    private String eventId;
    /**
     * Sequence returned by sendPresentedUsers. Replies with any other sequence are ignored.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.presented_users);
        CloudoorApi.getInstance().addListener(networkCallback);
        Bundle bundle = getArguments();
        // With no arguments eventId stays null, which loadParticipants treats as nothing to load.
        if (bundle != null) {
            eventId = bundle.getString("bundle_event_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant_list, container, false);
        initViews(view);
        // Runs after initViews because the reply handler uses emptyView and adapter.
        loadParticipants();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private void loadParticipants() {
        if (!TextUtils.isEmpty(eventId)) {
            showProgressDialogMessageRes(R.string.common_waiting);
            // A single fixed window of offset 0 and size 100. Nothing here asks for later users.
            requestId = CloudoorApi.getInstance().sendPresentedUsers(eventId,  0, 100);
        }
    }

    private ResponseListener networkCallback = new ResponseListener() {

        @Override
        public void onPresentedUsers(int sequence, GetPresentedUsersBean getPresentedUsersBean) {
            if (requestId == sequence) {
                dismissProgressDialog();
                List<ChatUser> participants = getPresentedUsersBean.getUsers();
                // A null or empty user list shows the empty text and leaves the adapter unchanged.
                if(participants != null && participants.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    // The join times from the same reply are passed along with the users.
                    adapter.addParticipants(participants, getPresentedUsersBean.getJoinedTimes());
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPresentedUsersFailed(int sequence, String text) {
            if (requestId == sequence) {
                // On failure only the progress dialog is closed. The text is not shown and the
                // empty view keeps its state.
                dismissProgressDialog();
            }
        }

    };

    private void initViews(View view) {
        emptyView = (TextView)view.findViewById(R.id.empty_tv);
        listView = (LoadMoreListView) view.findViewById(R.id.listView);
        adapter = new ParticipantAdapter(this.getActivity());
        listView.setAdapter(adapter);
    }

}
