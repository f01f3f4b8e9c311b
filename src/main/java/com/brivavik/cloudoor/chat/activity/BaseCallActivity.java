/*
 * Shared base for call screens: onCreate gets the audio service and subscribes a user-detail
 * listener to CloudoorApi, and onDestroy releases the sound pool, stops a playing ringtone, resets
 * audio to normal mode with the mic unmuted, and removes both listeners. Subclasses call
 * loadFriend to get a peer as a Friend. A FriendDao hit returns at once; a miss sends a network
 * request and keeps its id, so the listener passes only the matching reply to onFriendLoaded.
 * Subclasses must set soundPool and soundId before calling playMakeCallSounds.
 */
package com.brivavik.cloudoor.chat.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.Chronometer;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.brivavik.cloudoor.activity.base.BaseActivity;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.network.bean.UserDetailBean;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is the base class of all call activity.
 */

public abstract class BaseCallActivity extends BaseActivity {

    /**
     * Defaults to CANCEL; nothing in this class changes it.
     */
    protected CallState callState = CallState.CANCEL;
    protected String peerId;
    protected boolean isCallActive;

    // Audio Settings
    protected AudioManager audioManager;
    protected SoundPool soundPool;
    protected Ringtone ringtone;
    protected int soundId;
    
    protected Chronometer callTimer;
    protected EMCallStateChangeListener callStateListener;
    protected String callId;
    /**
     * Id of the most recent detail request sent by loadFriend; it stays 0 until one is sent, and
     * the callback ignores replies carrying any other id.
     */
    protected int requestId;

    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_IS_COMING_CALL = "isComingCall";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Registered here and removed in onDestroy, so replies reach userInfoCallback only while
        // this activity exists.
        CloudoorApi.getInstance().addListener(userInfoCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(soundPool != null){
            soundPool.release();
        }
        
        if(ringtone != null&&ringtone.isPlaying()){
            ringtone.stop();
        }
        // Undoes the mode and speaker changes made by the play and speaker helpers, so the device
        // leaves call audio when the screen closes.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        if (callStateListener != null) {
            // Only removed if a subclass assigned a listener.
            EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
        }
        CloudoorApi.getInstance().removeListener(userInfoCallback);
    }
    
    /**
     * Loops soundId forever (loop -1) at 0.3 volume on both channels, priority 1, normal rate.
     * Returns the SoundPool stream id, 0 if SoundPool could not play, or -1 if anything threw, for
     * example when soundPool was never set.
     */
    protected int playMakeCallSounds(){
        int streamId = -1;
        try {
            float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            float volumnRatio = audioManager.getStreamVolume(AudioManager.STREAM_RING)/audioMaxVolumn;
            // Ringtone mode with the earpiece route is set before the loop starts.
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(false);
            streamId = soundPool.play(soundId, 0.3f, 0.3f, 1, -1, 1f);
        } catch (Exception e) {}
        
        return streamId;
        
    }
    
    /**
     * Routes audio to the loudspeaker and switches to in-communication mode; failures are printed,
     * not thrown.
     */
    protected void restartToWelcome(){
        
        try {
            if(!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }
    
    /**
     * Counterpart of restartToWelcome: turns the loudspeaker off if it is on and keeps
     * in-communication mode; unlike that method it checks audioManager for null.
     */
    protected void disableSpeaker(){
        
        try {
            if(audioManager != null){
                if(audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private ResponseListener userInfoCallback = new ResponseListener() {
      @Override
      public void onUserDetailList(int request, List<UserDetailBean> results) {
        // The API singleton may deliver replies to requests this screen did not send, so only the
        // id stored by loadFriend is accepted.
        if (requestId == request) {
          // Only the first result is used; a null or empty list means onFriendLoaded is never
          // called for that request.
          if (results != null && results.size() > 0) {
            UserDetailBean user = results.get(0);
            Friend friend = new Friend(user.getUserId(), user.getNickname(), user.getPortraitUrl());
            onFriendLoaded(friend);
          }
        }
      }
    };

    protected abstract void onFriendLoaded(Friend friend);

    protected void setCallMode(@CallModeDef int mode) {

    }
    
    /**
     * Returns the stored Friend, or null on a miss. Example: an unknown id returns null, requestId
     * takes the new request's id, and the Friend arrives later through onFriendLoaded.
     */
    protected Friend loadFriend(String userId) {
        Friend user = FriendDao.getInstance().getFriend(userId);
        if (user == null) {
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(userId);
            requestId = CloudoorApi.getInstance().sendUsersDetail(userIds);
        }
        return user;
    }
    enum CallState {CANCEL,NORMAL,REFUSED,BE_REFUSED,UNANSWERED, OFFLINE, NO_RESPONSE,BUSY};

    public @interface CallOption {
    }

    /**
     * Action codes: 0 accepts, 1 rejects.
     */
    public static final int ACTION_ACCEPT = 0;
    public static final int ACTION_REJECT = 1;

    public @interface CallModeDef {
    }

    /**
     * Role codes: 0 caller, 1 callee, 2 unknown.
     */
    public static final int ROLE_CALLER = 0;
    public static final int ROLE_CALLEE = 1;
    public static final int ROLE_UNKNOWN = 2;

}
