/*
 * Runs one video call screen, either placing a call to peerId or answering one, and switches among
 * three button panels (dialing, incoming, talking) as the call moves on. onCreate wires the views,
 * builds a VideoCallController over the local preview surface and gives the remote surface to
 * EMVideoCallHelper. For an outgoing call, the request is only sent once the remote surface first
 * reports its size. A call state listener registered with EMChatManager then drives the UI:
 * ACCEPTED starts the timer, and DISCONNECTED picks a callState and message from the error and the
 * local flags accepted and hungUp. The buttons reject, answer or end the call through
 * EMChatManager and mostly leave closing the screen to that DISCONNECTED callback.
 */
package com.brivavik.cloudoor.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.app.VideoCallController;
import com.brivavik.cloudoor.chat.core.controller.BaseChatHelper;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.AccountDao.Account;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallActivity extends BaseCallActivity
{
    /**
     * Shared SDK helper that renders the remote video; it gets the remote surface in onCreate and
     * is detached again in onDestroy.
     */
    EMVideoCallHelper videoCallHelper;

    private View waitingBg;
    private CircleAvatarView avatarView;
    private TextView nicknameText;
    private TextView stateText;

    private LinearLayout callingLayout;
    private TextView callingRefuseBtn;

    private LinearLayout comingLayout;
    private TextView    comingRefuseBtn;
    private TextView    comingAnswerBtn;

    private LinearLayout talkingLayout;
    private TextView     talkingMuteBtn;
    private TextView     talkingRefuseBtn;
    private TextView     talkingChangeCameraBtn;

    private SurfaceView localSurface;
    private SurfaceHolder localHolder;
    /**
     * Static, so it outlives any one instance; onDestroy sets it to null so the view of a closed
     * screen is not kept reachable.
     */
    private static SurfaceView oppositeSurface;
    private SurfaceHolder   oppositeHolder;

    /**
     * Camera index passed to callController; the switch button toggles it between 0 and 1, and the
     * local surface callback applies it on every surface change.
     */
    private int cameraId = 1;
    private VideoCallController callController;

    private boolean muted;
    /**
     * Set only when the local user answers an incoming call; DISCONNECTED uses it to tell an ended
     * conversation from a missed or cancelled one.
     */
    private boolean accepted;

    private Handler handler = new Handler();

    /**
     * Set when the local user presses a hang-up button, so DISCONNECTED shows the local hang-up
     * text instead of the text saying the peer hung up.
     */
    private boolean hungUp = false;

    /**
     * Stream id returned by playMakeCallSounds, kept so the outgoing tone can be stopped on
     * ACCEPTED or on hang-up.
     */
    private int ringStreamId;

    /**
     * Packs the peer id under "username" and the direction under "isComingCall", which onCreate
     * reads back, and starts the screen in a new task so it can be opened from a non-activity
     * context.
     */
    public static void startCall(Context context, String peerId, boolean isComingCall)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("username", peerId);
        bundle.putBoolean("isComingCall", isComingCall);
        launchActivity(context, bundle, VideoCallActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored instance is closed rather than rebuilt, since it would not match any call
        // session in the SDK.
        if (savedInstanceState != null)
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_call);
        // Flag shared through BaseChatHelper marking that a video call screen is open; onDestroy
        // clears it.
        BaseChatHelper.getInstance().inVideoCall = true;
        // Keeps the screen on, and shows it over the lock screen so an incoming call can be seen
        // and answered without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        waitingBg = findViewById(R.id.waiting_bg);
        // 和对方的头像
        avatarView = (CircleAvatarView) findViewById(R.id.avatar);
        nicknameText = (TextView) findViewById(R.id.nickname_tv);
        callTimer = (Chronometer) findViewById(R.id.chronometer);
        // 显示拨打或通话状态
        stateText = (TextView) findViewById(R.id.state_tv);

        callingLayout = (LinearLayout) findViewById(R.id.calling_layout);
        callingRefuseBtn = (TextView) findViewById(R.id.calling_refuse_btn);

        comingLayout = (LinearLayout) findViewById(R.id.coming_layout);
        comingRefuseBtn = (TextView) findViewById(R.id.coming_refuse_btn);
        comingAnswerBtn = (TextView) findViewById(R.id.coming_answer_btn);

        talkingLayout = (LinearLayout) findViewById(R.id.talking_layout);
        talkingMuteBtn = (TextView) findViewById(R.id.talking_mute_btn);
        talkingRefuseBtn = (TextView) findViewById(R.id.talking_refuse_btn);
        talkingChangeCameraBtn = (TextView) findViewById(R.id.talking_change_camera_btn);

        callingRefuseBtn.setOnClickListener(buttonClickListener);
        comingRefuseBtn.setOnClickListener(buttonClickListener);
        comingAnswerBtn.setOnClickListener(buttonClickListener);
        talkingMuteBtn.setOnClickListener(buttonClickListener);
        talkingRefuseBtn.setOnClickListener(buttonClickListener);
        talkingChangeCameraBtn.setOnClickListener(buttonClickListener);

        // Fresh id for each instance of the screen.
        callId = UUID.randomUUID().toString();
        // isCallActive holds the "isComingCall" extra, so true means this device is receiving the
        // call; later branches read it that way.
        isCallActive = getIntent().getExtras().getBoolean("isComingCall",
                false);
        peerId = getIntent().getExtras().getString("username");
        onFriendLoaded(loadFriend(peerId));
        localSurface = (SurfaceView) findViewById(R.id.local_surface);
        // Placing the small local preview on top keeps it visible over the full-size remote
        // surface.
        localSurface.setZOrderMediaOverlay(true);
        localSurface.setZOrderOnTop(true);
        localHolder = localSurface.getHolder();
        videoCallHelper = EMVideoCallHelper.getInstance();
        // The controller owns the local preview holder and the started flag that stops the call
        // request from being sent twice.
        callController = new VideoCallController(videoCallHelper,localHolder);
        oppositeSurface = (SurfaceView) findViewById(R.id.opposite_surface);
        oppositeHolder = oppositeSurface.getHolder();
        // The remote surface is handed to the SDK before the surface callbacks are added, so the
        // first resize from OppositeSurfaceCallback reaches a helper that already has its view.
        videoCallHelper.setSurfaceView(oppositeSurface);
        localHolder.addCallback(new LocalSurfaceCallback());
        oppositeHolder.addCallback(new OppositeSurfaceCallback());
        registerCallStateListener();
        if(!isCallActive) // 如果是打电话
        {
            // 播放拨打电话提示音
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            // SoundPool.load works asynchronously, so playback is delayed by 300 ms below to give
            // the sound time to load before playMakeCallSounds runs.
            soundId = soundPool.load(this,R.raw.outgoing,1);
            setLayoutState(0);
            // 显示正在呼叫
            String st1 = getResources().getString(R.string.Are_connected_to_each_other);
            stateText.setText(st1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ringStreamId = playMakeCallSounds();
                }
            }, 300);
        }
        else
        // 如果是接电话
        {
            // Incoming call: show the answer and reject panel, then play the device's default
            // ringtone through the speaker.
            setLayoutState(1);

            Uri ringUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            ringtone = RingtoneManager.getRingtone(this, ringUri);
            ringtone.play();
        }

    }

    /**
     * Hides all three panels, then shows the one for option: 0 dialing, 1 incoming, 2 talking.
     * Option 2 also hides the waiting background, avatar, nickname and state text so the video
     * shows clearly, and any other value leaves all panels hidden.
     */
    private void setLayoutState(@CallOption int option)
    {
        callingLayout.setVisibility(View.GONE);
        comingLayout.setVisibility(View.GONE);
        talkingLayout.setVisibility(View.GONE);
        switch (option)
        {
            case 0:
                callingLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                comingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                waitingBg.setVisibility(View.INVISIBLE);
                avatarView.setVisibility(View.INVISIBLE);
                nicknameText.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                talkingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Writes the current account's userId, nickname and portraitUrl as a JSON object into the
     * message's "userInfo" attribute and returns that same message. If a put fails, the error is
     * printed and the object is attached with only the keys added so far.
     */
    private EMMessage attachUserInfo(EMMessage message)
    {
        Account account = AccountDao.getInstance().getCurrentAccount();
        JSONObject userInfo = new JSONObject();
        try
        {
            userInfo.put("userId", account.userId);
            userInfo.put("nickname", account.nickname);
            userInfo.put("portraitUrl", account.portraitUrl);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        message.setAttribute("userInfo", userInfo);
        return message;
    }
    /**
     * 设置通话状态监听
     */
    void registerCallStateListener()
    {
        // The SDK calls this listener for each state change, and every branch that touches views
        // posts its work with runOnUiThread so the views are updated on the main thread.
        callStateListener = new EMCallStateChangeListener()
        {
            @Override
            public void onCallStateChanged(EMCallStateChangeListener.CallState state, final EMCallStateChangeListener.CallError error)
            {
                switch (state)
                {

                    case CONNECTING:
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                stateText.setText(R.string.Are_connected_to_each_other);
                            }
                        });
                        break;
                    case CONNECTED:
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                stateText.setText(com.brivavik.cloudoor.R.string.have_connected_with);
                            }
                        });
                        break;

                    // 通话被对方接受
                    case ACCEPTED:
                        // Peer answered the outgoing call, or the local answer took effect: stop
                        // the dial tone, switch to the talking panel and start the timer.
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                try
                                {
                                    // stop is wrapped and its failure ignored so a missing or
                                    // already stopped stream cannot block the switch to the
                                    // talking layout.
                                    if(soundPool != null)
                                    soundPool.stop(ringStreamId);
                                }
                                catch (Exception e)
                                {
                                }
                                setLayoutState(2);
                                restartToWelcome();
                                callTimer.setVisibility(View.VISIBLE);
                                // Base set to the current elapsed time, so the chronometer counts
                                // from 00:00 at the moment of acceptance.
                                callTimer.setBase(SystemClock.elapsedRealtime());
                                // 开始记时
                                callTimer.start();

                                // NORMAL here is what DISCONNECTED later checks to tell a
                                // connected outgoing call from one cancelled before it was
                                // answered.
                                callState = BaseCallActivity.CallState.NORMAL;
                            }
                        });
                        break;
                    // 通话断开
                    case DISCONNNECTED:
                        runOnUiThread(new Runnable()
                        {

                            private void infoDialog()
                            {
                                // Closes the screen 200 ms after the end message is shown: reset
                                // the call mode, start an 800 ms fade on the root layout, then
                                // finish.
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        setCallMode(1);
                                        Animation outAnimation = new AlphaAnimation(1f,0f);
                                        outAnimation.setDuration(800);
                                        findViewById(R.id.video_root_layout).startAnimation(outAnimation);
                                        finish();
                                    }
                                }, 200);
                            }

                            @Override
                            public void run()
                            {
                                // Known errors each map to a fixed message and, except
                                // ERROR_TRANSPORT, to a callState; any other error falls through
                                // to the checks on accepted, isCallActive and hungUp.
                                callTimer.stop();
                                String s1 = getResources().getString(
                                        R.string.The_other_party_refused_to_accept);
                                String s2 = getResources().getString(
                                        R.string.Connection_failure);
                                String s3 = getResources().getString(
                                        R.string.The_other_party_is_not_online);
                                String s4 = getResources().getString(
                                        R.string.The_other_is_on_the_phone_please);
                                String s5 = getResources().getString(
                                        R.string.The_other_party_did_not_answer);
                                String s6 = getResources().getString(R.string.hang_up);
                                String s7 = getResources().getString(R.string.The_other_is_hang_up);
                                String s8 = getResources().getString(R.string.did_not_answer);
                                String s9 = getResources().getString(R.string.Has_been_cancelled);

                               stateText.setVisibility(View.VISIBLE);
                                if (error == EMCallStateChangeListener.CallError.REJECTED)
                                {
                                    callState = BaseCallActivity.CallState.BE_REFUSED;
                                    stateText.setText(s1);
                                }
                                else if (error == EMCallStateChangeListener.CallError.ERROR_TRANSPORT)
                                {
                                    stateText.setText(s2);
                                }
                                else if (error == EMCallStateChangeListener.CallError.ERROR_INAVAILABLE)
                                {
                                    callState = BaseCallActivity.CallState.OFFLINE;
                                    stateText.setText(s3);
                                }
                                else if (error == EMCallStateChangeListener.CallError.ERROR_BUSY)
                                {
                                    callState = BaseCallActivity.CallState.BUSY;
                                    stateText.setText(s4);
                                }
                                else if (error == EMCallStateChangeListener.CallError.ERROR_NORESPONSE)
                                {
                                    callState = BaseCallActivity.CallState.NO_RESPONSE;
                                    stateText.setText(s5);
                                }
                                else
                                {
                                    // Example: the local user answered (accepted true) and later
                                    // pressed hang-up (hungUp true), so callState is NORMAL and
                                    // the local hang-up text is shown; had the peer ended it,
                                    // hungUp stays false and the peer hang-up text is shown.
                                    if (accepted)
                                    {

                                        callState = BaseCallActivity.CallState.NORMAL;
                                        if(hungUp){
                                            stateText.setText(s6);
                                        }else{
                                            stateText.setText(s7);
                                        }
                                    }
                                    else
                                    {
                                        // Incoming call that ended before the local user answered,
                                        // so it is recorded as unanswered.
                                        if (isCallActive)
                                        {
                                            callState = BaseCallActivity.CallState.UNANSWERED;
                                            stateText.setText(s8);
                                        }
                                        else
                                        {
                                            // Outgoing call: callState is set to NORMAL only in
                                            // the ACCEPTED branch, so any other value means the
                                            // call ended before the peer answered and it is marked
                                            // cancelled.
                                            if (callState != BaseCallActivity.CallState.NORMAL)
                                            {
                                                callState = BaseCallActivity.CallState.CANCEL;
                                                stateText.setText(s9);
                                            }
                                            else
                                            {
                                                stateText.setText(s6);

                                            }

                                        }
                                    }
                                }
                                // Every DISCONNECTED path, whatever the error, ends by scheduling
                                // the fade and finish.
                                infoDialog();
                            }

                        });
                        break;

                    default:
                        break;
                }

            }
        };
        EMChatManager.getInstance().addVoiceCallStateChangeListener(callStateListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared first so the shared flag is reset even if the release steps below throw; their
        // exceptions are swallowed.
        BaseChatHelper.getInstance().inVideoCall = false;
        try
        {
            videoCallHelper.setSurfaceView(null);
            callController.release();
            // Detaching the SDK surface and releasing the controller before dropping the
            // references stops rendering into views that are going away.
            oppositeSurface = null;
            callController = null;
        }
        catch (Exception e)
        {
        }


    }

    /**
     * Re-applies the current camera each time the local preview surface changes size or format,
     * which includes the first layout after creation.
     */
    class LocalSurfaceCallback implements SurfaceHolder.Callback
    {

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            callController.setCamera(cameraId);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
        }

    }

    /**
     * Reports the remote surface size to the SDK and, for an outgoing call, sends the call request
     * once the first size is known.
     */
    class OppositeSurfaceCallback implements SurfaceHolder.Callback
    {

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            videoCallHelper.onWindowResize(width,height,format);
            // 如果是主叫方,则reset窗口大小之后，再去发请求
            if (!callController.isStarted() && !isCallActive)
            {
                // Runs only for an outgoing call not yet started; setStarted(true) makes later
                // resizes skip this block. If the service is not ready, a toast is shown and the
                // flag stays false, so the next surface change tries again.
                try
                {
                    EMChatManager.getInstance().makeVideoCall(peerId);
                    callController.setStarted(true);
                }
                catch (EMServiceNotReadyException e)
                {
                    showToast(R.string.Is_not_yet_connected_to_the_server);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
        }

    }

    /**
     * Single listener for all six buttons, dispatched by view id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {

                case R.id.coming_refuse_btn: // 拒绝接听
                    // Buttons that end or answer a call are disabled at once so a second tap
                    // cannot send a second request.
                    comingRefuseBtn.setEnabled(false);
                    if (ringtone != null)
                        ringtone.stop();
                    try
                    {
                        // On success the screen stays open until the DISCONNECTED callback closes
                        // it; on failure it resets the call mode and closes here.
                        EMChatManager.getInstance().rejectCall();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                        setCallMode(1);
                        finish();
                    }
                    // Set on both paths, including after finish has been requested.
                    callState = CallState.REFUSED;
                    break;
                case R.id.coming_answer_btn: // 接听
                    comingAnswerBtn.setEnabled(false);
                    if (ringtone != null)
                        ringtone.stop();
                    // The SDK answer is sent only for an incoming call; accepted is set after the
                    // answer is sent and read later by DISCONNECTED.
                    if (isCallActive)
                    {
                        try
                        {
                            stateText.setText("正在接听...");
                            EMChatManager.getInstance().answerCall();
                            callController.setStarted(true);
                            restartToWelcome();
                            accepted = true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            setCallMode(1);
                            finish();
                            // A failed answer breaks out before the talking layout is shown,
                            // leaving the closing screen as it is.
                            break;
                        }
                    }
                    // Switching to the talking panel here does not wait for the ACCEPTED callback,
                    // which runs setLayoutState(2) again later.
                    setLayoutState(2);
                    localSurface.setVisibility(View.VISIBLE);
                    break;
                case R.id.talking_mute_btn: // 静音
                {

                    // Toggles the microphone through AudioManager and swaps the button's top icon;
                    // muted holds the current state between taps.
                    if (muted)
                    {
                        // 切换到正常模式
                        Drawable btnDrawable = getResources().getDrawable(R.drawable.call_icon_mute_off);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first or the icon would not show.
                        btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
                                btnDrawable.getMinimumHeight());
                        talkingMuteBtn.setCompoundDrawables(null, btnDrawable, null, null);
                        audioManager.setMicrophoneMute(false);
                        muted = false;
                    }
                    else
                    {
                        // 切换到静音模式
                        Drawable btnDrawable = getResources().getDrawable(R.drawable.call_icon_mute_on);
                        btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                        talkingMuteBtn.setCompoundDrawables(null, btnDrawable, null, null);
                        audioManager.setMicrophoneMute(true);
                        muted = true;
                    }

                }
                break;
                case R.id.calling_refuse_btn: // 挂机
                case R.id.talking_refuse_btn:
                    // Shared by the dialing and talking hang-up buttons; both are disabled since
                    // either panel may have been shown.
                    callingRefuseBtn.setEnabled(false);
                    talkingRefuseBtn.setEnabled(false);
                    if(soundPool != null)
                    soundPool.stop(ringStreamId);
                    // 停止计时
                    callTimer.stop();
                    // Read by DISCONNECTED to show the local hang-up message instead of the
                    // message saying the peer hung up.
                    hungUp = true;
                    stateText.setText(getResources().getString(R.string.hang_up));
                    try
                    {
                        // As with reject, the screen normally closes from the DISCONNECTED
                        // callback; it only closes here if endCall throws.
                        EMChatManager.getInstance().endCall();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        setCallMode(1);
                        finish();
                    }
                    break;
                case R.id.talking_change_camera_btn:
                {
                    // Example: cameraId starts at 1, the first tap makes it 0, the next makes it 1
                    // again.
                    cameraId = cameraId == 1? 0:1;
                    callController.setCamera(cameraId);
                }
                break;
                default:
                    break;
            }
        }

    };

    /**
     * Shows the peer's avatar at size 80 and nickname, or a loading message when no friend data is
     * available; onCreate calls it with the result of loadFriend.
     */
    @Override
    protected void onFriendLoaded(Friend friend)
    {
        if (friend == null)
        {
            nicknameText.setText(R.string.fetching_user_info);
        }
        else
        {
            avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_80,friend.getPortraitUrl());
            nicknameText.setText(friend.getNickname());
        }
    }

    @Override
    public void onBackPressed()
    {
        // Unlike the hang-up buttons, this ends the call and closes the screen at once, without
        // waiting for the DISCONNECTED message and delayed fade.
        EMChatManager.getInstance().endCall();
        setCallMode(1);
        finish();
    }

}
