/*
 * Loads the stored ride for the role once in onCreate and fills the form from it or from the
 * common setting. Any edit sets the changed flag, which canQuitDirectly reports. save checks every
 * field, turns the picked times back into full date-times and sends an add or an update through
 * CloudoorApi. networkCallback, registered in onCreate and removed in onDestroy, matches the
 * answers by requestId. Success clears changed and finishes the activity; failure leaves the form
 * as it is for another try.
 */
package com.brivavik.cloudoor.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.bean.CommonRideSetting;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets (mode 1) or edits (mode 2) the user's ride info for one role (1 car owner, 2 passenger):
 * times to work and home, where he lives, the share of the costs and, for an owner, his car. A
 * new ride starts from the settings his ride of the other role shares; an edited one from the
 * stored ride. Saving adds or updates the ride on the server, which stores it locally, and closes
 * the screen. Leaving with unsaved changes asks first (see SettingRideInfoActivity).
 */
public class SettingRideInfoFragment extends BackHandledFragment {

    public static final int MODE_SET = 1;
    public static final int MODE_EDIT = 2;
    private static final String MODE_KEY = "mode";
    private static final String ROLE_KEY = "role";

    /**
     * MODE_SET or MODE_EDIT, taken from the arguments.
     */
    private int mode;
    private int role;
    /**
     * The stored ride of this role, or null when there is none. In edit mode a null falls back to
     * the set path, both when filling and when saving.
     */
    private RideInfo rideInfo;
    /**
     * Set by any text edit or time pick, and cleared only by a successful save.
     */
    private boolean changed;
    private int requestId;

    private TextView workTimeTv;
    private TextView homeTimeTv;
    private EditText addressEt;
    private EditText districtEt;
    private EditText blockEt;
    private EditText apportionEt;
    private EditText carLicenseEt;
    private EditText carModelEt;

    public static SettingRideInfoFragment newInstance(int mode, int role) {
        SettingRideInfoFragment fragment = new SettingRideInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MODE_KEY, mode);
        bundle.putInt(ROLE_KEY, role);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getInt(MODE_KEY);
        role = getArguments().getInt(ROLE_KEY);
        rideInfo = new RideInfoDao(getActivity()).getRideInfo(role);
        CloudoorApi.getInstance().addListener(networkCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_ride_info, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the system back key rather than finishing directly.
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(mode == MODE_EDIT ? R.string.edit_ride_info : R.string.set_ride_info);

        workTimeTv = (TextView) rootView.findViewById(R.id.work_time_tv);
        homeTimeTv = (TextView) rootView.findViewById(R.id.home_time_tv);
        addressEt = (EditText) rootView.findViewById(R.id.address_et);
        districtEt = (EditText) rootView.findViewById(R.id.district_et);
        blockEt = (EditText) rootView.findViewById(R.id.block_et);
        apportionEt = (EditText) rootView.findViewById(R.id.apportion_et);
        carLicenseEt = (EditText) rootView.findViewById(R.id.car_license_et);
        carModelEt = (EditText) rootView.findViewById(R.id.car_model_et);
        // The car fields are shown only for an owner; save drops them for any other role.
        rootView.findViewById(R.id.car_layout).setVisibility(role == 1 ? View.VISIBLE : View.GONE);
        workTimeTv.setOnClickListener(clickListener);
        homeTimeTv.setOnClickListener(clickListener);
        rootView.findViewById(R.id.save_btn).setOnClickListener(clickListener);

        // The form is filled before the watchers are added, so filling it does not mark it
        // changed.
        fillFields();
        addressEt.addTextChangedListener(changeWatcher);
        districtEt.addTextChangedListener(changeWatcher);
        blockEt.addTextChangedListener(changeWatcher);
        apportionEt.addTextChangedListener(changeWatcher);
        carLicenseEt.addTextChangedListener(changeWatcher);
        carModelEt.addTextChangedListener(changeWatcher);
        return rootView;
    }

    private void fillFields() {
        // Edit mode without a stored ride falls back to the common setting, as set mode does.
        if (mode == MODE_EDIT && rideInfo != null) {
            workTimeTv.setText(timeOf(rideInfo.getWorkTime()));
            homeTimeTv.setText(timeOf(rideInfo.getHomeTime()));
            addressEt.setText(rideInfo.getAddress());
            districtEt.setText(rideInfo.getDistrict());
            blockEt.setText(rideInfo.getBlock());
            apportionEt.setText(String.valueOf(rideInfo.getApportion()));
            carLicenseEt.setText(rideInfo.getCarLicense());
            carModelEt.setText(rideInfo.getCarModel());
        } else {
            // The common setting holds no cost share and no car, so those fields start empty for a
            // new ride.
            CommonRideSetting setting = new RideInfoDao(getActivity()).getCommonRideSetting();
            if (setting != null) {
                workTimeTv.setText(timeOf(setting.getWorkTime()));
                homeTimeTv.setText(timeOf(setting.getHomeTime()));
                addressEt.setText(setting.getAddress());
                districtEt.setText(setting.getDistrict());
                blockEt.setText(setting.getBlock());
            }
        }
    }

