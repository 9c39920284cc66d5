package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.FirebaseMessaging;
import com.teltetro.skyhighenglish.activities.BuddyFinderActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.LoginActivity;
import com.teltetro.skyhighenglish.activities.OpenTalkActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.broadcastReceivers.NotificationActionReceiver;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.workers.PendingMessageWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Jobs 20-25: the buddies tab, the chat screen, chat pushes, the resend worker, the other pushes and the
 * push token. The buddy's device is played through the stub server's REST API; pushes for this device are
 * taken from the server's outbox and handed to the app's messaging service, as FCM would.
 */
public class ChatJobsTest extends AppTestBase {

    private final DatabaseJobs db = new DatabaseJobs();
    private String me;
    private MyFirebaseMessagingService fcm;

    @Before
    public void clearLocalData() {
        db.deleteAllData();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    // ---- job 22 -----------------------------------------------------------------------------

    @Test
    public void chatPushIsStoredNotifiedAnsweredFromTheNotificationAndDeletedRemotely() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String token = registerToken();

        String hello = brunoSends("Hello Asha!");
        JSONArray pushes = outbox(token);
        deliver(pushes);
        waitFor(() -> db.getMessage(hello) != null && notification(bruno) != null);
        deliver(pushes);                                      // FCM delivers it again: dropped
        assertEquals(1, db.getMessages(bruno).length());
        assertEquals(1, db.getBuddyList("").get(0).getUnreadCount());
        assertEquals("Hello Asha!", lastLine(notification(bruno)));

        action(notification(bruno), 1, null);                 // "mark as read"
        waitFor(() -> notification(bruno) == null && stored(bruno, hello).getLong("timeRead") > 0);
        assertEquals(hello, push("token-" + bruno, "read_receipt").getString("messageID"));

        String howAreYou = brunoSends("How are you?");
        deliver(token);
        waitFor(() -> notification(bruno) != null);
        action(notification(bruno), 0, "Fine, thanks!");      // "reply" with typed text
        JSONObject atBruno = push("token-" + bruno, "message");
        assertEquals("Fine, thanks!", atBruno.getString("content"));
        String reply = atBruno.getString("messageID");
        waitFor(() -> "Fine, thanks!".equals(lastLine(notification(bruno))));
        assertTrue(stored(bruno, howAreYou).getLong("timeRead") > 0);

        deliver(token);                               // the server's receipt for the reply
        waitFor(() -> stored(bruno, reply).getLong("timeServerReceived") > 0);
        http("POST", "/chat_api/mark_as_read", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"messageID\":\"" + reply + "\",\"timeRead\":\"1700000000000\"}");
        deliver(token);
        waitFor(() -> stored(bruno, reply).getLong("timeRead") == 1700000000000L);

        http("POST", "/chat_api/delete_message", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"messageID\":\"" + howAreYou + "\"}");
        deliver(token);
        waitFor(() -> db.getMessage(howAreYou) == null);
        assertEquals(context.getString(R.string.message_deleted), db.getBuddyDetails(bruno).getString("lastMessage"));
    }

    // ---- job 23 -----------------------------------------------------------------------------

