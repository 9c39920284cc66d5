/*
 * Drives the app's call, call-log and Open Talk screens under Robolectric against a stub server,
 * while each other user is a bare Socket.IO Peer that sends and awaits the events that user's app
 * would. A test signs in, sets up buddies or Open Talk users, grants permissions, then opens
 * screens through open() and plays the call page's side through bridge(). Peer sockets collect
 * incoming events in got, and Peer.await takes them out one at a time. Pushes are read from the
 * server's outbox, handed to the messaging service with deliver(), and service starts the app
 * records are replayed with forwardTo(). closeAll disconnects every Peer, winds down every opened
 * screen and resets the process-wide call flags.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.activities.AfterCallActivity;
import com.teltetro.skyhighenglish.activities.AllCallLogActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.OpenTalkActivity;
import com.teltetro.skyhighenglish.activities.SubsActivity;
import com.teltetro.skyhighenglish.activities.CallScreenActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.JavascriptInterface;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.CallLogModel;
import com.teltetro.skyhighenglish.services.CallService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Jobs 28-34: calls and Open Talk over the stub server's Socket.IO. The other user's device is a plain
 * Socket.IO client (Peer): the app's second instance can't share this sandbox, whose line state
 * (MyApplication.isLineBusy) is static. The call page's part (call.html, WebRTC) is played through its
 * bridge, helpers.JavascriptInterface, and the traffic its media makes by MediaTraffic.
 */
public class CallJobsTest extends AppTestBase {

    /**
     * Stand-in for the device's received-bytes counter while the call page's media flows (Robolectric's reports
     * none, so the call screen would see a dead line). Named in src/test/resources/robolectric.properties, so that
     * every test class shares one sandbox (the native secrets library loads once per JVM).
     */
    @Implements(android.net.TrafficStats.class)
    public static class MediaTraffic {
        /**
         * Grows on every read and is never reset, so it keeps counting across test classes that
         * share the sandbox.
         */
        private static long received;

        /**
         * Ignores uid and adds 4096 before returning: the first read gives 4096, the second 8192,
         * so any two reads in a row differ by a positive amount.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received += 4096;
        }
    }

    /**
     * Id of the signed-in app user, set by signInApp at the start of each test; buddy,
     * registerPushToken, ringFromPush and otSocketOfMe all read it, so they must run after
     * sign-in.
     */
    private String me;
    /**
     * Each Peer adds itself here in its constructor, so closeAll can disconnect every socket a
     * test opened, including ones made inside helpers.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Filled by open(); closeAll winds each one down, so a screen a test destroys itself must also
     * be removed here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void noLocalData() {
        // Starts each test with an empty local database, whatever the previous test class left
        // behind.
        new DatabaseJobs().deleteAllData();
    }

    /** Ends what a test left running, and the process-wide state a new app process would start without. */
    @After
    public void closeAll() {
        // Disconnecting the sockets makes the server drop these users, so the next test's users
        // start without them.
        for (Peer p : peers) p.socket.disconnect();
        for (ActivityController<?> c : opened) {
            // A screen may already be finishing or destroyed, and one that throws must not stop
            // the others or the resets below.
            try { c.pause().stop().destroy(); } catch (Exception ignored) { }
        }
        // These flags are static, so without the reset a call left open by one test would leave
        // the next test's app looking busy.
        MyApplication.isOnTeleCall = false;
        MyApplication.isLineBusy.setValue(false);
        OpenTalkActivity.Companion.setOtAutoStart(false);
        // Clears again so the rows written during this test can't reach the next one.
        new DatabaseJobs().deleteAllData();
    }

    // ---- job 28 -----------------------------------------------------------------------------

    @Test
    public void outgoingVoiceCallRingsIsAnsweredUsesControlsAndEnds() throws Exception {
        // Returns the signed-in user's server id, which the pushes carry as fromUser.
        me = signInApp("asha@example.com", "Asha");
        // The Bruno user becomes a buddy in both the server and the local buddy list, so the
        // profile screen allows the call.
        String bruno = buddy("bruno@example.com", "Bruno");
        allowCalls();
        // The profile screen reads the callee from the userID and name extras.
        ProfileViewerActivity profile = open(ProfileViewerActivity.class, new Intent().putExtra("userID", bruno).putExtra("name", "Bruno"));
        profile.findViewById(R.id.call_btn).performClick();
        // The call button only records the started intent, so the call screen is built from it
        // here.
        CallScreenActivity call = open(CallScreenActivity.class, shadowOf(profile).getNextStartedActivity());
        // The peer's socket must be connected before dialling, or the call events sent to it would
        // be missed.
        Peer brunosPhone = new Peer("bruno@example.com");

        // Only after this callback does the app send the call request; the server then queues a
        // call_request push for the callee's token.
        bridge(call).onPeerConnected();                       // the page's peer is open: dial
        JSONObject push = awaitPush("token-" + bruno, "call_request").getJSONObject("data");
        assertEquals(me, push.getString("fromUser"));
        assertEquals("voice_call", push.getString("callType"));
        // Ping, pong, then ring, as the callee's CallService would do.
        brunosPhone.ring(push);
        shows(call, R.string.ringing);
        // The push names the caller's socket and call id, so send() routes the answer to this call
        // screen.
        brunosPhone.send("answer", push);                     // Bruno answers on his call screen
        shows(call, R.string.handshaking);
        bridge(call).onPeerStreamStart();                     // remote media arrived

        // Muting the microphone is reported to the other side as a mic_off call event.
        call.findViewById(R.id.audioMute_button).performClick();
        brunosPhone.await("mic_off");
        call.findViewById(R.id.speaker_button).performClick();
        // Lets the main thread's pending posts run before the speaker_on event is awaited.
        later(Duration.ofMillis(400));
        brunosPhone.await("speaker_on");
        // Holding from the far side changes only the big status line; unhold follows at once so
        // the later checks run on a live call.
        brunosPhone.send("onHold", push);
        waitFor(() -> str(R.string.onHold).equals(text(call, R.id.bigStatus)));
        brunosPhone.send("onUnHold", push);

        // Opens the topics dialog; inDialog returns null until it is showing.
        call.findViewById(R.id.topics_button).performClick();
        waitFor(() -> inDialog(R.id.topics_list) != null);
        ListView topics = inDialog(R.id.topics_list);
        // Position 1 is the second topic; its first question is checked below, and sharing it
        // sends qid q2_1.
        shadowOf(topics).performItemClick(1);                 // "Travel"
        waitFor(() -> inDialog(R.id.qs_txt) != null);
        assertEquals("Which place would you most like to visit?", text(inDialog(R.id.qs_txt)));
        inDialog(R.id.qs_share_btn).performClick();
        assertEquals("q2_1", brunosPhone.await("share_question").getString("qid"));
        // Next moves to the following question of the same topic.
        inDialog(R.id.qs_next_btn).performClick();
        waitFor(() -> "Do you prefer travelling alone or with friends?".equals(text(inDialog(R.id.qs_txt))));

        // Ending sends end to the callee, then after three seconds the screen starts the
        // after-call page for the same user and finishes itself.
        call.findViewById(R.id.callEnd_button).performClick();
        brunosPhone.await("end");
        later(Duration.ofSeconds(3));
        Intent after = shadowOf(call).getNextStartedActivity();
        assertOpens(AfterCallActivity.class, after);
        assertEquals(bruno, after.getStringExtra("userId"));
        assertTrue(call.isFinishing());
    }

