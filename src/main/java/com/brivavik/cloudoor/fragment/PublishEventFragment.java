/*
 * Collects a title, address, optional detail and start time for a new event, then sends them as an
 * add-activity request. onCreate reads the event type from the fragment arguments, and initViews
 * uses it to label the publish button. The start time defaults to now and can be replaced through
 * a time picker dialog. Tapping publish checks the field lengths, shows a progress dialog and
 * sends the request, keeping its id. The shared API listener, registered for the fragment's
 * lifetime, acts only on replies with that id and closes the host activity on success.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DateUtils2;

public class PublishEventFragment extends BaseFragment {
    /**
     * Argument key for the int event type; onCreate reads it through getArguments(), so the
     * fragment must be created with an arguments bundle.
     */
    private static final String EVENT_TYPE_KEY = "EventType";
    private EditText titleInput;
    private EditText addressInput;
    private EditText detailInput;
    private RelativeLayout timeLayout;
    private TextView timeText;
    private TextView publishButton;

    private int eventType;
    private String eventTime;
    /**
     * Id of the last publish request. Both listener callbacks compare against it, so replies to
     * other requests on the shared API are ignored.
     */
    private int publishRequestId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_publish_event, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the type is known when initViews labels the
        // button. A missing key reads as 0, which matches no case.
        eventType = getArguments().getInt(EVENT_TYPE_KEY);
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    private void initViews(View root) {
        titleInput = (EditText) root.findViewById(R.id.event_title_input);
        addressInput = (EditText) root.findViewById(R.id.event_add_input);
        detailInput = (EditText) root.findViewById(R.id.event_detail_input);
        timeLayout = (RelativeLayout) root.findViewById(R.id.event_time_layout);
        publishButton = (TextView) root.findViewById(R.id.add_activity_tv);
        // Each type from 1 to 5 builds the label as publish + type name + info from string
        // resources; any other value leaves the layout's own text.
        switch (eventType) {
            case 1:
                publishButton.setText(getString(R.string.publish) + getString(R.string.gamble)
                        + getString(R.string.info));
                break;
            case 2:
                publishButton.setText(getString(R.string.publish) + getString(R.string.sport)
                        + getString(R.string.info));
                break;
            case 3:
                publishButton.setText(getString(R.string.publish) + getString(R.string.gathering)
                        + getString(R.string.info));
                break;
            case 4:
                publishButton.setText(getString(R.string.publish) + getString(R.string.square_dance)
                        + getString(R.string.info));
                break;
            case 5:
                publishButton.setText(getString(R.string.publish) + getString(R.string.event)
                        + getString(R.string.info));
                break;
        }
        timeText = (TextView) root.findViewById(R.id.event_time_tv);
        // The pattern yields 19 characters once any "/" becomes "-", so the first display goes
        // through formatTime's 19-character branch.
        eventTime = DateUtils2.getTodayFormatted("yyyy-MM-dd HH:mm:ss").replace("/", "-");
        timeText.setText(formatTime(eventTime));
        timeLayout.setOnClickListener(clickListener);
        publishButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.event_time_layout:
                    PublishTimePickerFragment timePickerFragment = new PublishTimePickerFragment();
                    timePickerFragment.show(getFragmentManager(), "PublishActivityTimePickerDialogFragment");
                    timePickerFragment.setCallback(new PublishTimePickerFragment.Callback() {
                        @Override
                        public void onTimeSelected(String date) {
                            // Turns the picker's year and month markers into dashes, drops the day
                            // marker and appends ":00", so the sent string ends in seconds like
                            // the default. The display is still built from the raw picker string.
                            eventTime = date.replace(getString(R.string.year), "-")
                                    .replace(getString(R.string.month), "-")
                                    .replace(getString(R.string.day), "") + ":00";
                            timeText.setText(formatTime(date));
                        }
                    });
                    break;
                case R.id.add_activity_tv:
                    // The title must be 2 to 10 characters and the address 2 to 20; the detail may
                    // be empty but is at most 50. The first failing check shows its toast and
                    // nothing is sent, so a one-character title never reaches the address check.
                    if (titleInput.length() < 2 || titleInput.length() > 10) {
                        showToastRes(R.string.invalidTitle);
                    } else if (addressInput.length() < 2 || addressInput.length() > 20) {
                        showToastRes(R.string.invalidAddress);
                    } else if (detailInput.length() > 50) {
                        showToastRes(R.string.invalidDetail);
                    } else {
                        showProgressDialogMessageRes(R.string.publishing);
                        publishEvent(eventType, eventTime, titleInput.getText().toString(),
                                detailInput.getText().toString(), addressInput.getText().toString());
                    }
                    break;
            }
        }
    };

    // Shortens a full timestamp or a picker date to "MM-dd HH:mm" style for display
    private String formatTime(String date) {
        if (!TextUtils.isEmpty(date)) {
            // A 19-character timestamp keeps the month (characters 5–6), the month marker, the day
            // (8–9) and hour:minute (11–15). A 17-character picker string keeps characters 5–9 and
            // 12–16. Other lengths, and empty input, come back unchanged.
            if (date.length() == 19) {
                date = date.substring(5, 7) + getString(R.string.month) + date.substring(8, 10) +
                        " " + date.substring(11, 16);
            } else if (date.length() == 17) {
                date = date.substring(5, 10) + " " + date.substring(12, 17);
            }
        }
        return date;
    }

    private void publishEvent(int activityType, String startTime, String activityName, String activityDetail, String address) {
        publishRequestId = CloudoorApi.getInstance().sendAddActivity(activityType, startTime, activityName, activityDetail, address);
    }

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onEventAdded(int requestId, Event event) {
            // On success the progress dialog is dismissed, a LoopBack of type 17 is sent through
            // the API and the host activity finishes.
            if (requestId == publishRequestId) {
                dismissProgressDialog();
                showToastRes(R.string.publishSuccess);
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 17;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
                getActivity().finish();
            }
        }

        @Override
        public void onAddActivityFailed(int requestId, String s) {
            // The server's message is ignored; a fixed failure string is shown and the form stays
            // open for another try.
            if (requestId == publishRequestId) {
                dismissProgressDialog();
                showToastRes(R.string.publishFail);
            }
        }
    };
}
