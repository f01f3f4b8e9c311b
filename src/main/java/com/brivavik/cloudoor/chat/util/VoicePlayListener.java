/*
 * Handles taps on a voice message bubble. onClick stops whatever voice is playing; unless the tap
 * was on that same message, it checks the local file and calls play. play prepares a MediaPlayer
 * and records itself in the static playing and current fields and in ChatActivity.playingMsgId. It
 * then starts the animated icon and, for received messages, marks them listened and acks them
 * read. stop is reached from a later tap or from the player's completion callback; it undoes all
 * of that and refreshes the adapter. The static fields are shared by every listener, so one voice
 * plays at a time.
 */
package com.brivavik.cloudoor.chat.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;

import java.io.File;

/**
 * Plays a voice message when its bubble is tapped (a second tap, or another voice, stops it).
 * While it plays, the bubble's icon is animated and ChatActivity.playingMsgId names the message.
 * Playing a received message marks it listened (the unread dot goes) and acks it as read.
 */
public class VoicePlayListener implements View.OnClickListener {

    /** Whether a voice message is playing. */
    public static boolean playing;
    /** The listener playing now, or null. */
    public static VoicePlayListener current;

    private final EMMessage message;
    private final TextView voiceView;
    private final ImageView readStatusView;
    private final ChatMessageAdapter adapter;
    private final ChatActivity activity;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animation;

    public VoicePlayListener(EMMessage message, TextView voiceView, ImageView readStatusView,
            ChatMessageAdapter adapter, ChatActivity activity) {
        this.message = message;
        this.voiceView = voiceView;
        this.readStatusView = readStatusView;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any playing voice is stopped first, whichever bubble owns it. The id comparison must
        // happen before stop(), because stop() clears playingMsgId to null.
        if (playing && current != null) {
            boolean same = message.getMsgId().equals(activity.playingMsgId);
            current.stop();
            // A tap on the bubble already playing acts as a toggle: it only stops.
            if (same) {
                return;
            }
        }
        String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
        // A missing local path or file means the voice is not on the device yet, so the toast
        // shows and nothing plays.
        if (path == null || !new File(path).exists()) {
            activity.showToast(R.string.voice_not_ready);
            return;
        }
        play(path);
    }

    private void play(String path) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // The failed player is released and nulled so a later stop() won't touch it; the
            // shared fields are still unchanged here because they are set only after preparing
            // succeeds.
            mediaPlayer.release();
            mediaPlayer = null;
            activity.showToast(R.string.voice_not_ready);
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        // Shared state is set before start, so a tap on another bubble during playback finds this
        // listener in current and stops it.
        playing = true;
        current = this;
        activity.playingMsgId = message.getMsgId();
        mediaPlayer.start();
        showAnimation();

        // Only received messages carry listened and read state; sent ones skip this block.
        if (message.direct == EMMessage.Direct.RECEIVE) {
            if (!message.isListened()) {
                EMChatManager.getInstance().setMessageListened(message);
                if (readStatusView != null) {
                    readStatusView.setVisibility(View.INVISIBLE);
                }
            }
            // isAcked is set before the ack call, so an ack that throws is not retried on the next
            // play.
            if (!message.isAcked) {
                message.isAcked = true;
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Stops playing and puts the bubble's still icon back. */
    public void stop() {
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        // The still icon is put back whether or not the animation ran, picking the incoming or
        // outgoing drawable by message direction.
        voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, message.direct == EMMessage.Direct.RECEIVE
                ? R.drawable.record_icon_receive_play_state3 : R.drawable.record_icon_send_play_state3, 0);
        if (mediaPlayer != null) {
            // MediaPlayer.stop() throws IllegalStateException in states where it can't stop;
            // catching it lets release still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // already stopped
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        // current is cleared only if it still points here, so a stop on an older listener won't
        // drop the record of a newer one.
        if (current == this) {
            current = null;
        }
        activity.playingMsgId = null;
        // Redraws every row so each bubble reflects the cleared playingMsgId.
        adapter.notifyDataSetChanged();
    }

    private void showAnimation() {
        // The loaded drawable is cast to AnimationDrawable, so both R.anim resources must be
        // animation lists.
        animation = (AnimationDrawable) activity.getResources().getDrawable(message.direct == EMMessage.Direct.RECEIVE
                ? R.anim.bg_chat_to_me_voice_play : R.anim.bg_chat_from_myself_voice_play);
        voiceView.setCompoundDrawablesWithIntrinsicBounds(null, null, animation, null);
        animation.start();
    }
}
