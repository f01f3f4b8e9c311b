/*
 * Lists merchant adverts taken from a cached beacon shake result and, when one is tapped, records
 * the click with the server before opening the merchant screen. onCreate loads the cached bean and
 * registers networkCallback, and onCreateView then attaches the adapter only if both adverts and
 * merchants are non-empty. A tap resolves the advert's merchant to the uuid and major of that
 * merchant's first beacon, looks for a matching beacon among the cached devices, sends the click
 * and shows a progress dialog. networkCallback reacts only to the request id stored by the latest
 * tap, and the listener is removed again in onDestroy.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.adapter.MerchantAdvertAdapter;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.BeaconShakeBean;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.FilePersistence;

import java.util.List;

public class BeaconMerchantListFragment extends BaseFragment {

    private static final String BEACON_TYPE = "ibeacon";
    private static final String BEACON_CACHE_KEY = "ibeacon";

    private List<MerchantAdvert> adverts;
    private List<Merchant> merchants;
    private List<IBeacon2> beaconDevices;
    
    /**
     * Id returned by sendAdvertClick; each tap overwrites it, so only the response to the most
     * recent tap is handled.
     */
    private int beaconRequestId;
    private MerchantAdvert selectedAdvert;
    private String selectedAdvertId;
    private String selectedUuid;
    private String selectedMajor;
    private IBeacon2 selectedBeacon;

    private ListView merchantList;
    private MerchantAdvertAdapter merchantAdapter;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so bindViews already sees the loaded lists.
		loadBeaconData();
		CloudoorApi.getInstance().addListener(networkCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_beacon_nearby_merchant_list, 
				container, false);
		bindViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(networkCallback);
	}

	private void loadBeaconData() {
        // The three getters are read straight from the returned bean; the lists themselves may be
        // null or empty, which bindViews checks before filling the adapter.
        BeaconShakeBean bean = (BeaconShakeBean) FilePersistence.loadObject(BeaconShakeBean.class, BEACON_CACHE_KEY);
        adverts = bean.getAdverts();
        merchants = bean.getMerchants();
        beaconDevices = bean.getIbeacons();
    }

	
    private void bindViews(View v) {
        merchantList = (ListView) v.findViewById(R.id.listView);
        merchantList.setOnItemClickListener(itemClickListener);

        merchantAdapter = new MerchantAdvertAdapter(getActivity());
        // With no adverts or no merchants the list gets no adapter and stays empty, so no item
        // clicks can happen.
        if (adverts != null && adverts.size() > 0
                && merchants != null && merchants.size() > 0) {
            merchantList.setAdapter(merchantAdapter);
            merchantAdapter.setData(adverts, merchants);
        }
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedAdvert = (MerchantAdvert) merchantAdapter.getItem(position);
            selectedAdvertId = selectedAdvert.getAdvertId();
            // Takes the first merchant whose id equals the advert's merchant id and reads only its
            // first beacon; if no merchant matches, selectedUuid and selectedMajor keep whatever
            // an earlier tap set.
            for (int i = 0; i < merchants.size(); i++) {
				if (selectedAdvert.getMerchantId().equals(merchants.get(i).getMerchantId())) {
					selectedUuid = merchants.get(i).getIBeacons().get(0).getUuid();
					selectedMajor = merchants.get(i).getIBeacons().get(0).getMajor();
					break;
				}
			}
            // The uuid is compared case-insensitively and major as text. If nothing matches, the
            // merchant screen opens without a beacon.
            selectedBeacon = null;
            for (int i = 0; i < beaconDevices.size(); i++) {
				if (selectedUuid.toUpperCase().equals(beaconDevices.get(i).getUuid().toUpperCase())
						&& selectedMajor.equals(String.valueOf(beaconDevices.get(i).getMajor()))) {
					selectedBeacon = beaconDevices.get(i);
					break;
				}
			}
            
            // The dialog is dismissed by onAdvertClickRecorded or onAdvertClickFailed for this
            // request id.
            requestBeacon(selectedAdvertId, BEACON_TYPE);
            showProgressDialogMessageRes(R.string.get_the_advert_detail);
        }
    };
    
    private void requestBeacon(String advertId, String type) {
       // The returned id is what both callbacks compare against.
       this.beaconRequestId = CloudoorApi.getInstance().sendAdvertClick(advertId, type);
    }

    private ResponseListener networkCallback = new ResponseListener() {

		@Override
		public void onAdvertClickRecorded(int requestId) {
			// Example: a first tap gets id 5 and a second gets id 6; a late answer for 5 is
			// ignored, and only the answer for 6 closes the dialog and starts MerchantActivity.
			if (beaconRequestId == requestId) {
				dismissProgressDialog();
				// Only onAdvertClickRecorded opens the merchant screen; onAdvertClickFailed just
				// closes the dialog.
				MerchantActivity.start(getActivity(), selectedAdvert, selectedBeacon);
			}
		}
		
		@Override
		public void onAdvertClickFailed(int requestId, String message) {
			if (beaconRequestId == requestId) {
				dismissProgressDialog();
			}
		}
	};
}
