/*
 * Shows the friends stored by RelationDao as a list sorted by index letter, then by nickname, with
 * a side bar for jumping to a letter. The "Flag" argument picks the mode. In mode 0 a header row
 * opens user search and shows the friend count, and tapping a friend opens a chat. In mode 1
 * tapping a friend returns it to FriendListActivity as the result, and the activity finishes. The
 * host must be a FriendListActivity, because onCreate casts to it and onCreateView uses its title
 * bar.
 */
package com.brivavik.cloudoor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.FriendListActivity;
import com.brivavik.cloudoor.adapter.FriendListAdapter;
import com.brivavik.cloudoor.adapter.FriendListAdapter.FriendItem;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.SearchUserActivity;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.widget.SideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 *
 * 好友列表页面
 *
 */
public class FriendListFragment extends BaseFragment {

	private static final int FRIEND_FLAG = RelationDao.FLAG_FRIEND;

	private FriendListActivity activity;

	private ListView listView;
	private SideBar sideBar;
	private FriendListAdapter adapter;
	private TextView countText;

	/**
	 * 0 means browse and 1 means pick; any other value sets no item click listener.
	 */
	private int mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (FriendListActivity) getActivity();
        // getArguments() must not be null; a missing "Flag" reads as 0, the browse mode.
        mode = getArguments().getInt("Flag");
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.getTitleBar().setTitle(R.string.friend_list);
		View view = inflater.inflate(R.layout.fragment_friend_list, container, false);

		initViews(view);

		setupList();

		return view;
	}

	private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);

        TextView sideBarText = (TextView) view.findViewById(R.id.sidebar_tv);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        sideBar.setTextView(sideBarText);

        // This row holds the count view; it is added as a header only in mode 0, but countText is
        // bound in every mode and setupList writes to it either way.
        View addFooterView = LayoutInflater.from(activity).inflate(R.layout.item_view_friend_list_add, null);

        countText = (TextView) addFooterView.findViewById(R.id.number_tv);

        if (mode == 0) {
            listView.addHeaderView(addFooterView);
            listView.setOnItemClickListener(itemClickListener);
        }
        else if(mode == 1) {
            listView.setOnItemClickListener(pickListener);
        }
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In this mode position 0 is the header, so friend rows sit one place later than their
			// adapter index; opening search also hides the count.
			if(position == 0){
                if(countText.getVisibility() == View.VISIBLE) {
                    countText.setVisibility(View.INVISIBLE);
                }
                SearchUserActivity.start(activity);
			}
            else {
                 ChatActivity.start(activity, adapter.getFriendItem(position - 1).getFriend().getUserId(), 1);
			}
		}
	};

    private AdapterView.OnItemClickListener pickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // Pick mode has no header, so the list position indexes the adapter directly; -1 is
            // Activity.RESULT_OK.
            intent.putExtra("Friend", adapter.getFriendItem(position).getFriend());
            activity.setResult(-1, intent);
            activity.finish();
        }
    };
	        
    private SideBar.OnTouchingLetterChangedListener letterListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Only the first character of the touched label is used, and -1 means no friend under
            // it. Header rows are added because setSelection counts them, so a letter at adapter
            // position 3 selects list row 4 in mode 0.
            int position = adapter.getPositionForLetter(s.charAt(0));
            if (position != -1) {
            	listView.setSelection(position + listView.getHeaderViewsCount());
            }

        }
    };

	private void setupList(){
		sideBar.setOnTouchingLetterChangedListener(letterListener);
        adapter = new FriendListAdapter(activity, loadFriends());
		listView.setAdapter(adapter);
		String count = countFriends();
		// The count stays hidden when countFriends returns null, that is, when there are no friend
		// ids.
		if(!TextUtils.isEmpty(count)){
			countText.setVisibility(View.VISIBLE);
			countText.setText(count);
		}
	}

    private String countFriends(){
        // Counts ids stored with the friend flag, a separate query from the map that loadFriends
        // reads.
        List<?> idList = RelationDao.getInstance().getUserIdsByFlag(FRIEND_FLAG);
        if(idList != null && idList.size() != 0){
            return idList.size()+"";
        }
        return null;
    }
    
    private void sortFriends(List<FriendItem> idList){
    	Collections.sort(idList, new Comparator<FriendItem>() {
			
			@Override
			public int compare(FriendItem lhs, FriendItem rhs) {
				return compareFriends(lhs, rhs);
			}
			
			public int compareFriends(FriendItem f1, FriendItem f2){
				// Letters compare as char codes; on a tie, nicknames decide through case-sensitive
				// String.compareTo.
				if (f1.getLetter() != f2.getLetter()) {
					return f1.getLetter() - f2.getLetter();
				} else {
					return f1.getFriend().getNickname().compareTo(f2.getFriend().getNickname());
				}
			}
		});
    }

    private ArrayList<FriendItem> loadFriends(){
        // A null map gives an empty sorted list.
        Map<String,Friend> friends = RelationDao.getInstance().getFriends();
        ArrayList<FriendItem> friendsItemList = new ArrayList<>();
        if(friends!=null){
            Collection<Friend> vaList = friends.values();
            for(Friend friend: vaList){
                friendsItemList.add(new FriendItem(friend));
            }
        }
        sortFriends(friendsItemList);
        return friendsItemList;
    }
}
