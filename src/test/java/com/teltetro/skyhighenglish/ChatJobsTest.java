/*
 * End-to-end Robolectric tests for the app's buddy list tab, chat screen, push handling,
 * notification actions, failed-message resend worker and push-token registration, all run against
 * a server reached over HTTP. Each test signs in, sets up other users and buddy links through
 * server calls, then takes the pushes queued for a token and hands them to the messaging service
 * created in setup. It then checks the local database, the posted notifications, the intents
 * started and the pushes queued for the buddy's token. The fields db, me and fcm are shared by all
 * helpers, and every screen opened through open() is torn down after the test. Most checks poll
 * through waitFor, and the row and dialog helpers idle the main looper so that posted UI work has
 * run before any view is read.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    /**
     * Rebuilt for every test in setup; tests read stored messages, buddy details and failed
     * messages through it to see what the app saved, not only what it showed.
     */
    private DatabaseJobs db;
    /**
     * The signed-in user's id from signInApp; the helpers put it into server request bodies as
     * friends_ID, to_user or user_id, so every test sets it before calling buddy(), befriend() or
     * brunoSends().
     */
    private String me;
    /**
     * A single service instance: deliver() calls onMessageReceived on it from worker threads, and
     * the token test calls onNewToken on it directly.
     */
    private MyFirebaseMessagingService fcm;
    /**
     * Every controller started through open(), kept so that closeScreens can tear down all screens
     * even when a test fails partway through.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A fresh install: no local data, and no buddy list fetched in this process yet. */
    @Before
    public void clearLocalData() throws Exception {
        // A new helper and a full wipe, so that no messages or buddies from an earlier test are
        // still stored.
        db = new DatabaseJobs();
        db.deleteAllData();
        // The field is reset through reflection and setLong(null, ...) because it is static: it
        // outlives each DatabaseJobs instance and would otherwise keep the value an earlier test
        // left in the process.
        java.lang.reflect.Field lastFetch = DatabaseJobs.class.getDeclaredField("lastBuddyListQueryTime");
        lastFetch.setAccessible(true);
        lastFetch.setLong(null, 0);
        // The app under Robolectric starts without this runtime permission, and the tests that
        // look for posted notifications need it granted.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // create() runs the service's onCreate, so the instance is set up the same way as one the
        // system would start.
        fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void closeScreens() {
        // Errors are ignored because a screen may already be gone; for example, the delete test
        // destroys its first chat screen itself, and that controller is still in this list.
        for (ActivityController<?> c : opened) {
            try { c.pause().stop().destroy(); } catch (Exception ignored) { }
        }
        // Undoes startWorkManager, so that later tests do not get the instance that holds this
        // test's queued work.
        WorkManagerImpl.setDelegate(null);
    }

    // ---- job 20 -----------------------------------------------------------------------------

    @Test
    public void buddiesTabListsBuddiesFiltersByNameAndOpensAChat() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        // befriend makes the buddy link on the server only, so the two rows the tab shows below
        // must come from a fetch.
        String bruno = befriend("bruno@example.com", "Bruno Costa");
        befriend("carla@example.com", "Carla Dias");

        // Launched with the MAIN/LAUNCHER intent, the same way the home screen's icon starts it.
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))).get();
        home.findViewById(R.id.buddy).performClick();
        // The buddies fragment is added under tag "f1" after the tab click, possibly later than
        // the click itself, so the test polls for it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("f1") != null);
        View tab = home.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        ListView list = tab.findViewById(R.id.buddyList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // An empty filter returns the whole stored list, which shows that the fetched buddies were
        // also saved.
        assertEquals(2, db.getBuddyList("").size());          // kept locally

        tab.findViewById(R.id.search_toggle_btn).performClick();
        EditText box = tab.findViewById(R.id.search_box);
        // "dia" matches only part of the second buddy's surname, so exactly one row remains.
        box.setText("dia");
        waitFor(() -> list.getAdapter().getCount() == 1 && "Carla Dias".equals(rowName(list, 0)));
        // No name contains "zoltan", so the list is empty and the empty-list view must show.
        box.setText("zoltan");
        waitFor(() -> tab.findViewById(R.id.empty_buddy_list_ui).getVisibility() == View.VISIBLE);
        // Upper-case "BRU" still matches "Bruno Costa", so the filter ignores case, and the empty
        // view must hide again.
        box.setText("BRU");
        waitFor(() -> list.getAdapter().getCount() == 1 && "Bruno Costa".equals(rowName(list, 0))
                && tab.findViewById(R.id.empty_buddy_list_ui).getVisibility() == View.GONE);

        // Row 0 is the only one left after the filter; its freshly built view is passed as the
        // clicked view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap starts the chat screen through the home activity, and the intent has to carry
        // both the buddy's id and the full display name.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bruno, chat.getStringExtra("friendId"));
        assertEquals("Bruno Costa", chat.getStringExtra("name"));

        // the tab's view rebuilt while the fragment lives on: the Realm the old view opened is closed
        androidx.fragment.app.Fragment tabFragment = home.getSupportFragmentManager().findFragmentByTag("f1");
        // The fragment's private realm field is read before the detach, so that the instance the
        // old view used can be compared afterwards.
        java.lang.reflect.Field realmField = tabFragment.getClass().getDeclaredField("realm");
        realmField.setAccessible(true);
        io.realm.Realm oldRealm = (io.realm.Realm) realmField.get(tabFragment);
        // commitNow runs the detach and the attach synchronously, which destroys the fragment's
        // view and then builds a new one.
        home.getSupportFragmentManager().beginTransaction().detach(tabFragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tabFragment).commitNow();
        assertTrue(realmField.get(tabFragment) != oldRealm);
        // Realm throws IllegalStateException for queries on a closed instance, so this checks that
        // the old view's Realm was closed and not just replaced.
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> oldRealm.where(com.teltetro.skyhighenglish.models.BuddyModel.class));
    }

    // ---- job 21 (and issue 7) ---------------------------------------------------------------

    @Test
    public void chatScreenShowsAndReadsMessagesSendsAndRepliesButRefusesAnEmptyOne() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        // The token is registered before the buddy sends anything, so the server has an address
        // for the pushes to this device.
        String token = registerToken();
        String hi = brunoSends("Hi Asha, ready to practise?");
        deliver(token);
        waitFor(() -> notification(bruno) != null);

        ChatActivity chat = openChat(bruno).get();
        RecyclerView rows = chat.findViewById(R.id.chat_list);
        // Both conditions are needed: opening the chat must show the incoming message and also
        // stamp a read time on the stored copy.
        waitFor(() -> row(rows, "Hi Asha, ready to practise?") != null && stored(bruno, hi).getLong("timeRead") > 0);
        assertNull(notification(bruno));
        // Pushes for the buddy's device are read from the outbox keyed "token-" plus the buddy's
        // id; the read receipt must name the message just read.
        assertEquals(hi, push("token-" + bruno, "read_receipt").getString("messageID"));

        EditText box = chat.findViewById(R.id.msg_box);
        box.setText("   ");
        chat.findViewById(R.id.send_btn).performClick();      // refused: nothing to send
        box.setText("Yes, let's go!");
        chat.findViewById(R.id.send_btn).performClick();
        JSONObject sent = push("token-" + bruno, "message");
        assertEquals("Yes, let's go!", sent.getString("content"));
        // The tick's content description says "sent" once the server has acknowledged the message.
        waitFor(() -> context.getString(R.string.chat_tick_sent).equals(tick(rows, "Yes, let's go!")));
        assertEquals(2, db.getMessages(bruno).length());
        // The buddy's side marks the reply as read with the current time; the receipt push that
        // follows, handed over next, must turn the tick to "read".
        http("POST", "/chat_api/mark_as_read", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"messageID\":\""
                + sent.getString("messageID") + "\",\"timeRead\":\"" + System.currentTimeMillis() + "\"}");
        deliver(token);
        waitFor(() -> context.getString(R.string.chat_tick_read).equals(tick(rows, "Yes, let's go!")));

        String weekend = brunoSends("Great. How was your weekend?");
        deliver(token);                                       // arrives while the chat is open
        // A message that arrives with the chat open is marked read at once, and no notification is
        // awaited.
        waitFor(() -> row(rows, "Great. How was your weekend?") != null && stored(bruno, weekend).getLong("timeRead") > 0);
        // A long press on the row opens a list dialog whose items are matched by their text.
        row(rows, "Great. How was your weekend?").findViewById(R.id.chat_parent).performLongClick();
        choose(context.getString(R.string.reply));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_bar).getVisibility());
        box.setText("I went hiking.");
        chat.findViewById(R.id.send_btn).performClick();
        // The reply's push carries the id of the quoted message in replyTo.
        assertEquals(weekend, push("token-" + bruno, "message").getString("replyTo"));
        waitFor(() -> row(rows, "I went hiking.") != null && "Great. How was your weekend?".equals(
                ((TextView) row(rows, "I went hiking.").findViewById(R.id.replyToTxt)).getText().toString()));
    }

    @Test
    public void chatScreenDeletesForEveryoneKeepsTheDraftMutesAndClears() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String token = registerToken();
        String hi = brunoSends("Hi!");
        deliver(token);
        // The controller is kept so that this first screen can be destroyed later to test the
        // draft.
        ActivityController<ChatActivity> first = openChat(bruno);
        ChatActivity chat = first.get();
        RecyclerView rows = chat.findViewById(R.id.chat_list);
        ((EditText) chat.findViewById(R.id.msg_box)).setText("Oops, wrong chat");
        chat.findViewById(R.id.send_btn).performClick();
        // The message id is taken from the push, because the app makes it up itself when sending.
        String oops = push("token-" + bruno, "message").getString("messageID");

        waitFor(() -> row(rows, "Oops, wrong chat") != null);
        row(rows, "Oops, wrong chat").findViewById(R.id.chat_parent).performLongClick();
        choose(context.getString(R.string.chat_delete));
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) delete.findViewById(R.id.remoteDeleteCheckbox)).setChecked(true);
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete request reaches the buddy as a message_delete_request push naming the same
        // id.
        assertEquals(oops, push("token-" + bruno, "message_delete_request").getString("messageID"));
        waitFor(() -> db.getMessage(oops) == null && row(rows, "Oops, wrong chat") == null);

        row(rows, "Hi!").findViewById(R.id.chat_parent).performLongClick();
        choose(context.getString(R.string.chat_delete));
        delete = (AlertDialog) ShadowDialog.getLatestDialog();
        // For a received message the remote option is hidden, so the delete removes only the local
        // copy.
        assertEquals(View.GONE, delete.findViewById(R.id.remoteDeleteCheckbox).getVisibility()); // only for me
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getMessage(hi) == null && row(rows, "Hi!") == null);

        ((EditText) chat.findViewById(R.id.msg_box)).setText("See you at six");
        // The screen is torn down with unsent text still in its box; the reopened screen must
        // restore that draft.
        first.pause().stop().destroy();
        ChatActivity again = openChat(bruno).get();
        waitFor(() -> "See you at six".equals(((EditText) again.findViewById(R.id.msg_box)).getText().toString()));

        // The chat menu is a popup; the menu helper picks its item by title.
        menu(again, context.getString(R.string.chat_mute));
        waitFor(() -> db.getBuddyDetails(bruno).getBoolean("isMuted"));
        brunoSends("Are you there?");                        // stored and shown, though muted
        deliver(token);
        // rows(again) is used because the earlier rows view belongs to the screen destroyed above.
        waitFor(() -> row(rows(again), "Are you there?") != null);
        menu(again, context.getString(R.string.chat_clear));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getMessages(bruno).length() == 0 && row(rows(again), "Are you there?") == null);
        menu(again, context.getString(R.string.chat_unmute));
        waitFor(() -> !db.getBuddyDetails(bruno).getBoolean("isMuted"));
    }

    // ---- job 22 -----------------------------------------------------------------------------

    @Test
    public void chatPushIsStoredNotifiedAnsweredFromTheNotificationAndDeletedRemotely() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String token = registerToken();

        String hello = brunoSends("Hello Asha!");
        // The outbox is read once and the array kept, so that exactly the same pushes can be
        // handed over a second time.
        JSONArray pushes = outbox(token);
        deliver(pushes);
        waitFor(() -> db.getMessage(hello) != null && notification(bruno) != null);
        // The chat notification uses MessagingStyle, and its last line is the newest message.
        assertEquals("Hello Asha!", lastLine(notification(bruno)));
        // The buddy list holds only this one buddy, whose unread count must be 1 after one
        // message.
        assertEquals(1, db.getBuddyList("").get(0).getUnreadCount());
        deliver(pushes);                                      // FCM delivers it again: dropped

        // Action 1 is "mark as read": it must dismiss the notification, stamp the read time and
        // send a read receipt.
        action(notification(bruno), 1, null);                 // "mark as read"
        waitFor(() -> notification(bruno) == null && stored(bruno, hello).getLong("timeRead") > 0);
        assertEquals(hello, push("token-" + bruno, "read_receipt").getString("messageID"));

        String howAreYou = brunoSends("How are you?");
        deliver(token);
        waitFor(() -> notification(bruno) != null);
        assertEquals(2, db.getMessages(bruno).length());      // "Hello Asha!" stored once
        // Action 0 is the reply action; the text is put into the intent as RemoteInput results, as
        // the system does.
        action(notification(bruno), 0, "Fine, thanks!");      // "reply" with typed text
        JSONObject atBruno = push("token-" + bruno, "message");
        assertEquals("Fine, thanks!", atBruno.getString("content"));
        String reply = atBruno.getString("messageID");
        // After a reply the notification stays up, with the reply as its last line instead of
        // being dismissed.
        waitFor(() -> "Fine, thanks!".equals(lastLine(notification(bruno))));
        // Replying also marks the buddy's earlier message as read.
        assertTrue(stored(bruno, howAreYou).getLong("timeRead") > 0);

        deliver(token);                                       // the server's receipt for the reply
        // The server's receipt push for the reply fills in timeServerReceived on the stored copy.
        waitFor(() -> stored(bruno, reply).getLong("timeServerReceived") > 0);
        http("POST", "/chat_api/mark_as_read", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"messageID\":\"" + reply + "\",\"timeRead\":\"1700000000000\"}");
        deliver(token);
        waitFor(() -> stored(bruno, reply).getLong("timeRead") == 1700000000000L);

        // The buddy deletes the message for both sides; the push that follows must remove it here
        // too.
        http("POST", "/chat_api/delete_message", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"messageID\":\"" + howAreYou + "\"}");
        deliver(token);
        waitFor(() -> db.getMessage(howAreYou) == null);
        // The buddy's last-message preview is replaced with the message_deleted string rather than
        // keeping the deleted text.
        assertEquals(context.getString(R.string.message_deleted), db.getBuddyDetails(bruno).getString("lastMessage"));
    }

    @Test
    public void aServerReceiptWithoutItsTimeLeavesLaterMessagesStored() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String token = registerToken();
        String mine = UUID.randomUUID().toString();
        // An outgoing message is saved straight into the database with the fields a sent message
        // carries, so no network send takes part.
        db.saveMessage(new JSONObject().put("type", "text").put("messageID", mine).put("content", "Hi Bruno")
                .put("timeSent", System.currentTimeMillis()).put("toUser", bruno).put("replyTo", "").put("fromMe", true));
        // A receipt without timeServerReceived must leave that value at 0 and must not fail.
        db.markAsServerReceived(new JSONObject().put("messageID", mine));   // no timeServerReceived
        // The stored row exists here, so the 0 comes from it and not from the default that
        // stored() returns when no row matches.
        assertEquals(0, stored(bruno, mine).getLong("timeServerReceived"));
        String hi = brunoSends("Hi Asha!");
        deliver(token);
        // A later incoming message must still be saved after the receipt without its time.
        waitFor(() -> db.getMessage(hi) != null);
        waitFor(() -> notification(bruno) != null);   // shown last: no thread of this push outlives the test
    }

    // ---- job 23 -----------------------------------------------------------------------------

    @Test
    public void repliesThatFailedAreResentByPendingMessageWorker() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String bruno = buddy("bruno@example.com", "Bruno");
        String token = registerToken();
        // WorkManager must be running before the sends fail, so that the app's enqueue calls reach
        // this instance.
        startWorkManager();
        http("POST", "/_stub/chat_offline", "{\"email\":\"asha@example.com\"}");   // her phone can't reach the server
        // Two rounds: each round receives a message and replies from the notification, and the
        // reply must fail with a toast while the notification is dismissed.
        for (String text : new String[]{"Are you there?", "Hello?"}) {
            brunoSends(text);
            deliver(token);
            waitFor(() -> notification(bruno) != null);
            action(notification(bruno), 0, "Yes, " + text);
            waitFor(() -> context.getString(R.string.msg_sending_failed).equals(ShadowToast.getTextOfLatestToast())
                    && notification(bruno) == null);
            // The toast record is cleared so that the next round's check sees only its own toast.
            ShadowToast.reset();
        }
        JSONArray failed = db.getFailedMessages();
        // Both failed replies are kept as failed messages, one per round.
        assertEquals(2, failed.length());
        WorkManager workManager = WorkManager.getInstance(context);
        // Each failure enqueues its own work item, tagged with the worker's class name, so two
        // items are expected.
        waitFor(() -> workManager.getWorkInfosByTag(PendingMessageWorker.class.getName()).get().size() == 2);
        for (WorkInfo w : workManager.getWorkInfosByTag(PendingMessageWorker.class.getName()).get()) {
            assertEquals(WorkInfo.State.ENQUEUED, w.getState());   // held until the phone has a network
        }

        // An empty list is posted so that the sends below can reach the server again.
        http("POST", "/_stub/chat_offline", "{}");
        // The first failed reply reaches the server directly while the app still lists it as
        // failed, so the worker's resend must not make a second copy.
        new NetworkJobs().sendMessageToApi(failed.getJSONObject(0)); // reached the server, its answer lost
        // doWork is called directly because the queued items never run on Robolectric's
        // unvalidated network.
        assertEquals(ListenableWorker.Result.success(), worker().doWork());  // the network is back
        assertEquals(0, db.getFailedMessages().length());
        JSONArray atBruno = outbox("token-" + bruno);
        int messages = 0;
        for (int i = 0; i < atBruno.length(); i++) {
            if ("message".equals(atBruno.getJSONObject(i).getJSONObject("data").getString("notificationType"))) messages++;
        }
        // Only pushes of type "message" are counted: two replies give 2, not 3, even though the
        // first was sent twice.
        assertEquals(2, messages);                            // each reply once
    }

    // ---- job 24 -----------------------------------------------------------------------------

    @Test
    public void otherPushesNotifyAndAnAccountStatusChangeLogsOut() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String token = registerToken();
        otherUser("bruno@example.com", "Bruno", "male");
        String carla = otherUser("carla@example.com", "Carla", "female");
        http("POST", "/_stub/admin", "{\"email\":\"asha@example.com\"}");

        // The other user's request reaches this device as a push whose notification text is built
        // from the sender's name.
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        deliver(token);
        Notification request = shown(context.getString(R.string.buddy_request_notification_msg, "Bruno"));
        // Tapping the request notification leads to the buddy finder screen.
        assertEquals(BuddyFinderActivity.class.getName(), opens(request).getComponent().getClassName());

        // The app user sends the request and the other side accepts, so the acceptance push
        // arrives here.
        new NetworkJobs().sendBuddyRequest(carla);
        http("POST", "/api/buddy/accept_request", "{" + otherCred("carla@example.com") + ",\"user_id\":\"" + me + "\"}");
        deliver(token);
        Notification accepted = shown(context.getString(R.string.buddy_request_accepted_notification_msg, "Carla"));
        assertEquals(carla, opens(accepted).getStringExtra("friendId"));
        assertEquals(ChatActivity.class.getName(), opens(accepted).getComponent().getClassName());
        // Handling the acceptance push sets the stored buddy-list refresh time to 0.
        assertEquals(0, prefs().getLong(context.getString(R.string.pref_buddyListRefreshTime), -1));

        // The other user joins Open Talk over a socket, which makes the server push an invitation
        // here.
        Socket carlasPhone = carlaJoinsOpenTalk();
        deliver(token);
        // The socket is closed only after the push has been handed over, so the join stays active
        // while the push is made and handled.
        carlasPhone.disconnect();
        Notification invitation = shown(context.getString(R.string.open_talk_notification_msg, "Carla"));
        assertEquals(OpenTalkActivity.class.getName(), opens(invitation).getComponent().getClassName());

        http("POST", "/api/user/report_user", "{" + otherCred("bruno@example.com") + ",\"userId\":\"" + carla + "\",\"comment\":\"Rude\"}");
        deliver(token);
        // The report notification is titled with the reported user's name and opens that user's
        // profile, with the id in the userID extra.
        Notification report = shown("Carla", context.getString(R.string.user_report_msg));
        assertEquals(ProfileViewerActivity.class.getName(), opens(report).getComponent().getClassName());
        assertEquals(carla, opens(report).getStringExtra("userID"));

        http("POST", "/_stub/notice", "{\"title\":\"New lessons\",\"content\":\"Three new grammar lessons are up.\"}");
        deliver(token);
        // A server notice shows its content as the text and its title as the title.
        shown("Three new grammar lessons are up.", "New lessons");

        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"active\"}");
        deliver(token);
        // An "active" status push must not start any screen.
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"banned\"}");
        deliver(token);
        Intent login = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started from the messaging service, not from an activity, so the
        // intent must carry FLAG_ACTIVITY_NEW_TASK; the mask checks that one flag only.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK); // started from a service
        // Opening the login screen with that intent must sign out of Google and remove the stored
        // user id.
        open(Robolectric.buildActivity(LoginActivity.class, login));
        waitFor(() -> GoogleSignIn.getLastSignedInAccount(context) == null
                && !prefs().contains(context.getString(R.string.pref_userId)));
    }

    @Test
    public void theOlderMessagingServiceAlsoOpensTheLoginScreenAsANewTask() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        String token = registerToken();
        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"banned\"}");
        JSONArray[] got = {null};
        // The push is taken straight from the outbox instead of through deliver(), because it goes
        // to the service class in the services package rather than to fcm.
        waitFor(() -> (got[0] = outbox(token)).length() > 0);
        Robolectric.buildService(com.teltetro.skyhighenglish.services.MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(toRemoteMessage(got[0].getJSONObject(0)));
        Intent login = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // ---- job 25 -----------------------------------------------------------------------------

    @Test
    public void homeRegistersThePushTokenAndANewTokenReplacesIt() throws Exception {
        me = signInApp("asha@example.com", "Asha");
        otherUser("bruno@example.com", "Bruno", "male");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launching home must register the current token, which then becomes pref_lastPushedFCM.
        open(Robolectric.buildActivity(HomeActivity.class, launch));
        waitFor(() -> token.equals(prefs().getString(context.getString(R.string.pref_lastPushedFCM), "")));
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        // The server now addresses pushes to the registered token, as the buddy_request push
        // shows.
        assertEquals("buddy_request", outbox(token).getJSONObject(0).getJSONObject("data").getString("notificationType"));

        // A renewed token must be sent again, replacing the one stored before.
        fcm.onNewToken("renewed-" + token);
        waitFor(() -> ("renewed-" + token).equals(prefs().getString(context.getString(R.string.pref_lastPushedFCM), "")));
        // The request is cancelled and sent again so that a new push is made after the token
        // change.
        http("POST", "/api/buddy/cancel_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        // Exactly one push is queued for the renewed token, so the server addresses new pushes to
        // it.
        assertEquals(1, outbox("renewed-" + token).length());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Another user on another device who is the app user's buddy, known to the app's local buddy list. */
    private String buddy(String email, String name) throws Exception {
        // The other user sends the request and the app accepts it, so the server holds the buddy
        // link.
        String id = otherUser(email, name, "male");
        http("POST", "/api/buddy/send_request", "{" + otherCred(email) + ",\"to_user\":\"" + me + "\"}");
        new NetworkJobs().acceptBuddyRequest(id);
        // populateBuddyList is called on every poll, so the list is fetched again until the new
        // buddy is stored locally.
        waitFor(() -> db.populateBuddyList() != null && db.getBuddyDetails(id) != null);
        return id;
    }

    /** Another user who accepted the app user's request: a buddy on the server, not yet known to the app. */
    private String befriend(String email, String name) throws Exception {
        String id = otherUser(email, name, "male");
        // The app sends the request and the other user accepts it on the server; nothing is
        // fetched into the local list.
        new NetworkJobs().sendBuddyRequest(id);
        http("POST", "/api/buddy/accept_request", "{" + otherCred(email) + ",\"user_id\":\"" + me + "\"}");
        return id;
    }

    /** This device's push token (the Firebase stand-in's), registered by the app's own code. */
    private String registerToken() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Called with null; the check below shows the app then sends the current token and stores
        // it as pref_lastPushedFCM.
        new NetworkJobs().saveFcmToken(null);
        waitFor(() -> token.equals(prefs().getString(context.getString(R.string.pref_lastPushedFCM), "")));
        return token;
    }

    /** Bruno's app sends a chat message to the app user; returns its id. */
    private String brunoSends(String text) throws Exception {
        // The id is made here, so the caller knows it before any push arrives and can look the
        // message up by it.
        String id = UUID.randomUUID().toString();
        // The body is built by string joining, so a text containing a double quote or a backslash
        // would break the JSON.
        http("POST", "/chat_api/send_message", "{" + otherCred("bruno@example.com") + ",\"friends_ID\":\"" + me + "\",\"content\":\""
                + text + "\",\"type\":\"text\",\"replyTo\":\"\",\"messageID\":\"" + id + "\",\"readMsgId\":\"\",\"timeSent\":" + System.currentTimeMillis() + "}");
        return id;
    }

    /** Hands each push to the app's messaging service on a worker thread, as FCM does, and waits for it. */
    private void deliver(JSONArray pushes) throws Exception {
        for (int i = 0; i < pushes.length(); i++) {
            com.google.firebase.messaging.RemoteMessage m = toRemoteMessage(pushes.getJSONObject(i));
            // Each push runs on its own thread, and the loop waits for that thread to end, so
            // pushes are handled one at a time and in order.
            Thread t = new Thread(() -> fcm.onMessageReceived(m));
            t.start();
            waitFor(() -> !t.isAlive());
        }
    }

    /** Waits for pushes queued for this device and hands them to the messaging service. */
    private void deliver(String token) throws Exception {
        // A one-element array holds the result, because the lambda cannot assign a local variable;
        // every push taken in that read is handed over.
        JSONArray[] got = {null};
        waitFor(() -> (got[0] = outbox(token)).length() > 0);
        deliver(got[0]);
    }

    /** Waits for a push of this type in a device's outbox (other pushes taken with it are dropped). */
    private static JSONObject push(String token, String type) throws Exception {
        JSONObject[] found = {null};
        // The data of the last push of that type in a read wins; a read that finds none polls
        // again.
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
        // A missing message returns zeros instead of null, so polls such as timeRead > 0 just stay
        // false until the row appears.
        return new JSONObject().put("timeRead", 0).put("timeServerReceived", 0);
    }

    private static String rowName(ListView list, int i) {
        // getView with a null convertView builds a fresh row for position i.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** The chat screen as a buddy row or a notification opens it. */
    private ActivityController<ChatActivity> openChat(String buddyId) {
        // The extras the chat screen reads: the buddy's id, a display name and an empty photo.
        return open(Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)
                .putExtra("friendId", buddyId).putExtra("name", "Bruno").putExtra("photo", "")));
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<T> c) {
        opened.add(c);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and listening.
        return c.setup();
    }

    private static RecyclerView rows(Activity chat) {
        return chat.findViewById(R.id.chat_list);
    }

    /** The shown chat row with this text, or null. */
    private static View row(RecyclerView rows, String text) {
        // The main looper is idled for 100 ms so that posted adapter updates and layout run first;
        // only attached child rows are searched, so rows scrolled out of view are not found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            // Both the sent and the received text views are checked, so a row is found whichever
            // way the message went.
            for (int id : new int[]{R.id.sentTxt, R.id.receivedTxt}) {
                TextView t = r.findViewById(id);
                if (t != null && text.equals(t.getText().toString())) return r;
            }
        }
        return null;
    }

    /** What the tick of the sent row with this text says. */
    private static String tick(RecyclerView rows, String text) {
        View r = row(rows, text);
        // Null when no row has that text; otherwise String.valueOf turns the tick's description
        // into plain text for comparison.
        return r == null ? null : String.valueOf(r.findViewById(R.id.tick).getContentDescription());
    }

    /** Picks an item of the list dialog shown last. */
    private static void choose(String item) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView l = d.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(l.getAdapter().getItem(i)))) {
                // The click needs no view, only the position; idling afterwards lets the dialog's
                // listener finish its work.
                l.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing loudly when the item is missing keeps a changed label from passing silently.
        throw new AssertionError("no item " + item);
    }

    /** Picks an item of the chat screen's menu. */
    private static void menu(Activity chat, String item) {
        chat.findViewById(R.id.menu_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem m = popup.getMenu().getItem(i);
            if (item.equals(String.valueOf(m.getTitle()))) {
                // The popup's click listener is called directly through the shadow, then the
                // looper is idled so the chosen action runs.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(m);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    /** The buddy's chat notification, or null. */
    private Notification notification(String buddyId) {
        // The buddy's notification id is stored with the buddy details; optInt gives 0 when it is
        // missing.
        return shadowOf(notifications()).getNotification(db.getBuddyDetails(buddyId).optInt("notificationID"));
    }

    private static String lastLine(Notification n) {
        List<NotificationCompat.MessagingStyle.Message> lines =
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages();
        // Takes the final MessagingStyle line; the list must have at least one message.
        return lines.get(lines.size() - 1).getText().toString();
    }

    /** Waits for a notification with this text (and title, when given). */
    private Notification shown(String text, String... title) throws Exception {
        Notification[] found = {null};
        waitFor(() -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                // The title is optional varargs: with no title given only the text is matched, and
                // the last matching notification wins.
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
        // A content intent may carry a stack of intents; the last one is the screen the user lands
        // on.
        return all[all.length - 1];
    }

    /** Taps a notification action, typing the text into its reply field when given; the system delivers it to the receiver. */
    private void action(Notification n, int index, String typed) {
        Notification.Action a = n.actions[index];
        PendingIntent pi = a.actionIntent;
        // The saved intent is copied so that adding reply results does not change the
        // PendingIntent's own intent.
        Intent intent = new Intent(shadowOf(pi).getSavedIntent());
        if (typed != null) {
            Bundle results = new Bundle();
            results.putCharSequence(a.getRemoteInputs()[0].getResultKey(), typed);
            // The typed text is stored under the first RemoteInput's result key, the key the
            // receiver reads.
            RemoteInput.addResultsToIntent(a.getRemoteInputs(), intent, results);
        }
        // The receiver runs on the test thread, so its work starts before this returns.
        new NotificationActionReceiver().onReceive(context, intent);
    }

    /**
     * WorkManager started as its InitializationProvider starts it on a device (Robolectric runs no providers), on
     * synchronous executors. Robolectric's phone has no validated network, so work that needs one stays queued.
     */
    private void startWorkManager() {
        // Runnable::run for both executors makes enqueueing and state changes happen on the
        // calling thread, so queued work can be seen right away.
        Configuration conf = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager.getInstance return this instance; closeScreens clears it
        // again.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, conf, new WorkManagerTaskExecutor(conf.getTaskExecutor()), true));
    }

    /** PendingMessageWorker as WorkManager builds and runs it. */
    private PendingMessageWorker worker() {
        // A random work id, empty input, no tags, run attempt 0 and a synchronous executor; the
        // remaining arguments are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new PendingMessageWorker(context, params);
    }

    /** Carla's phone joins Open Talk, as her app does on its socket. */
    private Socket carlaJoinsOpenTalk() throws Exception {
        IO.Options o = new IO.Options();
        // The socket authenticates with an API key read from the environment and uses only the
        // websocket transport.
        o.auth = Collections.singletonMap("api_key", System.getenv("SECRETS_API_KEY"));
        o.transports = new String[]{"websocket"};
        Socket s = IO.socket(SERVER, o);
        s.connect();
        // Waits until the socket is connected, because an event emitted earlier would not reach
        // the server.
        waitFor(s::connected);
        // A join event with the other user's credentials, which makes the server push the
        // invitation to this device.
        s.emit("open_talk_event", new JSONObject().put("event", "join").put("email", "carla@example.com").put("password", "pw-carla@example.com"));
        return s;
    }

    private android.content.SharedPreferences prefs() {
        // The default preferences file holds the pref_ keys that the app and these tests read.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