    @Test
    public void repliesThatFailedAreResentByPendingMessageWorker() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String token = registerToken();
        androidx.work.Configuration conf = new androidx.work.Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(context, conf, new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(conf.getTaskExecutor()), true));
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        System.out.println("NET " + cm.getActiveNetworkInfo() + " caps=" + cm.getNetworkCapabilities(cm.getActiveNetwork()));
        http("POST", "/_stub/chat_offline", "{\"email\":\"asha@example.com\"}");   // her phone can't reach the server
        for (String text : new String[]{"Are you there?", "Hello?"}) {
            brunoSends(text);
            deliver(token);
            waitFor(() -> notification(bruno) != null);
            action(notification(bruno), 0, "Yes, " + text);
            waitFor(() -> context.getString(R.string.msg_sending_failed).equals(ShadowToast.getTextOfLatestToast())
                    && notification(bruno) == null);
            ShadowToast.reset();
        }
        JSONArray failed = db.getFailedMessages();
        assertEquals(2, failed.length());
        List<WorkInfo> queued = WorkManager.getInstance(context).getWorkInfosByTag(PendingMessageWorker.class.getName()).get();
        assertEquals(2, queued.size());
        Thread.sleep(3000); shadowOf(android.os.Looper.getMainLooper()).idle(); System.out.println("WORKINFO " + WorkManager.getInstance(context).getWorkInfosByTag(PendingMessageWorker.class.getName()).get());

        http("POST", "/_stub/chat_offline", "{}");
        new NetworkJobs().sendMessageToApi(failed.getJSONObject(0)); // reached the server, its answer lost
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.Network net = cm.getActiveNetwork();
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(net, caps);
        System.out.println("NET2 " + cm.getActiveNetworkInfo() + " " + net + " caps=" + cm.getNetworkCapabilities(cm.getActiveNetwork()));
        System.out.println("CALLBACKS " + shadowOf(cm).getNetworkCallbacks());
        for (android.net.ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onCapabilitiesChanged(net, caps);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(2000); shadowOf(android.os.Looper.getMainLooper()).idle(); System.out.println("WORKINFO2 " + WorkManager.getInstance(context).getWorkInfosByTag(PendingMessageWorker.class.getName()).get());
        assertEquals(0, db.getFailedMessages().length());
        JSONArray atBruno = outbox("token-" + bruno);
        int messages = 0;
        for (int i = 0; i < atBruno.length(); i++) {
            if ("message".equals(atBruno.getJSONObject(i).getJSONObject("data").getString("notificationType"))) messages++;
        }
        assertEquals(2, messages);                            // each reply once
    }

    // ---- job 24 -----------------------------------------------------------------------------

    @Test
    public void otherPushesNotifyAndAnAccountStatusChangeLogsOut() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String token = registerToken();
        String bruno = otherUser("bruno@example.com", "Bruno", "male");
        String carla = otherUser("carla@example.com", "Carla", "female");
        http("POST", "/_stub/admin", "{\"email\":\"asha@example.com\"}");

        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        deliver(token);
        Notification request = shown(context.getString(R.string.buddy_request_notification_msg, "Bruno"));
        assertEquals(BuddyFinderActivity.class.getName(), opens(request).getComponent().getClassName());

        new NetworkJobs().sendBuddyRequest(carla);
        http("POST", "/api/buddy/accept_request", "{" + otherCred("carla@example.com") + ",\"user_id\":\"" + me + "\"}");
        deliver(token);
        Notification accepted = shown(context.getString(R.string.buddy_request_accepted_notification_msg, "Carla"));
        assertEquals(carla, opens(accepted).getStringExtra("friendId"));
        assertEquals(ChatActivity.class.getName(), opens(accepted).getComponent().getClassName());
        assertEquals(0, prefs().getLong(context.getString(R.string.pref_buddyListRefreshTime), -1));

        Socket carlasPhone = carlaJoinsOpenTalk();
        deliver(token);
        carlasPhone.disconnect();
        Notification invitation = shown(context.getString(R.string.open_talk_notification_msg, "Carla"));
        assertEquals(OpenTalkActivity.class.getName(), opens(invitation).getComponent().getClassName());

        http("POST", "/api/user/report_user", "{" + otherCred("bruno@example.com") + ",\"userId\":\"" + carla + "\",\"comment\":\"Rude\"}");
        deliver(token);
        Notification report = shown("Carla", context.getString(R.string.user_report_msg));
        assertEquals(ProfileViewerActivity.class.getName(), opens(report).getComponent().getClassName());
        assertEquals(carla, opens(report).getStringExtra("userID"));

        http("POST", "/_stub/notice", "{\"title\":\"New lessons\",\"content\":\"Three new grammar lessons are up.\"}");
        deliver(token);
        shown("Three new grammar lessons are up.", "New lessons");

        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"active\"}");
        deliver(token);
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"banned\"}");
        deliver(token);
        Intent login = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        waitFor(() -> GoogleSignIn.getLastSignedInAccount(context) == null
                && !prefs().contains(context.getString(R.string.pref_userId)));
    }

    // ---- job 25 -----------------------------------------------------------------------------

    @Test
    public void homeRegistersThePushTokenAndANewTokenReplacesIt() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        otherUser("bruno@example.com", "Bruno", "male");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(HomeActivity.class, launch).setup();
        waitFor(() -> token.equals(prefs().getString(context.getString(R.string.pref_lastPushedFCM), "")));
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        assertEquals("buddy_request", outbox(token).getJSONObject(0).getJSONObject("data").getString("notificationType"));

        fcm.onNewToken("renewed-" + token);
        waitFor(() -> ("renewed-" + token).equals(prefs().getString(context.getString(R.string.pref_lastPushedFCM), "")));
        http("POST", "/api/buddy/cancel_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        assertEquals(1, outbox("renewed-" + token).length());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Another user on another device who is the app user's buddy, known to the app's local buddy list. */
    private String buddy(String email, String name) throws Exception {
        String id = otherUser(email, name, "male");
        http("POST", "/api/buddy/send_request", "{" + otherCred(email) + ",\"to_user\":\"" + me + "\"}");
        new NetworkJobs().acceptBuddyRequest(id);
        waitFor(() -> db.populateBuddyList() != null && db.getBuddyDetails(id) != null);
        return id;
    }

    /** This device's push token (the Firebase stand-in's), registered by the app's own code. */
    private String registerToken() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        new NetworkJobs().saveFcmToken(null);
        waitFor(() -> token.equals(prefs().getString(context.getString(R.string.pref_lastPushedFCM), "")));
        return token;
    }

    /** Bruno's app sends a chat message to the app user; returns its id. */
    private String brunoSends(String text) throws Exception {
        String id = UUID.randomUUID().toString();
        http("POST", "/chat_api/send_message", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"content\":\""
                + text + "\",\"type\":\"text\",\"replyTo\":\"\",\"messageID\":\"" + id + "\",\"readMsgId\":\"\",\"timeSent\":" + System.currentTimeMillis() + "}");
        return id;
    }

    /** Hands each push to the app's messaging service on a worker thread, as FCM does, and waits for it. */
    private void deliver(JSONArray pushes) throws Exception {
        for (int i = 0; i < pushes.length(); i++) {
            com.google.firebase.messaging.RemoteMessage m = toRemoteMessage(pushes.getJSONObject(i));
            Thread t = new Thread(() -> fcm.onMessageReceived(m));
            t.start();
            waitFor(() -> !t.isAlive());
        }
    }

    /** Waits for pushes queued for this device and hands them to the messaging service. */
    private void deliver(String token) throws Exception {
        JSONArray[] got = {null};
        waitFor(() -> (got[0] = outbox(token)).length() > 0);
        deliver(got[0]);
    }

    /** Waits for a push of this type in a device's outbox (other pushes taken with it are dropped). */
    private static JSONObject push(String token, String type) throws Exception {
        JSONObject[] found = {null};
        waitFor(() -> {
            JSONArray list = outbox(token);
            for (int i = 0; i < list.length(); i++) {
                JSONObject d = list.getJSONObject(i).getJSONObject("data");
                if (type.equals(d.optString("notificationType"))) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONObject stored(String buddyId, String messageId) throws Exception {
        JSONArray all = db.getMessages(buddyId);
        for (int i = 0; i < all.length(); i++) {
            if (messageId.equals(all.getJSONObject(i).getString("messageID"))) return all.getJSONObject(i);
        }
        return new JSONObject().put("timeRead", 0).put("timeServerReceived", 0);
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    /** The buddy's chat notification, or null. */
    private Notification notification(String buddyId) {
        return shadowOf(notifications()).getNotification(db.getBuddyDetails(buddyId).optInt("notificationID"));
    }

    private static String lastLine(Notification n) {
        List<NotificationCompat.MessagingStyle.Message> lines =
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages();
        return lines.get(lines.size() - 1).getText().toString();
    }

    /** Waits for a notification with this text (and title, when given). */
    private Notification shown(String text, String... title) throws Exception {
        Notification[] found = {null};
        waitFor(() -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                        && (title.length == 0 || title[0].equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))) found[0] = n;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen a tap on the notification opens (the top one of its stack). */
    private static Intent opens(Notification n) {
        Intent[] all = shadowOf(n.contentIntent).getSavedIntents();
        return all[all.length - 1];
    }

    /** Taps a notification action, typing the text into its reply field when given; the system delivers it to the receiver. */
    private void action(Notification n, int index, String typed) {
        Notification.Action a = n.actions[index];
        PendingIntent pi = a.actionIntent;
        Intent intent = new Intent(shadowOf(pi).getSavedIntent());
        if (typed != null) {
            Bundle results = new Bundle();
            results.putCharSequence(a.getRemoteInputs()[0].getResultKey(), typed);
            RemoteInput.addResultsToIntent(a.getRemoteInputs(), intent, results);
        }
        new NotificationActionReceiver().onReceive(context, intent);
    }

    /** PendingMessageWorker as WorkManager builds and runs it. */
    private PendingMessageWorker worker() {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new PendingMessageWorker(context, params);
    }

    /** Carla's phone joins Open Talk, as her app does on its socket. */
    private Socket carlaJoinsOpenTalk() throws Exception {
        IO.Options o = new IO.Options();
        o.auth = Collections.singletonMap("api_key", System.getenv("SECRETS_API_KEY"));
        o.transports = new String[]{"websocket"};
        Socket s = IO.socket(SERVER, o);
        s.connect();
        waitFor(s::connected);
        s.emit("open_talk_event", new JSONObject().put("event", "join").put("email", "carla@example.com").put("password", "pw-carla@example.com"));
        return s;
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