    // ---- job 29 -----------------------------------------------------------------------------

    @Test
    public void incomingCallRingsAndIsAnsweredOrDeclinedFromNotificationOrScreen() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String carlos = buddy("carlos@example.com", "Carlos");
        allowCalls();
        registerPushToken();
        Peer carlosPhone = new Peer("carlos@example.com");

        // The returned call id is needed later, because the call screen's ping has to be answered
        // with the same id.
        String callId = carlosPhone.dial(me, "voice_call", null);
        // The push goes to the messaging service, which starts CallService; that service ran and
        // rang only after its own ping got a pong.
        CallService ringer = ringFromPush();                  // push -> messaging service -> CallService
        carlosPhone.reply("pong", carlosPhone.await("ping")); // the service finds the caller still there
        carlosPhone.await("ring");
        // The ringing notification is titled with the caller's buddy name; action 1 answers and
        // action 0 declines.
        Notification ringing = shadowOf(ringer).getLastForegroundNotification();
        assertEquals("Carlos", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(str(R.string.answer_call), ringing.actions[1].title.toString());

        // The answer action's saved intent opens the call screen directly, as tapping it would.
        CallScreenActivity call = open(CallScreenActivity.class, shadowOf(ringing.actions[1].actionIntent).getSavedIntent());
        // The screen's stop-ringing command is only recorded by Robolectric, so it is passed on to
        // the running service by hand.
        forwardTo(ringer);                                    // the ring stops
        bridge(call).onPeerConnected();                       // the screen pings the caller, who pongs
        JSONObject ping = carlosPhone.await("ping");
        // put mutates ping, so reply() then reads callId from it and the pong carries this call's
        // id.
        carlosPhone.reply("pong", ping.put("callId", callId));
        // The notification asked to answer, so the screen answers without waiting for a tap.
        carlosPhone.await("answer");                          // answered at once, as the notification asked
        bridge(call).onPeerStreamStart();
        forwardTo(ringer);
        // Once media flows, the service's foreground notification switches to the in-progress
        // text.
        assertEquals(str(R.string.callInProgress), shadowOf(ringer).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // reply() sends to the socket that sent the ping, which is the call screen's socket.
        carlosPhone.reply("end", ping);                       // Carlos hangs up
        waitFor(() -> call.findViewById(R.id.callControlUI).getVisibility() == View.GONE);
        later(Duration.ofSeconds(3));
        assertOpens(AfterCallActivity.class, shadowOf(call).getNextStartedActivity());
        // The after-call page is destroyed and removed now, so it is not shut down again in
        // closeAll and the next call starts from a clean screen stack.
        opened.get(opened.size() - 1).pause().stop().destroy();
        opened.remove(opened.size() - 1);
        // Passes on whatever the ended call sent the service, before the next call.
        forwardTo(ringer);

        // A video call, checked by the notification's text.
        carlosPhone.dial(me, "video_call", null);   // a second, declined from the notification
        CallService ringer2 = ringFromPush();
        carlosPhone.reply("pong", carlosPhone.await("ping"));
        carlosPhone.await("ring");
        Notification video = shadowOf(ringer2).getLastForegroundNotification();
        assertEquals(str(R.string.incomingVideoCall), video.extras.getString(Notification.EXTRA_TEXT));
        // Action 0 is decline; its saved intent is handed to the service directly, with start id
        // 2.
        ringer2.onStartCommand(shadowOf(video.actions[0].actionIntent).getSavedIntent(), 0, 2);
        carlosPhone.await("reject");

        carlosPhone.dial(me, "voice_call", null);   // a third, declined on the call screen
        CallService ringer3 = ringFromPush();
        carlosPhone.reply("pong", carlosPhone.await("ping"));
        carlosPhone.await("ring");
        // The full-screen intent opens the call screen in incoming mode, as a locked phone would
        // show it.
        CallScreenActivity screen = open(CallScreenActivity.class,
                shadowOf(shadowOf(ringer3).getLastForegroundNotification().fullScreenIntent).getSavedIntent());
        bridge(screen).onPeerConnected();
        carlosPhone.reply("pong", carlosPhone.await("ping"));
        // The incoming UI appears only after the screen's own ping gets its pong.
        waitFor(() -> screen.findViewById(R.id.incomingCallUI).getVisibility() == View.VISIBLE);
        View decline = screen.findViewById(R.id.reject_button);
        // Each pair is an action and an x position: down at 0, then move and up at 300, a
        // 300-pixel swipe along x on the decline button.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) {      // swiped away
            // obtain's arguments are down time, event time, action, x, y and meta state; y stays
            // 0.
            decline.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 0, 0));
        }
        carlosPhone.await("reject");
        forwardTo(ringer3);
        // After the reject, the service has dropped its foreground notification.
        assertTrue(shadowOf(ringer3).isForegroundStopped());
    }

    @Test
    public void aDeclineFromTheNotificationGoesToTheRingingCallerThoughAnotherPingedSince() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        buddy("carlos@example.com", "Carlos");
        buddy("bruno@example.com", "Bruno");
        allowCalls();
        registerPushToken();
        Peer carlosPhone = new Peer("carlos@example.com");
        Peer brunosPhone = new Peer("bruno@example.com");
        carlosPhone.dial(me, "voice_call", null);
        CallService ringer = ringFromPush();
        carlosPhone.reply("pong", carlosPhone.await("ping"));
        carlosPhone.await("ring");
        Notification ringing = shadowOf(ringer).getLastForegroundNotification();

        // The second caller dials while the first call is still ringing.
        brunosPhone.dial(me, "voice_call", null);   // Bruno calls while Carlos's call rings
        // Delivered by hand rather than through ringFromPush, because no new CallService instance
        // is built for this push.
        deliver(awaitPush("token-" + me, "call_request"));
        // The second push's service command goes to the service that is already ringing.
        forwardTo(ringer);
        brunosPhone.reply("pong", brunosPhone.await("ping"));
        // The service answers the second caller busy after that caller's pong.
        brunosPhone.await("busy");
        // Start id 4; the decline still reaches the first caller even though the second caller
        // pinged since.
        ringer.onStartCommand(shadowOf(ringing.actions[0].actionIntent).getSavedIntent(), 0, 4);
        carlosPhone.await("reject");
    }

    @Test
    public void anAnsweredIncomingCallIsNotWrittenAsMissed() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String carlos = buddy("carlos@example.com", "Carlos");
        DatabaseJobs db = new DatabaseJobs();
        // The buddy's lastMessage as written when the buddy was added; writing an answered call
        // must leave it as is.
        String before = db.getBuddyDetails(carlos).optString("lastMessage");
        CallLogModel call = new CallLogModel();
        call.setCallId(java.util.UUID.randomUUID().toString());
        // Answered and incoming: only this combination is checked, not outgoing or missed calls.
        call.setAnswered(true);
        call.setOutgoing(false);
        call.setDuration(60);
        call.setTime(System.currentTimeMillis());
        db.writeCallLogAsLastMessage(call, carlos);
        assertEquals(before, db.getBuddyDetails(carlos).optString("lastMessage"));
        // getBuddyList("") lists every buddy, and the only one here keeps zero unread.
        assertEquals(0, db.getBuddyList("").get(0).getUnreadCount());
    }

    // ---- job 30 -----------------------------------------------------------------------------

    @Test
    public void missedCallsAreNotifiedCountedAndCalledBack() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String carlos = buddy("carlos@example.com", "Carlos");
        allowCalls();
        registerPushToken();
        Peer carlosPhone = new Peer("carlos@example.com");
        // alertMissedCall sends id as fromUser, and a Peer starts with no id, so it is set from
        // the buddy's id.
        carlosPhone.id = carlos;

        // The push is awaited but not delivered, as with a phone that is switched off.
        carlosPhone.dial(me, "voice_call", null);    // Asha's phone is off: the push waits, his app sends an alert
        awaitPush("token-" + me, "call_request");
        // The caller's app then sends the alert, and its push is the one delivered.
        carlosPhone.alertMissedCall(me, "voice_call");
        deliver(awaitPush("token-" + me, "alert_missed_call"));
        waitFor(() -> missedCallCount() == 1);

        // This time the app rings, then the caller hangs up before any answer.
        carlosPhone.dial(me, "video_call", null);    // rings, and Carlos gives up
        CallService ringer = ringFromPush();
        JSONObject ping = carlosPhone.await("ping");
        carlosPhone.reply("pong", ping);
        carlosPhone.await("ring");
        carlosPhone.reply("end", ping);
        // Both missed calls are counted and both written to the call log.
        waitFor(() -> missedCallCount() == 2 && new DatabaseJobs().getCallLog("").size() == 2);
        // The missed-call notification is picked by its channel id, which tells it apart from the
        // CallService notifications.
        Notification missed = shadowOf(context.getSystemService(android.app.NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "com.teltetro.skyhighenglish.Missed call notifications".equals(n.getChannelId())).findFirst().get();
        assertEquals("Carlos", missed.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(missed.extras.getString(Notification.EXTRA_TEXT).startsWith(str(R.string.missed_call_video)));

        assertEquals(str(R.string.call_back), missed.actions[0].title.toString());
        // Sending the pending intent and idling the main looper starts the call screen from the
        // application context.
        missed.actions[0].actionIntent.send();                 // "Call back"
        shadowOf(Looper.getMainLooper()).idle();
        Intent callBack = shadowOf(app()).getNextStartedActivity();
        assertOpens(CallScreenActivity.class, callBack);
        CallScreenActivity call = open(CallScreenActivity.class, callBack);
        // The callback dials the same user back and keeps the missed call's type, video.
        JSONObject push = dialAndAnswer(call, carlosPhone, carlos);
        assertEquals(me, push.getString("fromUser"));
        assertEquals("video_call", push.getString("callType"));
        // Turning the camera off is sent to the other side as video_off.
        call.findViewById(R.id.videoMute_button).performClick();     // camera off
        carlosPhone.await("video_off");
        carlosPhone.send("end", push);
        // Each poll moves the clock one second, so the screen's delayed finish can fire.
        waitFor(() -> { later(Duration.ofSeconds(1)); return call.isFinishing(); });
    }

    // ---- job 31 -----------------------------------------------------------------------------

    @Test
    public void afterAnOpenTalkCallFeedbackIsSavedAndABuddyRequestSent() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        allowCalls();
        // This user is already in Open Talk, so the card shows as soon as the app user goes
        // online.
        Peer dario = otUser("dario@example.com", "Dario", "male");
        OpenTalkActivity ot = openTalk();
        shows(ot, "Dario");
        ot.findViewById(R.id.call_btn).performClick();
        // The app first pings this user's Open Talk socket; the pong is addressed back to the
        // socket the ping came from.
        JSONObject ping = dario.await("ot_call_ping");
        dario.emit("open_talk_event", new JSONObject().put("event", "ot_call_pong").put("toSocket", ping.getString("fromSocket")));
        // The call screen starts only after the pong.
        waitFor(() -> shadowOf(ot).peekNextStartedActivity() != null);
        CallScreenActivity call = open(CallScreenActivity.class, shadowOf(ot).getNextStartedActivity());
        bridge(call).onPeerConnected();
        // On an Open Talk call the callee gets the request as a socket event, not a push.
        JSONObject request = dario.await("call_request");     // on his Open Talk screen
        dario.ring(request);
        dario.send("answer", request);
        shows(call, R.string.handshaking);
        bridge(call).onPeerStreamStart();
        // A call of 2 minutes 5 seconds, so the duration text starts with 02:0.
        later(Duration.ofSeconds(125));                        // they talk for two minutes
        call.findViewById(R.id.callEnd_button).performClick();
        later(Duration.ofSeconds(3));

        AfterCallActivity after = open(AfterCallActivity.class, shadowOf(call).getNextStartedActivity());
        waitFor(() -> after.findViewById(R.id.feedback_pager).getVisibility() == View.VISIBLE);
        assertTrue(text(after, R.id.duration_text).startsWith(after.getString(R.string.duration, "02:0")));
        // Save stays invisible until a rating is chosen.
        assertEquals(View.INVISIBLE, after.findViewById(R.id.save_button).getVisibility());   // nothing chosen yet
        // Measured on the wall clock: later() only moves the looper clock, so the check catches a
        // tap that blocks the thread itself for 0.6 s or more.
        long tap = System.nanoTime();
        after.findViewById(R.id.like_button).performClick();
        later(Duration.ofMillis(300));                         // the thumb's zoom ends
        assertTrue("the tap held the screen", System.nanoTime() - tap < 600_000_000L);
        // The first press moves on from the rating; the taps below pick one advice and one
        // compliment, and the second press sends them.
        after.findViewById(R.id.save_button).performClick();
        ((ViewGroup) after.findViewById(R.id.advice_layout)).getChildAt(0).performClick();
        ((ViewGroup) after.findViewById(R.id.compliments_layout)).getChildAt(1).performClick();
        after.findViewById(R.id.save_button).performClick();   // send
        waitFor(() -> after.findViewById(R.id.feedback_success_txt).getVisibility() == View.VISIBLE);
        // Page 2 means the server has answered.
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) after.findViewById(R.id.feedback_pager)).getCurrentItem() == 2);   // the reply is in
        // Read back as the rated user, who sees exactly one like, one advice and one compliment.
        JSONObject darioSees = new JSONObject(http("POST", "/api/user/get_public_profile",
                "{" + otherCred("dario@example.com") + ",\"user_id\":\"" + dario.id + "\"}")).getJSONObject("publicProfile");
        assertEquals(1, darioSees.getInt("likes"));
        assertEquals(1, darioSees.getJSONObject("advices").length());
        assertEquals(1, darioSees.getJSONObject("compliments").length());

        // Sends a buddy request to the Open Talk user, shows a toast and finishes the page.
        after.findViewById(R.id.add_buddy_button).performClick();
        waitFor(() -> str(R.string.request_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The request shows up in the other user's list, sent from the app user.
        JSONArray requests = new JSONObject(http("POST", "/api/buddy/get_all_requests", "{" + otherCred("dario@example.com") + "}")).getJSONArray("results");
        assertEquals(me, requests.getJSONObject(0).getJSONObject("fromUser").getString("_id"));
        assertTrue(after.isFinishing());
    }

    // ---- job 32 -----------------------------------------------------------------------------

    @Test
    public void callLogTabListsSearchesActsAndClearsAndFullHistoryIsPremium() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String carlos = buddy("carlos@example.com", "Carlos");
        registerPushToken();
        // Each row is email, server id and call type; each caller's call goes unanswered and is
        // recorded from the missed-call alert alone.
        for (String[] caller : new String[][]{{"bruno@example.com", bruno, "voice_call"}, {"carlos@example.com", carlos, "video_call"}}) {
            Peer p = new Peer(caller[0]);                      // each calls while Asha's phone is off
            p.id = caller[1];
            p.dial(me, caller[2], null);
            awaitPush("token-" + me, "call_request");
            p.alertMissedCall(me, caller[2]);
            deliver(awaitPush("token-" + me, "alert_missed_call"));
        }
        waitFor(() -> new DatabaseJobs().getCallLog("").size() == 2);

        // Started as from the launcher icon.
        HomeActivity home = open(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.findViewById(R.id.callLog).performClick();        // the calls tab
        later(Duration.ofMillis(200));
        // The calls tab's fragment is found by its tag, f2.
        View tab = home.getSupportFragmentManager().findFragmentByTag("f2").getView();
        androidx.recyclerview.widget.RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Showing the tab marks the missed calls as seen.
        assertEquals(0, missedCallCount());                    // seen: the badge count is reset
        TextView search = tab.findViewById(R.id.search_box);
        // A search with no match shows the nothing-found text rather than the empty-log text.
        search.setText("zz");                                  // nothing matches
        waitFor(() -> tab.findViewById(R.id.empty_call_log_text).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.nothing_found), text(tab.findViewById(R.id.empty_call_log_text)));
        // Matches only one name, so exactly one row stays.
        search.setText("car");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Lets the list lay out the row before its child views are read.
        later(Duration.ofMillis(100));
        View row = list.getChildAt(0);
        assertEquals("Carlos", text(row.findViewById(R.id.name)));
        // Tapping the card reveals the row's call back, message, info and remove buttons.
        row.findViewById(R.id.card).performClick();            // opens the row's actions
        row.findViewById(R.id.call_back_btn).performClick();
        Intent callBack = shadowOf(home).getNextStartedActivity();
        assertOpens(CallScreenActivity.class, callBack);
        assertEquals(carlos, callBack.getStringExtra("friends_ID"));
        // The call back keeps the logged call's type.
        assertEquals("video_call", callBack.getStringExtra("callType"));
        row.findViewById(R.id.message_button).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertOpens(ChatActivity.class, chat);
        assertEquals(carlos, chat.getStringExtra("friendId"));
        row.findViewById(R.id.info_button).performClick();
        assertEquals(carlos, shadowOf(home).getNextStartedActivity().getStringExtra("userID"));
        row.findViewById(R.id.remove_log_button).performClick();
        // Removing deletes the row from the local call log as well.
        waitFor(() -> new DatabaseJobs().getCallLog("").size() == 1);

        // Clearing the search brings back the one entry that is left.
        search.setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tab.findViewById(R.id.clear_log_btn).performClick();
        // Clearing asks first; the positive button confirms.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> str(R.string.emptyCallLog).equals(text(tab.findViewById(R.id.empty_call_log_text))));
        assertEquals(0, new DatabaseJobs().getCallLog("").size());

        tab.findViewById(R.id.ot_calls_btn).performClick();    // the full call history
        Activity history = open(AllCallLogActivity.class, shadowOf(home).getNextStartedActivity());
        // The full history shows an upgrade button and premium-only text for a user without a
        // subscription.
        waitFor(() -> history.findViewById(R.id.upgrade_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.premium_only_text).getVisibility());
        history.findViewById(R.id.upgrade_btn).performClick();
        assertOpens(SubsActivity.class, shadowOf(history).getNextStartedActivity());
    }

    // ---- job 33 -----------------------------------------------------------------------------

    @Test
    public void openTalkShowsTheOthersSortsForPremiumOnlyCallsOneAndIsCalled() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        allowCalls();
        Peer dario = otUser("dario@example.com", "Dario", "male");
        Peer eva = otUser("eva@example.com", "Eva", "female");
        OpenTalkActivity ot = openTalk();
        shows(ot, "Dario");
        // A first launch shows no banner.
        assertEquals(View.GONE, ot.findViewById(R.id.adView).getVisibility());   // no banner on a first launch
        // The card's parent must have been laid out with some height, or the card would not be
        // seen.
        assertTrue(((View) ot.findViewById(R.id.profile_layout).getParent()).getHeight() > 0);   // the card's ScrollView
        // The index reads 1 of 2: two users are online besides the app user.
        assertEquals(ot.getString(R.string.ot_buddy_index, 1, 2), text(ot, R.id.buddy_index_txt));
        ot.findViewById(R.id.skip_btn).performClick();
        shows(ot, "Eva");
        // The app user's socket id is read from the join event another user received.
        String myOtSocket = otSocketOfMe(dario);               // and the others see Asha join

        ot.findViewById(R.id.ot_sort_btn).performClick();      // sort: males first
        View sortMenu = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or a group whose first child is
        // one; position 1 is males first.
        shadowOf(sortMenu instanceof ListView ? (ListView) sortMenu : (ListView) ((ViewGroup) sortMenu).getChildAt(0)).performItemClick(1);
        // Sorting needs premium, so a dialog asks; the negative button leaves the sort unchanged.
        AlertDialog premium = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.premium_required_msg), text(premium.findViewById(android.R.id.message)));
        premium.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ot.findViewById(R.id.call_btn).performClick();         // Asha calls Eva
        JSONObject ping = eva.await("ot_call_ping");
        eva.emit("open_talk_event", new JSONObject().put("event", "ot_call_pong").put("toSocket", ping.getString("fromSocket")));
        waitFor(() -> shadowOf(ot).peekNextStartedActivity() != null);
        Intent call = shadowOf(ot).getNextStartedActivity();
        assertEquals(eva.id, call.getStringExtra("friends_ID"));
        // The call screen gets both the user id and the Open Talk socket to call.
        assertEquals(eva.socket.id(), call.getStringExtra("openTalkSocketId"));

        // The other user pings the app user's Open Talk socket, gets a pong, then dials with that
        // socket set.
        dario.otPing(myOtSocket);                              // Dario calls Asha
        dario.await("ot_call_pong");
        dario.dial(me, "voice_call", myOtSocket);
        dario.await("ring");
        // The ring sheet shows after a short delay.
        later(Duration.ofMillis(400));
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Dario", text(sheet.findViewById(R.id.caller_name)));
        sheet.findViewById(R.id.answer_btn).performClick();
        Intent answer = shadowOf(ot).getNextStartedActivity();
        // Answering starts the call screen with the answer_call string as its action, in incoming
        // mode.
        assertEquals(str(R.string.answer_call), answer.getAction());
        assertEquals(dario.id, answer.getStringExtra("friends_ID"));
        assertEquals("incoming", answer.getStringExtra("mode"));
    }

    /** The 15 s ring sheet declines on its own; more than three declines pause Open Talk for the server's ban time. */
    @Test
    public void openTalkRingSheetTimesOutAndRepeatedDeclinesPauseOpenTalk() throws Exception {
        // Here allowCalls runs before sign-in, which it can do since it does not read me.
        allowCalls();
        me = signInApp("asha@example.com", "Asha");
        String[] names = {"Dario", "Eva", "Femi", "Gita"};
        List<Peer> callers = new ArrayList<>();
        // Four users, so the loop below declines four times in a row.
        for (String n : names) callers.add(otUser(n.toLowerCase() + "@example.com", n, "male"));
        OpenTalkActivity ot = openTalk();
        shows(ot, "Dario");
        String myOtSocket = otSocketOfMe(callers.get(0));
        for (int i = 0; i < names.length; i++) {
            callers.get(i).dial(me, "voice_call", myOtSocket);
            callers.get(i).await("ring");
            // 16 s is past the sheet's 15 s, so it declines unanswered.
            later(Duration.ofSeconds(16));                     // nobody answers the sheet
            callers.get(i).await("reject");
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            // Waits out the 5 s after a decline in which pings are answered busy, so the next
            // caller rings.
            later(Duration.ofSeconds(6));                      // past the 5 s after a decline in which pings get "busy"
        }
        // The fourth decline closes Open Talk with a toast.
        waitFor(ot::isFinishing);                              // the fourth decline: paused
        assertEquals(str(R.string.multiple_call_rejection), ShadowToast.getTextOfLatestToast());

        OpenTalkActivity again = openTalk();
        // Reopening shows how long the pause lasts; 9 minutes are left of the server's 10.
        waitFor(() -> inDialog(android.R.id.message) != null
                && text(inDialog(android.R.id.message)).contains("for 9 minutes"));   // what is left of the server's 10
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    // ---- job 34 -----------------------------------------------------------------------------

    @Test
    public void aCellularCallPutsTheAppCallOnHoldAndKeepsOpenTalkFromRinging() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        // phone() without the grant, so the call screen must ask for permissions itself.
        phone();
        Peer brunosPhone = new Peer("bruno@example.com");
        CallScreenActivity call = open(CallScreenActivity.class, outgoing(bruno, "Bruno"));
        // The request is made on the screen's first call.
        waitFor(() -> shadowOf(call).getLastRequestedPermission() != null);   // first call: the screen asks
        shadowOf(app()).grantPermissions(CALL_PERMISSIONS);
        String[] asked = shadowOf(call).getLastRequestedPermission().requestedPermissions;
        // Request code 120 with all-zero results, which means every permission was granted.
        call.onRequestPermissionsResult(120, asked, new int[asked.length]);
        dialAndAnswer(call, brunosPhone, bruno);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);

        // Taking a cellular call makes the app put its own call on hold within 1.5 s.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);   // a cellular call is taken
        later(Duration.ofMillis(1500));
        brunosPhone.await("onHold");
        assertEquals(str(R.string.onHold), text(call, R.id.bigStatus));
        call.findViewById(R.id.callEnd_button).performClick();
        brunosPhone.await("end");
        later(Duration.ofSeconds(3));

        // While the phone is off-hook Open Talk refuses to open and shows a busy toast.
        OpenTalkActivity refused = open(OpenTalkActivity.class, new Intent().putExtra("autoStart", false));
        assertTrue(refused.isFinishing());                     // not while on the phone
        assertEquals(str(R.string.busy_on_call_txt), ShadowToast.getTextOfLatestToast());
        // Returns to idle so Open Talk can be opened below.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        Peer dario = otUser("dario@example.com", "Dario", "male");
        OpenTalkActivity ot = openTalk();
        shows(ot, "Dario");
        // A ringing phone makes Open Talk answer busy to both a ping and a call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);  // the phone rings meanwhile
        String myOtSocket = otSocketOfMe(dario);
        dario.otPing(myOtSocket);
        dario.await("busy");
        dario.dial(me, "voice_call", myOtSocket);
        dario.await("busy");
    }

    // ---- rules: the answers a call gets -----------------------------------------------------

    /** The callee's phone answers "dnd" (do-not-disturb on, caller muted) or "busy" (on another call), and never rings. */
    @Test
    public void incomingCallIsAnsweredDndOrBusyWithoutRinging() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String carlos = buddy("carlos@example.com", "Carlos");
        String bruno = buddy("bruno@example.com", "Bruno");
        allowCalls();
        registerPushToken();
        Peer carlosPhone = new Peer("carlos@example.com");
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With do-not-disturb on, the caller is answered dnd.
        prefs.edit().putBoolean(str(R.string.pref_dnd), true).apply();
        assertEquals("dnd", answerTo(carlosPhone));
        prefs.edit().putBoolean(str(R.string.pref_dnd), false).apply();
        // Muting this caller gives dnd too, with the global setting off.
        new DatabaseJobs().setMuteState(carlos, true);
        assertEquals("dnd", answerTo(carlosPhone));
        new DatabaseJobs().setMuteState(carlos, false);
        // An open outgoing call screen makes a third call answer busy.
        open(CallScreenActivity.class, outgoing(bruno, "Bruno"));   // Asha is calling Bruno
        assertEquals("busy", answerTo(carlosPhone));
    }

    /** Carlos calls; Asha's CallService pings him, he pongs; returns what it answers (ring, dnd or busy). */
    private String answerTo(Peer caller) throws Exception {
        // A new call and a new CallService for each check.
        caller.dial(me, "voice_call", null);
        CallService ringer = ringFromPush();
        caller.reply("pong", caller.await("ping"));
        // One-element array so the lambda can store its result.
        String[] answer = {null};
        // Scans all collected events on each poll; a later match in the same poll replaces an
        // earlier one.
        waitFor(() -> {
            synchronized (caller.got) {
                for (JSONObject d : caller.got) {
                    if (Arrays.asList("ring", "dnd", "busy").contains(d.optString("event"))) answer[0] = d.optString("event");
                }
                // Clears every collected event, not just the match, so other events are lost to
                // any later await.
                caller.got.clear();
            }
            return answer[0] != null;
        });
        // An answer other than ring must leave no foreground notification on the service.
        if (!"ring".equals(answer[0])) assertEquals(null, shadowOf(ringer).getLastForegroundNotification());
        return answer[0];
    }

    /** The caller's screen: a non-buddy is refused by the server; a callee on do-not-disturb or busy ends the call. */
    @Test
    public void outgoingCallRefusedByServerOrAnsweredDndOrBusy() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String zoe = otherUser("zoe@example.com", "Zoe", "female");
        allowCalls();
        // The stranger is a server user but not a buddy.
        CallScreenActivity toStranger = open(CallScreenActivity.class, outgoing(zoe, "Zoe"));
        bridge(toStranger).onPeerConnected();
        waitFor(() -> str(R.string.call_not_allowed).equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the call, so no push is queued for the stranger's token.
        assertEquals("[]", outbox("token-" + zoe).toString());

        Peer brunosPhone = new Peer("bruno@example.com");
        // A new call screen for each answer; the earlier one stays in opened until closeAll.
        for (String answer : new String[]{"dnd", "busy"}) {
            CallScreenActivity call = open(CallScreenActivity.class, outgoing(bruno, "Bruno"));
            bridge(call).onPeerConnected();
            JSONObject push = awaitPush("token-" + bruno, "call_request").getJSONObject("data");
            // The callee pings the caller's screen and waits for its pong, then answers dnd or
            // busy.
            brunosPhone.send("ping", push);
            brunosPhone.await("pong");
            brunosPhone.send(answer, push);
            // Each answer has its own status text, and the screen finishes three seconds later.
            shows(call, answer.equals("dnd") ? R.string.dnd_active : R.string.busy);
            later(Duration.ofSeconds(3));
            assertTrue(call.isFinishing());
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Another user on another device who is the app user's buddy, known to the app's local buddy list. */
    private String buddy(String email, String name) throws Exception {
        // otherUser returns the new user's server id.
        String id = otherUser(email, name, "male");
        // The other user sends the request; the app accepts it through its own network code.
        http("POST", "/api/buddy/send_request", "{" + otherCred(email) + ",\"to_user\":\"" + me + "\"}");
        new NetworkJobs().acceptBuddyRequest(id);
        DatabaseJobs db = new DatabaseJobs();
        // Moves the clock past the buddy list's refresh throttle so populateBuddyList fetches the
        // new buddy.
        later(Duration.ofSeconds(3));                         // past the buddy list's refresh throttle
        waitFor(() -> db.populateBuddyList() != null && db.getBuddyDetails(id) != null);
        return id;
    }

    /** The app's push token, registered with the server as the app does (NetworkJobs.saveFcmToken). */
    private void registerPushToken() throws Exception {
        // Token names are token- plus the user id, the same as the outbox keys awaitPush reads.
        new NetworkJobs().saveFcmToken("token-" + me);
        // Waits until the app has stored the token as the last one pushed.
        waitFor(() -> ("token-" + me).equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(str(R.string.pref_lastPushedFCM), "")));
    }

    /** The app's call_request push handed to its messaging service, and the CallService it starts. */
    private CallService ringFromPush() throws Exception {
        // Picks the call_request push that is in the outbox when awaitPush first finds one.
        deliver(awaitPush("token-" + me, "call_request"));
        Intent ring = shadowOf(app()).getNextStartedService();
        // The messaging service must have started CallService with ACTION_RING; otherwise the test
        // fails here.
        assertEquals(CallService.ACTION_RING, ring.getAction());
        // Builds the service with that intent and runs its first command with start id 1.
        return Robolectric.buildService(CallService.class, ring).create().startCommand(0, 1).get();
    }

    /** Hands the commands the app sent CallService (startService, which Robolectric only records) to the running one. */
    private void forwardTo(CallService service) {
        Intent i;
        // Drains the recorded starts and skips those for other services; each one is passed on
        // with start id 3.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (CallService.class.getName().equals(i.getComponent().getClassName())) service.onStartCommand(i, 0, 3);
        }
    }

    /** The call permissions the call screen asks for, granted, on a phone as phone() sets it up. */
    private void allowCalls() {
        phone();
        // Grants all five permissions to the application, so the call screen never has to ask.
        shadowOf(app()).grantPermissions(CALL_PERMISSIONS);
    }

    /**
     * Besides audio and camera, this covers phone state for cellular call detection and the
     * notification permission.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * The phone's part: its id, an earpiece and a speaker, a ringtone that plays, and a locked screen, where a call screen
     * shows (Robolectric's unlocked keyguard refuses the call screen's null dismiss callback).
     */
    private void phone() {
        // The device id read through Settings.Secure.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c41d07e3b68");
        // Locked, because the call screen only shows over a locked keyguard here.
        shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtone);
        // The ringtone is given a 3000 ms length and no preparation delay, so it can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Earpiece and speaker, listed both as outputs and as communication devices, so the
        // speaker button has a device to switch to.
        List<AudioDeviceInfo> outs = Arrays.asList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build());
        AudioManager am = context.getSystemService(AudioManager.class);
        shadowOf(am).setOutputDevices(outs);
        shadowOf(am).setAvailableCommunicationDevices(outs);
    }

    /** The intent the profile screen starts a call with. */
    private Intent outgoing(String id, String name) {
        // Outgoing voice call with an empty photo, as the profile screen sends it.
        return new Intent(context, CallScreenActivity.class).putExtra("friends_ID", id).putExtra("mode", "outgoing")
                .putExtra("callType", "voice_call").putExtra("photo", "").putExtra("name", name);
    }

    /** The call page connects, the app dials, and the other user's phone rings and is answered; returns the push it got. */
    private JSONObject dialAndAnswer(CallScreenActivity call, Peer other, String otherId) throws Exception {
        // Same flow as job 28: connect, dial, ping/pong/ring, answer, media.
        bridge(call).onPeerConnected();
        JSONObject push = awaitPush("token-" + otherId, "call_request").getJSONObject("data");
        other.ring(push);
        other.send("answer", push);
        shows(call, R.string.handshaking);
        bridge(call).onPeerStreamStart();
        return push;
    }

    /** Another user who has joined Open Talk from that user's app. */
    private Peer otUser(String email, String name, String gender) throws Exception {
        Peer p = new Peer(email);
        // The Peer's id is the server id returned for the new user.
        p.id = otherUser(email, name, gender);
        // The join carries this user's credentials; the server replies joined.
        p.emit("open_talk_event", new JSONObject("{" + otherCred(email) + "}").put("event", "join"));
        p.await("joined");
        return p;
    }

    /** Open Talk as the user opens it (from the invitation notification: autoStart false), going online. */
    private OpenTalkActivity openTalk() throws Exception {
        // autoStart false shows the go-online dialog first.
        OpenTalkActivity ot = open(OpenTalkActivity.class, new Intent().putExtra("autoStart", false));
        AlertDialog goOnline = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button must read go online before it is pressed.
        assertEquals(str(R.string.go_online), goOnline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        goOnline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return ot;
    }

    /** Waits for Open Talk to show this user's card, and for its buttons to be enabled. */
    private static void shows(OpenTalkActivity ot, String name) throws Exception {
        // The name must show and the card must be visible.
        waitFor(() -> name.equals(text(ot, R.id.name_text)) && ot.findViewById(R.id.profile_layout).getVisibility() == View.VISIBLE);
        // The buttons are enabled a little later, so 400 ms pass.
        later(Duration.ofMillis(400));
    }

    /** The app user's Open Talk socket id, as another user's app learns it (the buddy_join it gets). */
    private String otSocketOfMe(Peer p) throws Exception {
        JSONObject joined;
        // Skips buddy_join events for other users until the one for me; each one looked at is
        // taken from got.
        do joined = p.await("buddy_join").getJSONObject("buddy"); while (!me.equals(joined.getString("_id")));
        return joined.getString("publicSocketId");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The bridge the call page reaches as "Android", once the screen has loaded the page. */
    private static JavascriptInterface bridge(CallScreenActivity call) throws Exception {
        android.webkit.WebView web = call.findViewById(R.id.webView);
        // The page adds the Android bridge only once it has loaded.
        waitFor(() -> shadowOf(web).getJavascriptInterface("Android") != null);
        return (JavascriptInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    /**
     * The missed-call badge count, 0 when never set.
     */
    private int missedCallCount() { return PreferenceManager.getDefaultSharedPreferences(context).getInt(str(R.string.pref_missedCallCount), 0); }

    /** Waits for the call screen's status line to read this. */
    private void shows(CallScreenActivity call, int status) throws Exception {
        // Reads statusTxt, not the big status line.
        waitFor(() -> str(status).equals(text(call, R.id.statusTxt)));
    }

    /** A push handed to the app's messaging service, as Firebase delivers it. */
    private static void deliver(JSONObject push) throws Exception {
        // A new messaging-service instance for each push.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(toRemoteMessage(push));
    }

    private Application app() { return (Application) context; }

    private String str(int id) { return context.getString(id); }

    private static <T extends View> T inDialog(int id) {
        // Returns null when no dialog has been shown yet, or when the latest one lacks the view.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names, since intents here name the screen by component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Lets time pass on the main thread (timers, delayed posts). */
    private static void later(Duration d) { shadowOf(Looper.getMainLooper()).idleFor(d); }

    private static String text(Activity a, int id) { return text(a.findViewById(id)); }

    /**
     * Null-safe, so a polled view that is not there yet just doesn't match.
     */
    private static String text(View v) { return v == null ? null : ((TextView) v).getText().toString(); }

    /** Waits for the stub server to queue a push of this type for the device token; returns it ({data, priority}). */
    private static JSONObject awaitPush(String token, String type) throws Exception {
        JSONObject[] found = {null};
        waitFor(() -> {
            // Reads the whole outbox on each poll; the last matching push found wins.
            JSONArray list = outbox(token);
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                // Pushes are not removed, so a later call for the same type may return a push
                // already seen.
                if (type.equals(p.getJSONObject("data").optString("notificationType"))) found[0] = p;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The other user's device on the call and Open Talk sockets, as that user's app speaks to the server. */
    private class Peer {
        final Socket socket;
        final String email;
        String id;
        final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());

        Peer(String email) throws Exception {
            this.email = email;
            IO.Options o = new IO.Options();
            // Authenticates with a key taken from the environment and uses WebSocket transport
            // only.
            o.auth = Collections.singletonMap("api_key", System.getenv("SECRETS_API_KEY"));
            o.transports = new String[]{"websocket"};
            socket = IO.socket(SERVER, o);
            for (String channel : new String[]{"call_event", "open_talk_event"}) {
                // Both channels go into the same list, so await matches events by name alone.
                socket.on(channel, args -> got.add((JSONObject) args[0]));
            }
            socket.connect();
            // Registered before connecting, so closeAll disconnects it even if the wait times out.
            peers.add(this);
            // Blocks until the socket is connected.
            waitFor(socket::connected);
        }

        /** The first event of that name not yet taken. */
        JSONObject await(String event) throws Exception {
            JSONObject[] found = {null};
            waitFor(() -> {
                synchronized (got) {
                    for (JSONObject d : got) {
                        // Removes the match, so two awaits of the same name return two different
                        // events.
                        if (event.equals(d.optString("event"))) { found[0] = d; got.remove(d); return true; }
                    }
                }
                return false;
            });
            return found[0];
        }

        void emit(String channel, JSONObject data) { socket.emit(channel, data); }

        /** A call_event to the caller named in a call_request push. */
        void send(String event, JSONObject push) throws Exception {
            // Routes by the caller's socket_id and callId from the push.
            emit("call_event", new JSONObject().put("event", event).put("toSocket", push.getString("socket_id")).put("callId", push.getString("callId")));
        }

        /** This user's app places a call (call_init_request), from Open Talk when toOtSocket is set; returns its id. */
        String dial(String to, String callType, String toOtSocket) throws Exception {
            String callId = java.util.UUID.randomUUID().toString();
            // org.json drops a null put, so calls outside Open Talk carry no openTalkSocketId.
            emit("call_init_request", new JSONObject("{" + otherCred(email) + "}").put("friends_ID", to).put("callType", callType)
                    .put("time", String.valueOf(System.currentTimeMillis())).put("callId", callId).put("openTalkSocketId", toOtSocket));
            return callId;
        }

        /** What this user's call screen sends when a call ends unanswered and never rang (after dialling from this socket). */
        void alertMissedCall(String to, String callType) throws Exception {
            // fromUser is id, which must be set before this is sent.
            emit("call_event", new JSONObject().put("event", "alert_missed_call").put("toUser", to).put("fromUser", id)
                    .put("callType", callType).put("time", String.valueOf(System.currentTimeMillis())));
        }

        /** This user's Open Talk screen pings a user's Open Talk socket before calling. */
        void otPing(String toSocket) throws Exception {
            // The ping names this user's socket so the pong can come back to it.
            emit("open_talk_event", new JSONObject().put("event", "ot_call_ping").put("fromSocket", socket.id()).put("fromUser", id).put("toSocket", toSocket));
        }

        /** A call_event back to the socket that sent this one. */
        void reply(String event, JSONObject from) throws Exception {
            // Goes to the mySocketId of the received event; callId is empty when that event had
            // none.
            emit("call_event", new JSONObject().put("event", event).put("toSocket", from.getString("mySocketId")).put("callId", from.optString("callId")));
        }

        /** As this user's CallService does for a call_request push: ping the caller, get its pong, ring. */
        void ring(JSONObject push) throws Exception {
            // The caller's screen answers the ping; ring follows only after its pong.
            send("ping", push);
            await("pong");
            send("ring", push);
        }
    }
}
