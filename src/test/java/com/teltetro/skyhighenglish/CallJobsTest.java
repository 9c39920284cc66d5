package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetro.skyhighenglish.activities.AfterCallActivity;
import com.teltetro.skyhighenglish.activities.CallScreenActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.JavascriptInterface;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.services.CallService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;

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
@Config(shadows = CallJobsTest.MediaTraffic.class)
public class CallJobsTest extends AppTestBase {

    /** The device's received-bytes counter while the call page's media flows (Robolectric's reports none). */
    @Implements(android.net.TrafficStats.class)
    public static class MediaTraffic {
        private static long received;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received += 4096;
        }
    }

    private String me;
    private final List<Peer> peers = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeAll() {
        for (Peer p : peers) p.socket.disconnect();
        for (ActivityController<?> c : opened) {
            try { c.pause().stop().destroy(); } catch (Exception ignored) { }
        }
        MyApplication.isOnTeleCall = false;
    }

    // ---- job 28 -----------------------------------------------------------------------------

    @Test
    public void outgoingVoiceCallRingsIsAnsweredUsesControlsAndEnds() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        allowCalls();
        ProfileViewerActivity profile = open(ProfileViewerActivity.class, new Intent().putExtra("userID", bruno).putExtra("name", "Bruno"));
        profile.findViewById(R.id.call_btn).performClick();
        CallScreenActivity call = open(CallScreenActivity.class, shadowOf(profile).getNextStartedActivity());
        Peer brunosPhone = new Peer();

        bridge(call).onPeerConnected();                       // the page's peer is open: dial
        JSONObject push = awaitPush("token-" + bruno, "call_request").getJSONObject("data");
        assertEquals(me, push.getString("fromUser"));
        assertEquals("voice_call", push.getString("callType"));
        brunosPhone.ring(push);
        waitFor(() -> call.getString(R.string.ringing).equals(text(call, R.id.statusTxt)));
        brunosPhone.send("answer", push);                     // Bruno answers on his call screen
        waitFor(() -> call.getString(R.string.handshaking).equals(text(call, R.id.statusTxt)));
        bridge(call).onPeerStreamStart();                     // remote media arrived

        call.findViewById(R.id.audioMute_button).performClick();
        brunosPhone.await("mic_off");
        call.findViewById(R.id.speaker_button).performClick();
        later(Duration.ofMillis(400));
        brunosPhone.await("speaker_on");
        brunosPhone.send("onHold", push);
        waitFor(() -> call.getString(R.string.onHold).equals(text(call, R.id.bigStatus)));
        brunosPhone.send("onUnHold", push);

        call.findViewById(R.id.topics_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.topics_list) != null);
        ListView topics = ShadowDialog.getLatestDialog().findViewById(R.id.topics_list);
        shadowOf(topics).performItemClick(1);                 // "Travel"
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qs_txt) != null);
        assertEquals("Which place would you most like to visit?", text(ShadowDialog.getLatestDialog().findViewById(R.id.qs_txt)));
        ShadowDialog.getLatestDialog().findViewById(R.id.qs_share_btn).performClick();
        assertEquals("q2_1", brunosPhone.await("share_question").getString("qid"));
        ShadowDialog.getLatestDialog().findViewById(R.id.qs_next_btn).performClick();
        waitFor(() -> "Do you prefer travelling alone or with friends?".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.qs_txt))));

        call.findViewById(R.id.callEnd_button).performClick();
        brunosPhone.await("end");
        later(Duration.ofSeconds(3));
        Intent after = shadowOf(call).getNextStartedActivity();
        assertEquals(AfterCallActivity.class.getName(), after.getComponent().getClassName());
        assertEquals(bruno, after.getStringExtra("userId"));
        assertTrue(call.isFinishing());
    }

    // ---- job 29 -----------------------------------------------------------------------------

    @Test
    public void incomingCallRingsAndIsAnsweredOrRejectedFromTheNotification() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String carlos = buddy("carlos@example.com", "Carlos");
        allowCalls();
        registerPushToken();
        Peer carlosPhone = new Peer();

        String callId = carlosPhone.dial("carlos@example.com", me, "voice_call");
        CallService ringer = ringFromPush();                  // push -> messaging service -> CallService
        carlosPhone.reply("pong", carlosPhone.await("ping")); // the service finds the caller still there
        carlosPhone.await("ring");
        Notification ringing = shadowOf(ringer).getLastForegroundNotification();
        assertEquals("Carlos", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.answer_call), ringing.actions[1].title.toString());

        CallScreenActivity call = open(CallScreenActivity.class, shadowOf(ringing.actions[1].actionIntent).getSavedIntent());
        forwardTo(ringer);                                    // the ring stops
        bridge(call).onPeerConnected();                       // the screen pings the caller, who pongs
        JSONObject ping = carlosPhone.await("ping");
        carlosPhone.reply("pong", ping.put("callId", callId));
        carlosPhone.await("answer");                          // answered at once, as the notification asked
        bridge(call).onPeerStreamStart();
        forwardTo(ringer);
        assertEquals(context.getString(R.string.callInProgress), shadowOf(ringer).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        carlosPhone.reply("end", ping);                       // Carlos hangs up
        later(Duration.ofSeconds(3));
        assertEquals(AfterCallActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        opened.get(opened.size() - 1).pause().stop().destroy();
        opened.remove(opened.size() - 1);
        forwardTo(ringer);

        carlosPhone.dial("carlos@example.com", me, "video_call");   // a second call, declined from the notification
        CallService ringer2 = ringFromPush();
        carlosPhone.reply("pong", carlosPhone.await("ping"));
        carlosPhone.await("ring");
        Notification video = shadowOf(ringer2).getLastForegroundNotification();
        assertEquals(context.getString(R.string.incomingVideoCall), video.extras.getString(Notification.EXTRA_TEXT));
        ringer2.onStartCommand(shadowOf(video.actions[0].actionIntent).getSavedIntent(), 0, 2);
        carlosPhone.await("reject");
    }

    // ---- job 30 -----------------------------------------------------------------------------

    @Test
    public void missedCallsAreNotifiedCountedAndCalledBack() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String carlos = buddy("carlos@example.com", "Carlos");
        allowCalls();
        registerPushToken();
        Peer carlosPhone = new Peer();
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        carlosPhone.dial("carlos@example.com", me, "voice_call");    // Asha's phone is off: the push waits
        awaitPush("token-" + me, "call_request");
        carlosPhone.emit("call_event", new JSONObject().put("event", "alert_missed_call").put("toUser", me).put("fromUser", carlos)
                .put("callType", "voice_call").put("time", "1700000000000").put("name", "Carlos"));   // his app, unanswered and never rung
        messaging.onMessageReceived(toRemoteMessage(awaitPush("token-" + me, "alert_missed_call")));
        waitFor(() -> missedCallCount() == 1);

        carlosPhone.dial("carlos@example.com", me, "video_call");    // rings, and Carlos gives up
        CallService ringer = ringFromPush();
        JSONObject ping = carlosPhone.await("ping");
        carlosPhone.reply("pong", ping);
        carlosPhone.await("ring");
        carlosPhone.reply("end", ping);
        waitFor(() -> missedCallCount() == 2);
        Notification missed = shadowOf(context.getSystemService(android.app.NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "com.teltetro.skyhighenglish.Missed call notifications".equals(n.getChannelId())).findFirst().get();
        assertEquals("Carlos", missed.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(missed.extras.getString(Notification.EXTRA_TEXT).startsWith(context.getString(R.string.missed_call_video)));
        assertEquals(2, new DatabaseJobs().getCallLog("").size());

        assertEquals(context.getString(R.string.call_back), missed.actions[0].title.toString());
        missed.actions[0].actionIntent.send();                 // "Call back"
        shadowOf(Looper.getMainLooper()).idle();
        Intent callBack = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), callBack.getComponent().getClassName());
        CallScreenActivity call = open(CallScreenActivity.class, callBack);
        bridge(call).onPeerConnected();
        JSONObject push = awaitPush("token-" + carlos, "call_request").getJSONObject("data");
        assertEquals(me, push.getString("fromUser"));
        assertEquals("video_call", push.getString("callType"));
        carlosPhone.ring(push);
        carlosPhone.send("answer", push);
        waitFor(() -> call.getString(R.string.handshaking).equals(text(call, R.id.statusTxt)));
        call.findViewById(R.id.videoMute_button).performClick();     // camera off
        carlosPhone.await("video_off");
        carlosPhone.send("end", push);
        waitFor(call::isFinishing);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Another user on another device who is the app user's buddy, known to the app's local buddy list. */
    private String buddy(String email, String name) throws Exception {
        String id = otherUser(email, name, "male");
        http("POST", "/api/buddy/send_request", "{" + otherCred(email) + ",\"to_user\":\"" + me + "\"}");
        new NetworkJobs().acceptBuddyRequest(id);
        DatabaseJobs db = new DatabaseJobs();
        later(Duration.ofSeconds(3));                         // past the buddy list's refresh throttle
        waitFor(() -> db.populateBuddyList() != null && db.getBuddyDetails(id) != null);
        return id;
    }

    /** The app's push token, registered with the server as the app does (NetworkJobs.saveFcmToken). */
    private void registerPushToken() throws Exception {
        new NetworkJobs().saveFcmToken("token-" + me);
        waitFor(() -> ("token-" + me).equals(androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_lastPushedFCM), "")));
    }

    /** The app's call_request push handed to its messaging service, and the CallService it starts. */
    private CallService ringFromPush() throws Exception {
        JSONObject push = awaitPush("token-" + me, "call_request");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(toRemoteMessage(push));
        Intent ring = shadowOf((Application) context).getNextStartedService();
        assertEquals(CallService.ACTION_RING, ring.getAction());
        return Robolectric.buildService(CallService.class, ring).create().startCommand(0, 1).get();
    }

    /** Hands the commands the app sent CallService (startService, which Robolectric only records) to the running one. */
    private void forwardTo(CallService service) {
        Intent i;
        while ((i = shadowOf((Application) context).getNextStartedService()) != null) {
            if (CallService.class.getName().equals(i.getComponent().getClassName())) service.onStartCommand(i, 0, 3);
        }
    }

    /**
     * What the call screen asks of the user and the phone: the call permissions, an earpiece, a speaker, a ringtone. The
     * screen is locked, where a call screen shows (Robolectric's unlocked keyguard refuses its null callback).
     */
    private void allowCalls() {
        shadowOf(context.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        android.net.Uri ringtone = android.net.Uri.parse("content://media/internal/audio/media/1");
        android.media.RingtoneManager.setActualDefaultRingtoneUri(context, android.media.RingtoneManager.TYPE_RINGTONE, ringtone);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(context, ringtone),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.POST_NOTIFICATIONS);
        List<AudioDeviceInfo> outs = Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build());
        AudioManager am = context.getSystemService(AudioManager.class);
        shadowOf(am).setOutputDevices(outs);
        shadowOf(am).setAvailableCommunicationDevices(outs);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The bridge the call page reaches as "Android", once the screen has loaded the page. */
    private static JavascriptInterface bridge(CallScreenActivity call) throws Exception {
        android.webkit.WebView web = call.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getJavascriptInterface("Android") != null);
        return (JavascriptInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    private int missedCallCount() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.pref_missedCallCount), 0);
    }

    /** Lets time pass on the main thread (timers, delayed posts). */
    private static void later(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Waits for the stub server to queue a push of this type for the device token; returns it ({data, priority}). */
    private static JSONObject awaitPush(String token, String type) throws Exception {
        JSONObject[] found = {null};
        waitFor(() -> {
            JSONArray list = outbox(token);
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                if (type.equals(p.getJSONObject("data").optString("notificationType"))) found[0] = p;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The other user's device on the call and Open Talk sockets, as that user's app speaks to the server. */
    private class Peer {
        final Socket socket;
        final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());

        Peer() throws Exception {
            IO.Options o = new IO.Options();
            o.auth = Collections.singletonMap("api_key", System.getenv("SECRETS_API_KEY"));
            o.transports = new String[]{"websocket"};
            socket = IO.socket(SERVER, o);
            for (String channel : new String[]{"call_event", "open_talk_event"}) {
                socket.on(channel, args -> got.add((JSONObject) args[0]));
            }
            socket.connect();
            peers.add(this);
            waitFor(socket::connected);
        }

        /** The first event of that name not yet taken. */
        JSONObject await(String event) throws Exception {
            JSONObject[] found = {null};
            waitFor(() -> {
                synchronized (got) {
                    for (JSONObject d : got) {
                        if (event.equals(d.optString("event"))) { found[0] = d; got.remove(d); return true; }
                    }
                }
                return false;
            });
            return found[0];
        }

        void emit(String channel, JSONObject data) {
            socket.emit(channel, data);
        }

        /** A call_event to the caller named in a call_request push. */
        void send(String event, JSONObject push) throws Exception {
            emit("call_event", new JSONObject().put("event", event).put("toSocket", push.getString("socket_id")).put("callId", push.getString("callId")));
        }

        /** This user's app places a call (call_init_request); returns its call id. */
        String dial(String email, String to, String callType) throws Exception {
            String callId = java.util.UUID.randomUUID().toString();
            emit("call_init_request", new JSONObject("{" + otherCred(email) + "}").put("friends_ID", to)
                    .put("time", String.valueOf(System.currentTimeMillis())).put("callType", callType).put("callId", callId));
            return callId;
        }

        /** A call_event back to the socket that sent this one. */
        void reply(String event, JSONObject from) throws Exception {
            emit("call_event", new JSONObject().put("event", event).put("toSocket", from.getString("mySocketId")).put("callId", from.optString("callId")));
        }

        /** As this user's CallService does for a call_request push: ping the caller, get its pong, ring. */
        void ring(JSONObject push) throws Exception {
            send("ping", push);
            await("pong");
            send("ring", push);
        }
    }
}
