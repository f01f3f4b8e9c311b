/*
 * Lends a door key from a small form. onCreate reads the arguments and registers a listener on the
 * shared CloudoorApi. onCreateView prefills the start and end times and hides the mobile entry
 * when a user id is the recipient. A tap on acknowledge sends a request through lendKey or
 * updateKey, and each of those stores the returned request id. The listener acts only on responses
 * whose id matches: it dismisses the progress dialog, shows the result, and on success may post a
 * loopback. onDestroy removes the listener.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.network.request2.AccountRequest;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.util.InputValidator;

/**
 * Lends a key in one of two modes. Mode 0 lends to a mobile number typed in or picked from
 * contacts. Mode 1 lends to the user id passed in the arguments. Door type 1 goes through
 * sendLendKeyForPeriod with a start and end time; type 2 goes through sendLendCarKey with a start
 * time only.
 */
public class LendKeyFragment extends BaseFragment {
    /**
     * Read from "extra_tag" and expected to be 0 or 1. It picks the recipient (mobile or userId)
     * and the loopback posted after success.
     */
    private int lendMode;
    private TextView lendTimeText;
    private TextView invalidTimeText;
    /**
     * Id of the latest sendLendKeyForPeriod call. The listener compares it with each response so
     * that responses to other requests on the shared API are ignored.
     */
    private int lendRequestId;
    /**
     * Id of the latest sendLendCarKey call, matched in onCarKeyLent and onLendCarKeyFailed.
     */
    private int updateRequestId;
    /**
     * Only set in mode 1, where it is sent with LoginType.USER_ID.
     */
    private String userId;
    private EditText mobileInput;
    /**
     * Pairs the contact picker started in clickListener with the check in onActivityResult.
     */
    private final int contactPickRequestCode = 0x11;
    /**
     * Read only in mode 0 and sent back, together with childPosition, in the type 4 loopback after
     * a car key is lent.
     */
    private int groupPosition;
    private int childPosition;
    private String doorName;
    private String zoneUserId;
    private String address;
    /**
     * Also chooses the label in onCreateView: 1 pedestrian, 2 car, 3 registration.
     */
    private int doorType;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contacts_iv:
                    Intent handPickIntent = new Intent(Intent.ACTION_PICK);
                    handPickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // Starts the picker only when some activity can handle it;
                    // startActivityForResult would otherwise throw ActivityNotFoundException.
                    if (handPickIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(handPickIntent, contactPickRequestCode);
                    }
                    break;
                case R.id.acknowledge_tv:
                    // Type 1 sends both displayed times. Type 2 sends the door name and the start
                    // time only.
                    if (doorType == 1) {
                        lendKey(zoneUserId, lendTimeText.getText().toString(), invalidTimeText.getText()
                                .toString());
                    } else if (doorType == 2) {
                        updateKey(zoneUserId, doorName, lendTimeText.getText().toString());
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private ResponseListener apiListener = new ResponseListener() {

        @Override
        public void onDoorKeyLent(int requestId) {
            if (lendRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.lend_key_success);
                // Clears the typed number so the next lend starts from an empty field.
                mobileInput.setText("");
                LoopBack loopBack = new LoopBack();
                // Only mode 1 posts a loopback here. It has type 5 and the door address, and the
                // onLoopBack handlers in this file finish the activity on type 5.
                if (lendMode == 1) {
                    loopBack.mType = 5;
                    loopBack.mData = address;
                    CloudoorApi.getInstance().sendLoopBack(loopBack);
                }
            }
        }

        @Override
        public void onLendDoorKeyFailed(int requestId, String header) {
            if (lendRequestId == requestId) {
                dismissProgressDialog();
                showToast(header);
            }
        }

        @Override
        public void onCarKeyLent(int requestId) {
            if (updateRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.lend_key_success);
                mobileInput.setText("");
                LoopBack loopBack = new LoopBack();
                if (lendMode == 1) {
                    loopBack.mType = 5;
                    loopBack.mData = address;
                } else if (lendMode == 0) {
                    loopBack.mType = 4;
                    loopBack.mData = String.valueOf(groupPosition) + String.valueOf(childPosition);
                }

                CloudoorApi.getInstance().sendLoopBack(loopBack);
            }
        }

        @Override
        public void onLendCarKeyFailed(int requestId, String header) {
            if (updateRequestId == requestId) {
                dismissProgressDialog();
                showToast(header);
            }
        }

        @Override
        public void onLoopBack(int mode, LoopBack loopBack) {
            // Type 5 is the loopback this fragment posts after a lend in mode 1.
            if (loopBack.mType == 5) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so lendMode and doorType are 0.
        if (getArguments() != null) {
            lendMode = getArguments().getInt("extra_tag");
            doorName = getArguments().getString("extra_name");
            zoneUserId = getArguments().getString("extra_zone_user_id");
            address = getArguments().getString("extra_address");
            doorType = getArguments().getInt("extra_doorType");
            // Positions are only read in mode 0, and userId only in mode 1.
            if (lendMode == 0) {
                groupPosition = getArguments().getInt("extra_group_position");
                childPosition = getArguments().getInt("extra_child_position");
            } else if (lendMode == 1) {
                userId = getArguments().getString("extra_user_id");
            }
        }
        // Registered here and removed in onDestroy, so the listener covers the fragment's whole
        // lifetime.
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lend_key, container, false);
        lendTimeText = (TextView) view.findViewById(R.id.lend_time_tv);
        invalidTimeText = (TextView) view.findViewById(R.id.invalid_time_tv);
        mobileInput = (EditText) view.findViewById(R.id.mobile_input);
        RelativeLayout param = (RelativeLayout) view.findViewById(R.id.mobile_layout);
        TextView doorDescriptionText = (TextView) view.findViewById(R.id.door_description_tv);
        TextView acknowledgeText = (TextView) view.findViewById(R.id.acknowledge_tv);

