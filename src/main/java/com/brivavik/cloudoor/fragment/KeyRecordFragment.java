/*
 * Lists key records from the sendMyAuthKeys request, one row per key tagged with its date and
 * address. onCreate registers the listener and sends the request, onActivityCreated shows the
 * cached rows, and the matching reply replaces them and rewrites the cache. onDestroy removes the
 * listener.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.adapter.KeyRecordAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetMyAuthKeysBean;
import com.brivavik.cloudoor.network.bean.meta.Key;
import com.brivavik.cloudoor.network.bean.meta.RecordKey;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.FilePersistence;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 钥匙记录
 */
public class KeyRecordFragment extends BaseFragment{

	/**
	 * Id of the pending request; replies carrying another id are ignored.
	 */
	private int recordRequestId;
	
	private final String recordCacheKey = "key_record";
	
	private KeyRecordAdapter recordAdapter;
	
	public KeyRecordFragment(){}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudoorApi.getInstance().addListener(recordResponseListener);
		loadRecordRequestId();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_key_record, container, false);
		ListView recordListView = (ListView) view.findViewById(R.id.key_record_lv);
		recordAdapter = new KeyRecordAdapter(getActivity());
		recordListView.setAdapter(recordAdapter);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The TypeToken keeps the RecordKey element type for Gson when reading the cache.
		Type listType = new TypeToken<List<RecordKey>>(){}.getType();
		List<RecordKey> records = (List<RecordKey>) FilePersistence.loadObject(listType, recordCacheKey);
		if(records != null && records.size() > 0){
			recordAdapter.setRecords(records);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(recordResponseListener);
	}
	
	private void loadRecordRequestId() {
		recordRequestId = CloudoorApi.getInstance().sendMyAuthKeys();
	}
	
	private ResponseListener recordResponseListener = new ResponseListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onAuthKeyList(int requestId, List<GetMyAuthKeysBean> getMyAuthKeysBeans) {
			if(recordRequestId == requestId){
				List<RecordKey> keys = new ArrayList<>();
				if(getMyAuthKeysBeans.size() > 0){
					for(int i = 0;i < getMyAuthKeysBeans.size(); i ++){
						GetMyAuthKeysBean getMyAuthKeysBean = getMyAuthKeysBeans.get(i);
						// Each bean holds a date and several records, and each record an address
						// and several keys; one bean with two records of 2 and 3 keys yields 5
						// rows, all with that bean's date.
						for(int j = 0; j < getMyAuthKeysBean.getRecords().size(); j ++){
							GetMyAuthKeysBean.Record record = (GetMyAuthKeysBean.Record) getMyAuthKeysBean.getRecords().get(j);
							for(int k = 0; k < record.getKeys().size(); k ++){
								RecordKey recordKey = new RecordKey(getMyAuthKeysBean.getDate(), record.getAddress(), (Key) record.getKeys().get(k));
								keys.add(recordKey);
							}
						}
					}
					// The adapter is only updated for a non-empty reply, so an empty one leaves
					// the shown rows in place.
					recordAdapter.setRecords(keys);
				}
				// Saved even when empty, so the next cache load shows nothing.
				FilePersistence.saveObject(keys, List.class, recordCacheKey);
			}
		}
		
		@Override
		public void onMyAuthKeysFailed(int requestId, String message) {
			if(recordRequestId == requestId){
				dismissProgressDialog();
				showToast(message);
			}
		}
	};
}
