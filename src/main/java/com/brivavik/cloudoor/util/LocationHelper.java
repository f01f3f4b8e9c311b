/*
 * Wraps a Baidu LocationClient for one activity. The constructor sets up the client and an error
 * broadcast receiver on the UI thread, and startLocating begins requests. Each result reaches the
 * LocationCallback either as an error code or as coordinates with province, city and district ids
 * looked up in AreaDatabase. stopLocating stops the client and unregisters the receiver. The scan
 * span given to the constructor, 0 by default, is passed straight to the client option.
 */
package com.brivavik.cloudoor.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.tables.AreaDatabase;

public class LocationHelper {

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Results are dropped when no callback was supplied.
            if (callback != null) {
                if (location.getLocType() == BDLocation.TypeServerError || location.getLocType() == BDLocation.TypeNetWorkException || location.getLocType() == BDLocation.TypeCriteriaException) {
                    callback.onGetLocationError(location.getLocType());
                } else {
                    // The returned array is read as province, city and district ids at indexes 0,
                    // 1 and 2.
                    int[] areaIds = AreaDatabase.getAreaIds(activity, location.getProvince(), location.getCity(), location.getDistrict());
                    int provinceCode = areaIds[0];
                    int cityCode = areaIds[1];
                    int districtCode = areaIds[2];
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.latitude = location.getLatitude();
                    locationInfo.longitude = location.getLongitude();
                    locationInfo.provinceCode = provinceCode;
                    locationInfo.cityCode = cityCode;
                    locationInfo.districtCode = districtCode;
                    callback.onGetLocation(locationInfo);
                }
            }
        }

        @Override
        public void onReceivePoi(final BDLocation location) {

        }
    };

    private LocationClient locationClient;

    private LocationErrorReceiver errorReceiver;

    private LocationCallback callback;

    private Activity activity;

    private int scanSpan;

    public LocationHelper(final Activity activity, final LocationCallback callback) {
        this.activity = activity;
        this.scanSpan = 0;
        this.callback = callback;
        initLocationClient();
    }

    public LocationHelper(final Activity activity, final int scanSpan, final LocationCallback callback) {
        this.activity = activity;
        this.scanSpan = scanSpan;
        this.callback = callback;
        initLocationClient();
    }

    private void initLocationClient() {
        // Client creation and receiver registration run on the UI thread, at once when constructed
        // there and later otherwise. Until this runs, locationClient is null.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                locationClient = new LocationClient(activity);
                locationClient.registerLocationListener(locationListener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("gcj02");
                option.setScanSpan(scanSpan);
                option.setAddrType("all");
                locationClient.setLocOption(option);
                IntentFilter filter = new IntentFilter();
                // These are custom action strings, and LocationErrorReceiver matches the same
                // literals, so both places must change together.
                filter.addAction("permission check error");
                filter.addAction("network error");
                errorReceiver = new LocationErrorReceiver();
                activity.registerReceiver(errorReceiver, filter);
            }
        });
    }

    public void startLocating() {
        // Requires the runnable posted by initLocationClient to have run, since locationClient is
        // assigned there.
        locationClient.start();
    }

    public class LocationErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any action other than the two registered ones shows nothing.
            String action = intent.getAction();
            String networkError = context.getString(R.string.Network_error);
            if (action.equals("permission check error")) {
                Toast.makeText(context, context.getString(R.string.please_check), Toast.LENGTH_SHORT).show();
            }else if (action.equals("network error")) {
                Toast.makeText(context, networkError, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Call this before the activity goes away, because the receiver is registered on that
     * activity.
     */
    public void stopLocating() {
        if (locationClient != null) {
            locationClient.stop();
        }
        if (errorReceiver != null) {
            activity.unregisterReceiver(errorReceiver);
            // Clearing the field makes a second stopLocating skip unregistering, which Android
            // rejects for a receiver that is no longer registered.
            errorReceiver = null;
        }
    }

    public interface LocationCallback {

        void onGetLocation(LocationInfo locationInfo);

        void onGetLocationError(int errCode);
    }

    /**
     * Plain result holder; the codes are whatever AreaDatabase.getAreaIds returned for the
     * reported names.
     */
    public static class LocationInfo {

        public double latitude;

        public double longitude;

        public int provinceCode;

        public int cityCode;

        public int districtCode;
    }
}
