/*
 * Shows the user's borrowed keys and own keys as a two-group list that cannot collapse, first from
 * the file cache and then from the server. onCreate registers a listener with the shared
 * CloudoorApi instance and asks for borrowed keys; that reply, or its failure, then asks for own
 * keys, and the own-keys reply rebuilds both groups. A key's action either confirms and returns it
 * or opens the lend screen, with the tapped positions kept in fields in between. A successful
 * return and a type 4 loop-back message both restart the borrowed-then-own reload.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.KeyRecordActivity;
import com.brivavik.cloudoor.activity.LendKeyActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.adapter.KeyManagementAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.DoorKeyBean;
import com.brivavik.cloudoor.network.bean.meta.DetailKey;
import com.brivavik.cloudoor.network.bean.meta.Key;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.FilePersistence;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 钥匙管理
 */
public class KeyManageFragment extends BaseFragment{

	/**
	 * Id of the latest borrowed-keys request; borrowed-key replies carrying any other id are
	 * ignored.
	 */
	private int borrowRequestId;
	/**
	 * Cache name under which the borrowed list is saved after each reply and read back in
	 * onActivityCreated.
	 */
	private final String borrowKeysCacheKey = "my_borrow_keys";
	
	private int keysRequestId;
	private final String keysCacheKey = "my_keys";
	
	private int remandRequestId;
	/**
	 * Positions of the last tapped key, read later by the confirm dialog and by onKeyReturned.
	 */
	private int selectedGroup, selectedChild;
	
	private ExpandableListView keyListView;
	private KeyManagementAdapter keyAdapter;
	private TextView addKeyText, defaultOneText, defaultTwoText;
	
	/**
	 * Filled by onBorrowedKeyList and reused by onDoorKeyList as group 0, so the borrowed group
	 * only appears on screen once the own-keys reply arrives.
	 */
	private List<DetailKey> borrowedKeys = new ArrayList<>();
	