    /** The "HH:mm" of a stored "yyyy-MM-dd HH:mm:ss" time. */
    private static String timeOf(String dateTime) {
        // Null, or anything shorter than 16 characters, gives an empty time, which save then
        // rejects. A value whose characters 11 to 15 read "08:30" gives "08:30".
        if (dateTime != null && dateTime.length() >= 16) {
            return dateTime.substring(11, 16);
        }
        return "";
    }

    /** A picked "HH:mm" as the full time the server keeps, on today's date. */
    private static String dateTimeOf(String time) {
        // The date part is always the current day: "08:30" becomes today's date, a space and
        // "08:30:00". Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " + time + ":00";
    }

    /**
     * True while nothing is unsaved, so the screen may close without asking.
     */
    public boolean canQuitDirectly() {
        return !changed;
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press, leaving it to the activity.
        return false;
    }

    private TextWatcher changeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change counts, even one that puts back the old text.
            changed = true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.work_time_tv:
                case R.id.home_time_tv:
                    pickTime((TextView) v);
                    break;
                case R.id.save_btn:
                    save();
                    break;
            }
        }
    };

    private void pickTime(final TextView target) {
        // An empty or malformed time opens the picker at 8:00 for work and 18:00 for home; a shown
        // "HH:mm" opens it at that time.
        int hour = target == workTimeTv ? 8 : 18;
        int minute = 0;
        String current = target.getText().toString();
        if (current.matches("\\d{2}:\\d{2}")) {
            hour = Integer.parseInt(current.substring(0, 2));
            minute = Integer.parseInt(current.substring(3, 5));
        }
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                target.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                // The time labels have no text watcher, so a pick marks the form changed here.
                changed = true;
            }
        }, hour, minute, true).show();
    }

    private void save() {
        String workTime = workTimeTv.getText().toString();
        String homeTime = homeTimeTv.getText().toString();
        String address = addressEt.getText().toString().trim();
        String district = districtEt.getText().toString().trim();
        String block = blockEt.getText().toString().trim();
        String apportion = apportionEt.getText().toString().trim();
        String carLicense = carLicenseEt.getText().toString().trim();
        String carModel = carModelEt.getText().toString().trim();
        // Times and place must be filled and the share must be 1 to 6 digits. That limit keeps
        // Integer.valueOf below from failing or overflowing, at most 999999. A blank, negative or
        // decimal share fails the pattern. An owner also needs a licence and a model.
        if (TextUtils.isEmpty(workTime) || TextUtils.isEmpty(homeTime) || TextUtils.isEmpty(address)
                || TextUtils.isEmpty(district) || TextUtils.isEmpty(block) || !apportion.matches("\\d{1,6}")
                || (role == 1 && (TextUtils.isEmpty(carLicense) || TextUtils.isEmpty(carModel)))) {
            showToastRes(R.string.ride_info_incomplete);
            return;
        }
        // A passenger sends null car fields even if the hidden inputs hold text.
        if (role != 1) {
            carLicense = null;
            carModel = null;
        }
        showProgressDialogMessageRes(R.string.common_waiting);
        // The update goes by the stored ride's social id. Without a stored ride, even edit mode
        // adds a new ride for this role.
        if (mode == MODE_EDIT && rideInfo != null) {
            requestId = CloudoorApi.getInstance().sendUpdateRideInfo(rideInfo.getSocialId(), dateTimeOf(workTime),
                    dateTimeOf(homeTime), address, district, block, Integer.valueOf(apportion), carLicense, carModel);
        } else {
            requestId = CloudoorApi.getInstance().sendAddRideInfo(role, dateTimeOf(workTime),
                    dateTimeOf(homeTime), address, district, block, Integer.valueOf(apportion), carLicense, carModel);
        }
    }

    private void onSaved() {
        dismissProgressDialog();
        // Cleared so canQuitDirectly reports true from here on.
        changed = false;
        showToastRes(R.string.setting_has_completed);
        getActivity().finish();
    }

    private void onFailed(String text) {
        dismissProgressDialog();
        // The dialog goes, but the form and changed stay, so the user can correct the fields and
        // save again.
        showToast(text);
    }

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onRideInfoAdded(int result, RideInfo ride) {
            // Add and update answers both close the screen the same way; the returned ride is not
            // used here.
            if (requestId == result) {
                onSaved();
            }
        }

        @Override
        public void onRideInfoDetailsUpdated(int result, RideInfo ride) {
            if (requestId == result) {
                onSaved();
            }
        }

        @Override
        public void onAddRideInfoFailed(int result, String data) {
            if (requestId == result) {
                onFailed(data);
            }
        }

        @Override
        public void onUpdateRideInfoFailed(int result, String data) {
            if (requestId == result) {
                onFailed(data);
            }
        }
    };
}
