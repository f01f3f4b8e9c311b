/*
 * Runs one incoming voice call from launch to close. startCall packs the peer id and incoming flag
 * into the intent, and onCreate reads them, shows the incoming controls, registers a chat SDK
 * listener and starts the ringtone. Button taps call the SDK to answer, reject or end the call,
 * and they set the accepted, hungUp and callState flags. The SDK's state events then reach
 * onCallState on the UI thread. That method switches the layout, runs the timer and, on
 * disconnect, picks the closing text from those flags and closes the screen.
 */
package com.brivavik.cloudoor.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.view.CircleAvatarView;

/**
 * The screen of an incoming voice call (CallReceiver starts it): rings, then answers or turns
 * down the call; while talking it mutes and hangs up. It uses the video call screen's layout
 * without the video views.
 */
public class VoiceCallActivity extends BaseCallActivity {

    private CircleAvatarView avatarView;
    private TextView nicknameText;
    private TextView stateText;
    private View comingLayout;
    private View talkingLayout;
    private TextView comingAnswerBtn;
    private TextView comingRefuseBtn;
    private TextView talkingMuteBtn;
    private TextView talkingRefuseBtn;

    /**
     * accepted turns true only once answerCall returns without an exception, and hungUp only when
     * this side taps hang-up. Both are read at disconnect to choose the final text.
     */
    private boolean accepted;
    private boolean hungUp;
    /**
     * Created while the activity is constructed on the main thread, so the delayed finish runs
     * there.
     */
    private final Handler handler = new Handler();

    /**
     * FLAG_ACTIVITY_NEW_TASK is passed because the given Context need not be an Activity, and
     * Android needs a new task to start an activity from such a context.
     */
    public static void startCall(Context context, String peerId, boolean isComingCall) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USERNAME, peerId);
        bundle.putBoolean(EXTRA_IS_COMING_CALL, isComingCall);
        launchActivity(context, bundle, VoiceCallActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen rebuilt from saved state closes at once; only a fresh launch sets up the
        // listener and ringtone.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // The video call layout is reused: the surfaces, the outgoing-call panel and the camera
        // switch are hidden below, and only the incoming panel starts visible.
        setContentView(R.layout.activity_video_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        avatarView = (CircleAvatarView) findViewById(R.id.avatar);
        nicknameText = (TextView) findViewById(R.id.nickname_tv);
        stateText = (TextView) findViewById(R.id.state_tv);
        callTimer = (Chronometer) findViewById(R.id.chronometer);
        comingLayout = findViewById(R.id.coming_layout);
        talkingLayout = findViewById(R.id.talking_layout);
        comingAnswerBtn = (TextView) findViewById(R.id.coming_answer_btn);
        comingRefuseBtn = (TextView) findViewById(R.id.coming_refuse_btn);
        talkingMuteBtn = (TextView) findViewById(R.id.talking_mute_btn);
        talkingRefuseBtn = (TextView) findViewById(R.id.talking_refuse_btn);
        findViewById(R.id.local_surface).setVisibility(View.GONE);
        findViewById(R.id.opposite_surface).setVisibility(View.GONE);
        findViewById(R.id.calling_layout).setVisibility(View.GONE);
        findViewById(R.id.talking_change_camera_btn).setVisibility(View.GONE);
        talkingLayout.setVisibility(View.GONE);
        comingLayout.setVisibility(View.VISIBLE);

        comingAnswerBtn.setOnClickListener(clickListener);
        comingRefuseBtn.setOnClickListener(clickListener);
        talkingMuteBtn.setOnClickListener(clickListener);
        talkingRefuseBtn.setOnClickListener(clickListener);

        isCallActive = getIntent().getBooleanExtra(EXTRA_IS_COMING_CALL, true);
        peerId = getIntent().getStringExtra(EXTRA_USERNAME);
        // Looks the peer up through the base class and fills in the avatar and name, or a loading
        // text when nothing is found.
        onFriendLoaded(loadFriend(peerId));

        callStateListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(final CallState state, final CallError error) {
                // The SDK's callback thread is not assumed to be the UI thread, so each state
                // change is moved onto it before any view is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCallState(state, error);
                    }
                });
            }
        };
        EMChatManager.getInstance().addVoiceCallStateChangeListener(callStateListener);

        // Ringing plays in ringtone mode over the speaker, and onCallState switches the speaker
        // off again on ACCEPTED. getRingtone may give null when no default ringtone exists; the
        // call then shows without sound.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(true);
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void onCallState(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        switch (state) {
            case ACCEPTED:
                comingLayout.setVisibility(View.GONE);
                talkingLayout.setVisibility(View.VISIBLE);
                stateText.setText(R.string.have_connected_with);
                disableSpeaker();
                callTimer.setVisibility(View.VISIBLE);
                // The timer counts from the moment the call is accepted.
                callTimer.setBase(SystemClock.elapsedRealtime());
                callTimer.start();
                callState = CallState.NORMAL;
                break;
            // Closing text: after an answered call it says whether this side or the peer hung up.
            // With no answer and no refusal the call is marked unanswered. After a refusal,
            // REFUSED and the current text are kept.
            case DISCONNNECTED:
                callTimer.stop();
                if (accepted) {
                    callState = CallState.NORMAL;
                    stateText.setText(hungUp ? R.string.hang_up : R.string.The_other_is_hang_up);
                } else if (callState != CallState.REFUSED) {
                    callState = CallState.UNANSWERED;
                    stateText.setText(R.string.did_not_answer);
                }
                // The screen closes 200 ms later, so the last state text is briefly visible.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.coming_answer_btn:
                    // Disabled at once so a second tap cannot answer twice; if answering throws,
                    // the screen just closes.
                    comingAnswerBtn.setEnabled(false);
                    stopRinging();
                    try {
                        EMChatManager.getInstance().answerCall();
                        accepted = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                    break;
                case R.id.coming_refuse_btn:
                    comingRefuseBtn.setEnabled(false);
                    stopRinging();
                    // REFUSED is set before rejectCall so the disconnect that follows keeps it
                    // instead of marking the call unanswered.
                    callState = CallState.REFUSED;
                    try {
                        EMChatManager.getInstance().rejectCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                    break;
                case R.id.talking_mute_btn:
                    // Toggles from the microphone's current system state rather than a stored
                    // flag, and swaps the icon to match.
                    boolean mute = !audioManager.isMicrophoneMute();
                    audioManager.setMicrophoneMute(mute);
                    talkingMuteBtn.setCompoundDrawablesWithIntrinsicBounds(0,
                            mute ? R.drawable.call_icon_mute_on : R.drawable.call_icon_mute_off, 0, 0);
                    break;
                case R.id.talking_refuse_btn:
                    talkingRefuseBtn.setEnabled(false);
                    // hungUp makes the later disconnect show this side's hang-up text. The timer
                    // and text change right away, before the SDK reports the end.
                    hungUp = true;
                    callTimer.stop();
                    stateText.setText(R.string.hang_up);
                    EMChatManager.getInstance().endCall();
                    break;
                default:
                    break;
            }
        }
    };

    private void stopRinging() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    @Override
    protected void onFriendLoaded(Friend friend) {
        if (friend == null) {
            nicknameText.setText(R.string.fetching_user_info);
        } else {
            avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_80, friend.getPortraitUrl());
            nicknameText.setText(friend.getNickname());
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the call in any state, ringing or talking, and closes without waiting for the
        // disconnect event.
        EMChatManager.getInstance().endCall();
        finish();
    }
}
