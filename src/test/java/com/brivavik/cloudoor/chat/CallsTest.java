/*
 * Incoming calls are created with ChatRelay.call from PEER to ME. The app answers by starting a
 * call activity, which the test finds in the application's queue of started activities and then
 * builds itself from that intent. Call state is read back from the relay as a status string
 * ("ringing", "accepted", "rejected", "ended"). Each step is followed by idle so that the app's
 * handlers and relay answers are delivered before asserting.
 */
package com.brivavik.cloudoor.chat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.VideoCallActivity;
import com.brivavik.cloudoor.chat.activity.VoiceCallActivity;
import com.easemob.chat.ChatRelay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static com.brivavik.cloudoor.chat.ChatTestSupport.ME;
import static com.brivavik.cloudoor.chat.ChatTestSupport.PEER;
import static com.brivavik.cloudoor.chat.ChatTestSupport.idle;
import static com.brivavik.cloudoor.chat.ChatTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Li Na calls (the relay acting as her phone): the call screen rings, answers, refuses, hangs up. */
@RunWith(CloudoorTestRunner.class)
public class CallsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The phone's ringtone (any sound plays for 5 s). */
    @Before
    public void ringtone() {
        // Every media source reports a 5000 ms duration and no preparation delay, so players the
        // call screen creates can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** The call screen the app started for the incoming call. */
    private static Intent ringing(Class<?> screen) {
        // The call screen is started from outside any activity, so its intent is queued on the
        // application's shadow.
        Application application = RuntimeEnvironment.getApplication();
        Intent started;
        // Started intents are drained until one names the wanted class, and screens started
        // earlier, such as after sign-in, are discarded. If the queue runs out, started is null
        // and the assertion fails with "no VideoCallActivity" or "no VoiceCallActivity".
        do {
            started = shadowOf(application).getNextStartedActivity();
        } while (started != null && !screen.getName().equals(started.getComponent().getClassName()));
        assertTrue("no " + screen.getSimpleName(), started != null);
        return started;
    }

    @Test
    public void anIncomingVideoCallIsAnsweredAndHungUp() throws Exception {
        signIn();
        assertEquals("ringing", ChatRelay.getInstance().call(PEER, ME, "video"));
        idle();
        Intent intent = ringing(VideoCallActivity.class);
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        VideoCallActivity screen = call.get();
        idle();
        // coming_layout is the incoming-call panel; once the call is answered, talking_layout
        // shows instead.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.coming_layout).getVisibility());

        screen.findViewById(R.id.coming_answer_btn).performClick();
        idle();
        assertEquals("accepted", ChatRelay.getInstance().callStatus(PEER));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.talking_layout).getVisibility());

        // Hanging up during the talk closes the screen asynchronously, so isFinishing is polled,
        // and the relay then reports "ended".
        screen.findViewById(R.id.talking_refuse_btn).performClick();
        waitFor(screen::isFinishing);
        assertEquals("ended", ChatRelay.getInstance().callStatus(PEER));
    }

    @Test
    public void anIncomingVoiceCallIsRefusedAndOneTheCallerDropsCloses() throws Exception {
        signIn();
        ChatRelay.getInstance().call(PEER, ME, "voice");
        idle();
        ActivityController<VoiceCallActivity> call = Robolectric.buildActivity(VoiceCallActivity.class, ringing(VoiceCallActivity.class)).setup();
        idle();
        // Refusing while the call rings ends it as "rejected" rather than "ended".
        call.get().findViewById(R.id.coming_refuse_btn).performClick();
        waitFor(call.get()::isFinishing);
        assertEquals("rejected", ChatRelay.getInstance().callStatus(PEER));

        // Li Na calls again and hangs up before the answer.
        ChatRelay.getInstance().call(PEER, ME, "voice");
        idle();
        // The first call's controller stays created until it is taken down at the end of the test.
        ActivityController<VoiceCallActivity> again = Robolectric.buildActivity(VoiceCallActivity.class, ringing(VoiceCallActivity.class)).setup();
        idle();
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.coming_layout).getVisibility());
        // The test waits until the caller's nickname has been looked up and shown before the
        // caller hangs up.
        waitFor(() -> "Li Na".equals(((TextView) again.get().findViewById(R.id.nickname_tv)).getText().toString()));
        // The caller ends the call before any answer, and the ringing screen must close on its
        // own.
        ChatRelay.getInstance().endCall(PEER);
        waitFor(again.get()::isFinishing);
        // The first screen has finished, but its lifecycle is completed here through pause, stop
        // and destroy.
        call.pause().stop().destroy();
    }
}
