/*
 * The picking field chooses between two modes at creation, based on the extras. With a latitude
 * extra the screen only shows the given place; without one it runs the location client. In picking
 * mode each fix goes through onLocation, which stores the coordinates and an address, stops the
 * client and rebuilds the menu so Send becomes enabled. Send packs latitude, longitude and address
 * into the result intent and finishes; onDestroy stops the client whether or not a fix came.
 */
package com.brivavik.cloudoor.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;

/**
 * A place in a chat. Started with the extras latitude, longitude and address, it shows that
 * place. Started for a result (launchForResult), it finds where the phone is through the location
 * client and, on send, returns the place in the same extras.
 */
public class BaiduMapActivity extends ToolbarActivity {

    private TextView addressText;
    private TextView coordinatesText;
    private LocationClient locationClient;
    /**
     * True when started without a latitude extra, as launchForResult does by passing no arguments.
     */
    private boolean picking;
    private double latitude;
    private double longitude;
    private String address;

    public static void launchForResult(Fragment fragment, int requestCode) {
        // Passes no extras, so the screen opens in picking mode.
        launchFragmentForResult(fragment, null, requestCode, BaiduMapActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        getTitleBar().setTitle(R.string.location_title);
        addressText = (TextView) findViewById(R.id.address_tv);
        coordinatesText = (TextView) findViewById(R.id.coordinates_tv);

        Intent intent = getIntent();
        picking = !intent.hasExtra("latitude");
        if (picking) {
            addressText.setText(R.string.locating);
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // Coordinates arrive in the bd09ll system and are returned unchanged, so a receiver
            // must read them in that system.
            option.setCoorType("bd09ll");
            // Asks for the full address, which onLocation builds from province, city and district.
            option.setAddrType("all");
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    onLocation(location);
                }

                @Override
                public void onReceivePoi(BDLocation location) {
                }
            });
            locationClient.start();
        } else {
            // A missing coordinate reads as 0, and address may be null.
            latitude = intent.getDoubleExtra("latitude", 0);
            longitude = intent.getDoubleExtra("longitude", 0);
            address = intent.getStringExtra("address");
            showPlace();
        }
    }

    private void onLocation(BDLocation location) {
        // Only GPS and network fixes count. Any other result shows the failure text and leaves the
        // client running, so a later fix can still arrive.
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
            addressText.setText(R.string.location_failed);
            return;
        }
        locationClient.stop();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        StringBuilder place = new StringBuilder();
        // Non-empty parts are joined with no separator. If all three are empty, the address falls
        // back to the coordinates text, so address is never null after a fix.
        for (String part : new String[]{location.getProvince(), location.getCity(), location.getDistrict()}) {
            if (!TextUtils.isEmpty(part)) {
                place.append(part);
            }
        }
        address = place.length() > 0 ? place.toString()
                : getString(R.string.location_coordinates, latitude, longitude);
        showPlace();
        // Rebuilds the menu so Send is enabled now that address is set.
        invalidateOptionsMenu();
    }

    private void showPlace() {
        addressText.setText(address);
        coordinatesText.setText(getString(R.string.location_coordinates, latitude, longitude));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (picking) {
            // Send is added only when picking, and stays disabled until the first fix sets
            // address.
            menu.add(Menu.NONE, R.id.action_send_location, 0, R.string.send)
                    .setEnabled(address != null)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The address check also covers a tap that comes before any fix.
        if (item.getItemId() == R.id.action_send_location && address != null) {
            Intent data = new Intent();
            data.putExtra("latitude", latitude);
            data.putExtra("longitude", longitude);
            data.putExtra("address", address);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }
}