	public KeyManageFragment(){}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration pairs with the removal in onDestroy; the borrowed-keys request sent next
		// starts the load chain.
		CloudoorApi.getInstance().addListener(keyResponseListener);
		loadBorrowRequestId();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_key_management, container, false);
		keyListView = (ExpandableListView) view.findViewById(R.id.key_elv);
		addKeyText = (TextView) view.findViewById(R.id.add_key_tv);
		defaultOneText = (TextView) view.findViewById(R.id.default_one_tv);
		defaultTwoText = (TextView) view.findViewById(R.id.default_two_tv);
		
		// No indicator is drawn because groupClickListener consumes every group click, so groups
		// never collapse.
		keyListView.setGroupIndicator(null);
		keyListView.setOnGroupClickListener(groupClickListener);
		
		keyAdapter = new KeyManagementAdapter(getActivity());
		keyAdapter.setKeyActionListener(childClickListener);
		keyListView.setAdapter(keyAdapter);
		addKeyText.setOnClickListener(addKeyClickListener);
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The TypeToken keeps the DetailKey element type, which Gson would lose from a plain List
		// class.
		Type listType = new TypeToken<List<DetailKey>>(){}.getType();
		List<DetailKey> borrowKeys = (List<DetailKey>) FilePersistence.loadObject(listType, borrowKeysCacheKey);
		List<DetailKey> myKeys = (List<DetailKey>) FilePersistence.loadObject(listType, keysCacheKey);
		
		// Group 0 holds borrowed keys and group 1 own keys; a missing or empty cache adds no
		// group.
		if(borrowKeys != null && borrowKeys.size() > 0){
			keyAdapter.addGroup(borrowKeys, 0);
		}
		if(myKeys != null && myKeys.size() > 0){
			keyAdapter.addGroup(myKeys, 1);
		}
		
		// With no cached groups the list is left as the layout set it until onDoorKeyList decides
		// what to show.
		if(keyAdapter.getGroupCount() > 0){
			keyAdapter.notifyDataSetChanged();
			for(int i = 0; i < keyAdapter.getGroupCount(); i++){
				keyListView.expandGroup(i);
			}
			addKeyText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_key_manage, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.record:
				KeyRecordActivity.start(getActivity());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(keyResponseListener);
	}

	/**
	 * 加载借来的钥匙
	 */
	private void loadBorrowRequestId() {
		borrowRequestId = CloudoorApi.getInstance().sendMyBorrowKeys();
	}
	
	/**
	 * 加载拥有的钥匙
	 */
	private void loadKeysRequestId(){
		keysRequestId = CloudoorApi.getInstance().sendMyKeys();
	}
	
	/**
	 * 退回钥匙
	 * @param zoneId	钥匙所在一级区域Id
	 * @param keyName	钥匙名称
	 */
	private void remandKey(String zoneId, String keyName){
		// Only the latest remand id is kept, so a second remand before the first answers replaces
		// it. The progress dialog is closed in onKeyReturned or onRemandKeyFailed.
		remandRequestId = CloudoorApi.getInstance().sendRemandKey(zoneId, keyName);
		showProgressDialogMessageRes(R.string.remanding_key);
	}
	
	private KeyManagementAdapter.KeyActionListener childClickListener = new KeyManagementAdapter.KeyActionListener() {
		@Override
		public void onKeyAction(View v, int group, int child, int type) {
			// These positions are kept in fields so that the confirm dialog and onKeyReturned act on
			// the same key. A later tap overwrites them.
			selectedGroup = group;
			selectedChild = child;
			// Type 1 returns the key and type 0 lends it; any other type only updates the stored
			// positions.
			if(type == 1){
				//退回钥匙
				DialogUtils.showResDialogAll(getActivity(), 
						0, R.string.whether_remand_key, R.string.yes, 
						R.string.no, dialogClickListener).show();
			} else if(type == 0){
				//出借钥匙
				DetailKey detailKey = keyAdapter.getKey(group, child);
				// The lend screen gets the key name, zone-user id, address, door type and the
				// tapped group and child positions.
				LendKeyActivity.start(getActivity(), 0, detailKey.getKey().getName(), 
						detailKey.getZoneUserId(), detailKey.getAddress(), detailKey.getKey().getDoorType(), 
						selectedGroup, selectedChild);
			}
		}
	};
	
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button starts the return; every button dismisses the dialog.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					DetailKey detailKey = keyAdapter.getKey(selectedGroup, selectedChild);
					remandKey(detailKey.getL1ZoneId(), detailKey.getKey().getName());
					break;
			}
			dialog.dismiss();
		}
	};
	
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			//拦截点击，分组始终保持展开
			return true;
		}
	};
	
	private View.OnClickListener addKeyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//跳转到H5
			WebActivity.startWithType(getActivity(), 11, false);
		}
	};
	
	private ResponseListener keyResponseListener = new ResponseListener() {
		@Override
		public void onBorrowedKeyList(int requestId, List<DoorKeyBean> doorKeyBeans) {
			if(borrowRequestId == requestId){
				// Cleared before refilling so repeated reloads do not stack duplicate keys.
				if(borrowedKeys.size() > 0){
					borrowedKeys.clear();
				}
				if(doorKeyBeans.size() > 0){
					for(int i = 0; i < doorKeyBeans.size(); i ++){
						DoorKeyBean doorKeyBean = doorKeyBeans.get(i);
						// Each bean is flattened to one DetailKey per key, all carrying that
						// bean's zone id, zone-user id and address; two beans holding 3 and 1 keys
						// give 4 entries.
						for(int j = 0; j < doorKeyBean.getKeys().size(); j ++){	
							DetailKey detailKey = new DetailKey(doorKeyBean.getL1ZoneId(), 
									doorKeyBean.getZoneUserId(), doorKeyBean.getAddress(), (Key) doorKeyBean.getKeys().get(j));
							borrowedKeys.add(detailKey);
						}
					}
				}
				//刷新我的钥匙
				loadKeysRequestId();
				// The own-keys request is sent before the save; the screen itself is only redrawn
				// in onDoorKeyList.
				FilePersistence.saveObject(borrowedKeys, List.class, borrowKeysCacheKey);
			}
		}
		
		@Override
		public void onMyBorrowKeysFailed(int requestId, String message) {
			if(borrowRequestId == requestId){
				showToast(message);
				// Own keys still load after a failure, and borrowedKeys keeps whatever it held
				// before.
				loadKeysRequestId();
			}
		}
		
		@Override
		public void onDoorKeyList(int requestId, List<DoorKeyBean> doorKeyBeans) {
			if(keysRequestId == requestId){
				List<DetailKey> myKeys = new ArrayList<>();
				if(doorKeyBeans.size() > 0){
					for(int i = 0; i < doorKeyBeans.size(); i ++){
						DoorKeyBean doorKeyBean = doorKeyBeans.get(i);
						for(int j = 0; j < doorKeyBean.getKeys().size(); j ++){	
							DetailKey detailKey = new DetailKey(doorKeyBean.getL1ZoneId(), 
									doorKeyBean.getZoneUserId(), doorKeyBean.getAddress(), (Key) doorKeyBean.getKeys().get(j));
							myKeys.add(detailKey);
						}
					}
				}
				// Both groups are rebuilt from scratch, so the adapter never mixes old and new
				// entries.
				keyAdapter.clearGroups();
				if(borrowedKeys.size() > 0){
					keyAdapter.addGroup(borrowedKeys, 0);
				}
				if(myKeys.size() > 0){
					// Sorted by DetailKey's own ordering; the borrowed group keeps the server's
					// order.
					Collections.sort(myKeys);
					keyAdapter.addGroup(myKeys, 1);
				}
				keyAdapter.notifyDataSetChanged();
				// With no keys at all the list is hidden and the two placeholder texts are shown
				// instead.
				if(keyAdapter.getGroupCount() == 0){
					keyListView.setVisibility(View.GONE);
					defaultOneText.setVisibility(View.VISIBLE);
					defaultTwoText.setVisibility(View.VISIBLE);
				} else {
					defaultOneText.setVisibility(View.GONE);
					defaultTwoText.setVisibility(View.GONE);
					keyListView.setVisibility(View.VISIBLE);
					for(int i = 0; i < keyAdapter.getGroupCount(); i++){
						keyListView.expandGroup(i);
					}
				}
				// The add-key text is shown whether or not any key exists.
				addKeyText.setVisibility(View.VISIBLE);
				// The cached copy is the sorted list, so a later cache load shows the same order.
				FilePersistence.saveObject(myKeys, List.class, keysCacheKey);
			}
		}
		
		@Override
		public void onMyKeysFailed(int requestId, String message) {
			if(keysRequestId == requestId){
				// On failure the groups already on screen stay as they are.
				showToast(message);
			}
		}
		
		@Override
		public void onKeyReturned(int requestId) {
			if(remandRequestId == requestId){
				dismissProgressDialog();
				showToastRes(R.string.remand_key_success);
				// The key is removed at the positions stored on the last tap, then the
				// borrowed-then-own reload refreshes both groups from the server.
				keyAdapter.removeKey(selectedGroup, selectedChild);
				loadBorrowRequestId();
			}
		}
		
		@Override
		public void onRemandKeyFailed(int requestId, String message) {
			if(remandRequestId == requestId){
				dismissProgressDialog();
				showToast(message);
			}
		}
		
		@Override
		public void onLoopBack(int requestId, LoopBack loopBack) {
			// This handler does not check requestId; any type 4 message marks a key lent and
			// triggers a reload.
			if(loopBack.mType == 4){
				String doorKeyCode = (String) loopBack.mData;
				// The first character of the code is the zone id and the rest the zone-user id;
				// "512" gives zone 5 and zone-user 12, and a non-digit part makes Integer.valueOf
				// throw.
				int zoneId = Integer.valueOf(doorKeyCode.substring(0, 1));
				int zoneUserId = Integer.valueOf(doorKeyCode.substring(1));
				keyAdapter.markKeyLent(zoneId, zoneUserId);
				loadBorrowRequestId();
			}
		}
	};
}
