/*
 * Shows the user's starred adverts, events and used trades. onCreateView fills the adapter from
 * CollectionDao's stored lists, and onStart asks the server for the star list; apiListener saves
 * each returned list and hands all three to the adapter. A confirmed long press on an event or
 * trade sends an unstar request and remembers the item; when the server confirms, the item leaves
 * both the DAO and the adapter. Request ids tie each reply to the request this fragment sent.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.adapter.CollectionAdapter;
import com.brivavik.cloudoor.database.dao.CollectionDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.bean.meta.StarListBean;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;

/**
 * My collection: the adverts, events and used trades I starred. The copy kept in CollectionDao
 * shows at once; the star list from the server then replaces it, and is kept in its place. A tap
 * opens the item; a long press on an event or a trade takes its star off.
 */
public class CollectionFragment extends BaseFragment {

    private CollectionAdapter adapter;
    private int requestId;
    private int unstarRequestId;
    private Object unstarredItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and removing in onDestroy keeps the listener for the fragment's
        // whole life, across view recreations.
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collection, container, false);
        LoadMoreRecycleView recyclerView = (LoadMoreRecycleView) v.findViewById(R.id.recycler_view);
        LinearLayout emptyLayout = (LinearLayout) v.findViewById(R.id.empty_layout);
        CollectionDao dao = CollectionDao.getInstance();
        // The stored lists show at once, before any server reply.
        adapter = new CollectionAdapter(getActivity(), dao.getMerchantAdverts(), dao.getEvents(),
                dao.getUsedTrades(), emptyLayout, adapterListener);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every onStart, so returning to the screen refreshes the list; requestId is
        // overwritten, so only the latest request's reply is handled.
        requestId = CloudoorApi.getInstance().sendStarList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    private CollectionAdapter.OnItemActionListener adapterListener = new CollectionAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(int type, int position) {
            // type comes from the adapter and decides how the item at that position is cast.
            Object item = adapter.getItem(position);
            switch (type) {
                case CollectionAdapter.TYPE_ADVERT:
                    MerchantActivity.start(getActivity(), (MerchantAdvert) item);
                    break;
                case CollectionAdapter.TYPE_EVENT:
                    EventDetailActivity.launchWithEvent(getActivity(), (Event) item);
                    break;
                case CollectionAdapter.TYPE_USED_TRADE:
                    UsedTradeDetailActivity.start(getActivity(), (UsedTrade) item);
                    break;
            }
        }

        @Override
        public void onItemLongClick(int position) {
            final Object item = adapter.getItem(position);
            // Adverts cannot be unstarred here; only events and used trades open the dialog.
            if (!(item instanceof Event) && !(item instanceof UsedTrade)) {
                return;
            }
            DialogUtils.showResDialog(getActivity(), R.string.cancel_collection_content, R.string.ok,
                    R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The item is kept in a field because the reply carries only the
                                // request id; a second unstar before the first reply replaces it.
                                unstarredItem = item;
                                String socialId = item instanceof Event ? ((Event) item).getSocialId()
                                        : ((UsedTrade) item).getSocialId();
                                // false asks the server to take the star off.
                                unstarRequestId = CloudoorApi.getInstance().sendStarSocial(socialId, false);
                            }
                        }
                    });
        }
    };

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onStarList(int result, StarListBean bean) {
            // Replies to requests other than this fragment's latest star-list request are ignored.
            if (requestId == result) {
                CollectionDao dao = CollectionDao.getInstance();
                // A null list is not saved, so the DAO keeps its old copy; the adapter is still
                // handed exactly what the server sent.
                if (bean.getAdverts() != null) {
                    dao.saveMerchantAdverts(bean.getAdverts());
                }
                if (bean.getActivities() != null) {
                    dao.saveEvents(bean.getActivities());
                }
                if (bean.getUsedTrades() != null) {
                    dao.saveUsedTrades(bean.getUsedTrades());
                }
                adapter.setData(bean.getAdverts(), bean.getActivities(), bean.getUsedTrades());
            }
        }

        @Override
        public void onStarListFailed(int result, String data) {
            if (requestId == result) {
                showToast(data);
            }
        }

        @Override
        public void onSocialStarUpdated(int result) {
            // A null unstarredItem means no unstar is pending or its reply was already handled.
            if (unstarRequestId == result && unstarredItem != null) {
                // The DAO type constant matches the item's class so the right stored entry is
                // removed.
                if (unstarredItem instanceof Event) {
                    CollectionDao.getInstance().removeCollection(CollectionDao.TYPE_EVENT, ((Event) unstarredItem).getSocialId());
                } else {
                    CollectionDao.getInstance().removeCollection(CollectionDao.TYPE_USED_TRADE, ((UsedTrade) unstarredItem).getSocialId());
                }
                adapter.removeItem(unstarredItem);
                // Cleared so a repeated callback with the same id does nothing.
                unstarredItem = null;
                showToastRes(R.string.cancel_collection_success);
            }
        }

        @Override
        public void onStarSocialFailed(int result, String data) {
            // On failure unstarredItem stays set and the list is unchanged; only the message
            // shows.
            if (unstarRequestId == result) {
                showToast(data);
            }
        }
    };
}