        // Mode 1 lends to userId, so the mobile row is hidden and the contacts button gets no
        // listener.
        if (lendMode == 1) {
            param.setVisibility(View.GONE);
        } else {
            ImageView contactsIv = (ImageView) view.findViewById(R.id.contacts_iv);
            contactsIv.setOnClickListener(clickListener);
        }

        // The start time is the current time in "yyyy/MM/dd HH:mm".
        String lendTime = DateUtils2.getTodayFormatted("yyyy/MM/dd HH:mm");
        lendTimeText.setText(lendTime);
        // The lent key expires at the end of the current day
        String invalidTime = lendTime.substring(0, 11) + "23:59";
        // The first 11 characters are the date plus its trailing space, so "yyyy/MM/dd HH:mm"
        // becomes "yyyy/MM/dd 23:59".
        invalidTimeText.setText(invalidTime);

        String typeText = "";
        if (doorType == 1) {
            typeText = getString(R.string.pedestrian_door_key);
        } else if (doorType == 2) {
            typeText = getString(R.string.car_door_key);
        } else if (doorType == 3) {
            typeText = getString(R.string.registration_door_key);
        }
        // Shows "address, type". A door type other than 1 to 3 leaves only "address, ".
        doorDescriptionText.setText(address + "," + " " + typeText);
        acknowledgeText.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == contactPickRequestCode && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();

            String[] projections = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor phoneCursor =
                getActivity().getContentResolver().query(contactData, projections, null, null,
                    null);
            // moveToFirst is false on an empty result, so only the first row is read, and only
            // when one exists.
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                String phoneNum =
                    phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Removes spaces so that a number the contacts app stored in groups becomes one
                // run of digits before InputValidator checks it.
                if (phoneNum.contains(" ")) {
                    phoneNum = phoneNum.replace(" ", "");
                }
                mobileInput.setText(phoneNum);
            }
            // The cursor is closed whether or not a row was read.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    /**
     * Turns "yyyy/MM/dd HH:mm" into "yyyy-MM-dd HH:mm:00" for the start and appends ":59" to the
     * end, so the end becomes "yyyy-MM-dd 23:59:59". In mode 0 an invalid mobile number shows a
     * toast, sends nothing and leaves lendRequestId unchanged.
     */
    private void lendKey(String zoneUserId, String dateFrom, String dateTo) {
        if (lendMode == 1) {
            lendRequestId =
                CloudoorApi.getInstance().sendLendKeyForPeriod(
                    zoneUserId,
                    AccountRequest.LoginType.USER_ID,
                    userId,
                    dateFrom.replace("/", "-") + ":00",
                    dateTo.replace("/", "-") + ":59");
            showProgressDialogMessageRes(R.string.lending_key);
        } else if (lendMode == 0) {
            String mobile = mobileInput.getText().toString();
            if (InputValidator.isValidPhone(mobile)) {
                lendRequestId =
                    CloudoorApi.getInstance().sendLendKeyForPeriod(
                        zoneUserId,
                        AccountRequest.LoginType.MOBILE,
                        mobile,
                        dateFrom.replace("/", "-") + ":00",
                        dateTo.replace("/", "-") + ":59");
                showProgressDialogMessageRes(R.string.lending_key);
            } else {
                showToastRes(R.string.input_valid_mobile);
            }
        }
    }

    /**
     * Works like lendKey but also sends the door name and only the start time in "yyyy-MM-dd
     * HH:mm:00". The result comes back through onCarKeyLent or onLendCarKeyFailed, matched on
     * updateRequestId.
     */
    private void updateKey(String zoneUserId, String doorName, String dateFrom) {
        if (lendMode == 1) {
            updateRequestId =
                CloudoorApi.getInstance().sendLendCarKey(
                    zoneUserId,
                    doorName,
                    AccountRequest.LoginType.USER_ID,
                    userId,
                    dateFrom.replace("/", "-") + ":00");
            showProgressDialogMessageRes(R.string.lending_key);
        } else if (lendMode == 0) {
            String mobile = mobileInput.getText().toString();
            if (InputValidator.isValidPhone(mobile)) {
                updateRequestId =
                    CloudoorApi.getInstance().sendLendCarKey(
                        zoneUserId,
                        doorName,
                        AccountRequest.LoginType.MOBILE,
                        mobile,
                        dateFrom.replace("/", "-") + ":00");
                showProgressDialogMessageRes(R.string.lending_key);
            } else {
                showToastRes(R.string.input_valid_mobile);
            }
        }
    }
}
