/*
 * Handles an incoming-call broadcast: when the chat helper reports a login, it opens the video
 * call screen if the "type" extra is "video" and the voice call screen otherwise, passing the
 * caller from the "from" extra. Broadcasts received while logged out are ignored.
 */
package com.brivavik.cloudoor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.brivavik.cloudoor.chat.CloudoorChatHelper;
import com.brivavik.cloudoor.chat.activity.VideoCallActivity;
import com.brivavik.cloudoor.chat.activity.VoiceCallActivity;

public class CallReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(CloudoorChatHelper.getInstance().isLoggedIn()){
            // 拨打方username
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            
            // Any other type, including a missing extra, starts a voice call.
            if("video".equals(type)){ //视频通话
                VideoCallActivity.startCall(context, from, true);
            }else{ //音频通话
                VoiceCallActivity.startCall(context, from, true);
            }
            
            EMLog.d("CallReceiver", "app received a incoming call");
        }
    }
}
