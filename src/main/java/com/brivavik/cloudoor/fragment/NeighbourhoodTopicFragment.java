/*
 * Pages through topics with an offset that grows by each page's size. Depending on the account's
 * role, it sends either a by-city or a by-scope list request. Responses arrive through
 * networkCallback, which is registered in onCreate and removed in onDestroy, and are kept only
 * when their id matches the last request sent. onTopics merges a page into the adapter: offset 0
 * starts the list over, and a short page ends load-more. The list is rebuilt from offset 0 each
 * time the view is created and on loop-back 24.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.CircleOfNeighbourhoodDetailActivity;
import com.brivavik.cloudoor.adapter.TopicAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.LoadMoreListView;

import java.util.List;

/**
 * One tab of the neighbourhood circle: the topics of the same city (scope 0) or of the same zone
 * (scope 1), a page at a time. An account without a role (not yet authenticated, no zone) sees
 * the topics of the fixed city instead, as the used-trade list does. A tap opens the topic; a
 * topic published, liked, commented or deleted (loop-back 24) reloads the first page.
 */
public class NeighbourhoodTopicFragment extends BaseFragment {

    private static final String SCOPE_KEY = "scope";
    /** The city shown to accounts without a zone (Changsha). */
    private static final int DEFAULT_CITY_ID = 430100;

    /**
     * Read from the arguments in onCreate; newInstance is how it gets set.
     */
    private int scope;
    /**
     * Id of the last list request. An older request's answer no longer matches and is dropped.
     */
    private int requestId;
    /**
     * Count of topics already shown, and so the offset of the next page. It is reset to 0 to
     * reload.
     */
    private int offset;
    private int pageSize = 10;

    private LoadMoreListView listView;
    private TextView emptyView;
    private TopicAdapter adapter;

    public static Fragment newInstance(int scope) {
        NeighbourhoodTopicFragment fragment = new NeighbourhoodTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SCOPE_KEY, scope);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scope = getArguments().getInt(SCOPE_KEY);
        CloudoorApi.getInstance().addListener(networkCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_neighbourhood_topic, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.empty_tv);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        adapter = new TopicAdapter(getActivity(), scope);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);
        // A recreated view starts again from the first page, since its adapter is new and empty.
        offset = 0;
        loadTopics();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private void loadTopics() {
        // Role 0 takes the city list for DEFAULT_CITY_ID and ignores the scope. The role is
        // checked on every load, not once.
        if (AccountDao.getInstance().getCurrentAccount().role == 0) {
            requestId = CloudoorApi.getInstance().sendTopicListByCity(DEFAULT_CITY_ID, offset, pageSize);
        } else {
            // sendTopicListByScope hands its arguments on in order to TopicByScopeRequest(scope,
            // offset, limit).
            requestId = CloudoorApi.getInstance().sendTopicListByScope(scope, offset, pageSize);
        }
    }

    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the current offset, so it asks for the page after the ones already shown.
            loadTopics();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            // Only Topic items open the detail; any other item the adapter returns is ignored.
            if (item instanceof Topic) {
                CircleOfNeighbourhoodDetailActivity.launchWithTopic(getActivity(), (Topic) item);
            }
        }
    };

    private void onTopics(List<Topic> topics) {
        listView.finishLoading();
        // A first page replaces what the list held and allows loading more again, undoing an
        // earlier end of list.
        if (offset == 0) {
            adapter.clearTopics();
            listView.setCanLoadMore(true);
        }
        // A page shorter than pageSize is taken as the last one: with 10 and then 4 topics, offset
        // ends at 14 and load-more stops.
        if (topics.size() < pageSize) {
            listView.setCanLoadMore(false);
        }
        offset += topics.size();
        adapter.addTopics(topics);
        // The empty text shows only when no topic at all has been loaded, not when a later page
        // comes back empty.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showError(String text) {
        // The offset is left as it was, so the next load-more asks for the same page again.
        listView.finishLoading();
        showToast(text);
    }

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onTopicListByScope(int result, List<Topic> topics) {
            if (requestId == result) {
                onTopics(topics);
            }
        }

        @Override
        public void onTopicListByCity(int result, List<Topic> topics) {
            if (requestId == result) {
                onTopics(topics);
            }
        }

        @Override
        public void onTopicListByScopeFailed(int result, String data) {
            if (requestId == result) {
                showError(data);
            }
        }

        @Override
        public void onTopicListByCityFailed(int result, String data) {
            if (requestId == result) {
                showError(data);
            }
        }

        @Override
        public void onLoopBack(int result, LoopBack loopBack) {
            // listView is null until onCreateView has run. A loop-back before then is skipped,
            // since onCreateView loads the first page itself.
            if (loopBack.mType == 24 && listView != null) {
                offset = 0;
                loadTopics();
            }
        }
    };
}
