/*
 * Builds and posts the app's notifications: chat messages with inline reply, buddy requests and
 * acceptances, missed and active calls, practice reminders, open-talk prompts and generic notices.
 * Construction registers nine channels and loads the default shared preferences, which the show
 * methods consult for an app-level do-not-disturb flag, counters and throttle timestamps. Several
 * methods do their work on a new background thread because they query the local database through
 * DatabaseJobs and block on a Glide image download in getBitmapFromNetwork. Taps open activities,
 * often as a two-activity back stack with HomeActivity underneath, and action buttons route to
 * NotificationActionReceiver, CallService or CallScreenActivity through PendingIntents.
 */
package com.teltetro.skyhighenglish.helpers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.BuddyFinderActivity;
import com.teltetro.skyhighenglish.activities.CallScreenActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.OpenTalkActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.broadcastReceivers.NotificationActionReceiver;
import com.teltetro.skyhighenglish.models.CallLogData;
import com.teltetro.skyhighenglish.models.CallLogModel;
import com.teltetro.skyhighenglish.services.CallService;

import java.text.DateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Extends ContextWrapper so the helper itself serves as the Context for intents, builders,
 * resources and preferences; every instance shares the static isOtProcessing flag but holds its
 * own preferences and database helper.
 */
public class NotificationHelper extends ContextWrapper {

    /**
     * Channel ids are what the system stores, so changing an id string creates a new channel on
     * the device and leaves the old one, with the user's settings, in place.
     */
    private static final String INCOMING_CALL_CHANNEL_NAME = "Incoming call notifications";
    public static final String INCOMING_CALL_CHANNEL_ID = "com.teltetro.skyhighenglish.Incoming call notifications";
    private final String BR_CHANNEL_NAME = "Buddy request notifications";
    private final String BR_CHANNEL_ID = "com.teltetro.skyhighenglish.Buddy request notifications";
    private final String REPLY_MSG_CHANNEL_NAME = "Message reply notifications";
    private final String REPLY_MSG_CHANNEL_ID = "com.teltetro.skyhighenglish.Message reply notifications";
    private final String ONGOING_CALL_CHANNEL_NAME = "Call in progress notifications";
    private final String ONGOING_CALL_CHANNEL_ID = "com.teltetro.skyhighenglish.Call in progress notifications";
    private final String MISSED_CALL_CHANNEL_NAME = "Missed call notifications";
    private final String MISSED_CALL_CHANNEL_ID = "com.teltetro.skyhighenglish.Missed call notifications";
    private final String GENERIC_CHANNEL_NAME = "Generic notifications";
    private final String GENERIC_CHANNEL_ID = "com.teltetro.skyhighenglish.Generic notifications";
    private final String OT_CHANNEL_NAME = "Speak-now silent notifications";
    private final String OT_CHANNEL_ID = "com.teltetro.skyhighenglish.Speak-now silent notifications";
    private final String REMINDER_CHANNEL_NAME = "Practice reminder notifications";
    private final String REMINDER_CHANNEL_ID = "com.teltetro.skyhighenglish.Practice reminder notifications";
    private static final String MSG_CHANNEL_NAME = "Message notifications";
    public static final String MSG_CHANNEL_ID = "com.teltetro.skyhighenglish.Message notifications";
    /**
     * Result key of the RemoteInput on the reply action; whatever handles the reply broadcast must
     * read the typed text under this same key.
     */
    public static final String KEY_TEXT_REPLY = "eb_key_text_reply";
    private final NotificationManagerCompat managerCompat;
    /**
     * Static, so it is shared by all helper instances: while one open-talk notification is being
     * prepared, further requests return without doing anything.
     */
    private static boolean isOtProcessing;
    /**
     * Fixed ids make a new notification of the same kind replace the one still showing; the
     * reminder and miss-you notifications both use 6667 and so replace each other.
     */
    public static final int OT_NOTIFICATION_ID = 6666;
    public static final int REMINDER_NOTIFICATION_ID = 6667;
    public static final int BR_REC_NOTIFICATION_ID = 6668;
    /**
     * Field initialisers run after super() but before the rest of the constructor body, so this
     * URI and the audio attributes below are already set when createChannels reads them.
     */
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build();
    /**
     * Local database access used for buddy records, stored messages, the block list and call logs.
     */
    private final DatabaseJobs dbj;
    /**
     * Default shared preferences holding the do-not-disturb flag, pending counters and last-shown
     * timestamps used for throttling.
     */
    SharedPreferences prefs;

    /**
     * Registers the channels on every construction; recreating an existing channel id does not
     * change its sound, vibration or light settings on the device, so edits in createChannels only
     * reach channels that do not yet exist there.
     */
    public NotificationHelper(Context base) {
        super(base);
        managerCompat = NotificationManagerCompat.from(this);
        createChannels();
        // dbj and prefs are assigned after createChannels, which uses neither; every show method
        // needs them, so none may run before construction completes.
        dbj = new DatabaseJobs();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Defines nine channels: high importance for messages, missed calls, incoming calls, buddy
     * requests, reminders and open-talk prompts, and default importance for reply echoes, calls in
     * progress and generic notices. The open-talk channel, though high importance, has no sound,
     * light or vibration.
     */
    private void createChannels() {
        NotificationChannel messageChannel = new NotificationChannel(MSG_CHANNEL_ID,
                MSG_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        messageChannel.setSound(soundUri, audioAttributes);
        messageChannel.enableLights(true);
        messageChannel.enableVibration(true);
        messageChannel.setLightColor(Color.GREEN);
        // PRIVATE visibility lets a secure lock screen show that a message arrived while hiding
        // its text; the call, request, reminder and generic channels use PUBLIC.
        messageChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        NotificationChannel messageReplyChannel = new NotificationChannel(REPLY_MSG_CHANNEL_ID,
                REPLY_MSG_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        messageReplyChannel.enableVibration(false);
        // A null sound makes this channel silent; showMessageNotification uses it for the user's
        // own messages echoed into a conversation.
        messageReplyChannel.setSound(null, null);
        messageReplyChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        NotificationChannel missedCallChannel = new NotificationChannel(MISSED_CALL_CHANNEL_ID,
                MISSED_CALL_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        missedCallChannel.enableLights(true);
        missedCallChannel.enableVibration(true);
        missedCallChannel.setLightColor(Color.RED);
        missedCallChannel.setSound(soundUri, audioAttributes);
        missedCallChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationChannel callInProgressChannel = new NotificationChannel(ONGOING_CALL_CHANNEL_ID,
                ONGOING_CALL_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        callInProgressChannel.enableVibration(false);
        callInProgressChannel.setSound(null, null);
        callInProgressChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationChannel incomingCallChannel = new NotificationChannel(INCOMING_CALL_CHANNEL_ID,
                INCOMING_CALL_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        incomingCallChannel.enableLights(true);
        // Sixteen 1000 ms entries: the first is the delay before vibrating, then on and off
        // alternate, giving eight one-second buzzes separated by one-second pauses over about
        // sixteen seconds.
        long[] pattern = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        incomingCallChannel.setVibrationPattern(pattern);
        incomingCallChannel.enableVibration(true);
        incomingCallChannel.setLightColor(Color.GREEN);
        incomingCallChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationChannel buddyRequestChannel = new NotificationChannel(BR_CHANNEL_ID,
                BR_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        buddyRequestChannel.enableLights(true);
        buddyRequestChannel.enableVibration(true);
        buddyRequestChannel.setLightColor(Color.GREEN);
        buddyRequestChannel.setSound(soundUri, audioAttributes);
        buddyRequestChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationChannel otChannel = new NotificationChannel(OT_CHANNEL_ID,
                OT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        otChannel.enableLights(false);
        otChannel.enableVibration(false);
        otChannel.setSound(null, null);
        otChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationChannel reminderChannel = new NotificationChannel(REMINDER_CHANNEL_ID,
                REMINDER_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        reminderChannel.enableLights(true);
        reminderChannel.enableVibration(false);
        reminderChannel.setLightColor(Color.BLUE);
        reminderChannel.setSound(soundUri, audioAttributes);
        reminderChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationChannel genericChannel = new NotificationChannel(GENERIC_CHANNEL_ID,
                GENERIC_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        genericChannel.enableLights(true);
        genericChannel.enableVibration(true);
        genericChannel.setSound(soundUri, audioAttributes);
        genericChannel.setLightColor(Color.GREEN);
        genericChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        managerCompat.createNotificationChannel(messageChannel);
        managerCompat.createNotificationChannel(buddyRequestChannel);
        managerCompat.createNotificationChannel(messageReplyChannel);
        managerCompat.createNotificationChannel(missedCallChannel);
        managerCompat.createNotificationChannel(callInProgressChannel);
        managerCompat.createNotificationChannel(incomingCallChannel);
        managerCompat.createNotificationChannel(otChannel);
        managerCompat.createNotificationChannel(reminderChannel);
        managerCompat.createNotificationChannel(genericChannel);
    }

    /**
     * Returns the buddy's stored record, or null when the lookup throws or itself yields null;
     * callers treat null as an unknown buddy and refresh the buddy list.
     */
    private JSONObject getUserDetails(String friendId) {
        JSONObject userDetails = null;
        try {
            userDetails = dbj.getBuddyDetails(friendId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDetails;
    }

    /**
     * Stores an incoming message: forces fromMe to false, bumps the pending-message counter and
     * then saves through dbj, so the counter is updated before the database write. Any exception,
     * including one from the JSON put, is printed and swallowed.
     */
    private void saveMessage(JSONObject message) {
        try {
            message.put("fromMe", false);

            // The read-increment-write locks on the class rather than the instance because each
            // message notification runs on its own thread and may use a different helper; without
            // the lock two concurrent messages could both read 3 and both write 4.
            synchronized (NotificationHelper.class) {
                int pendingMsgCount = prefs.getInt(getString(R.string.pref_pendingMsgCount), 0);
                pendingMsgCount++;
                prefs.edit().putInt(getString(R.string.pref_pendingMsgCount), pendingMsgCount).apply();
            }

            dbj.saveMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-populates the local buddy list, used when a message or missed call names a buddy not yet
     * stored; failures are only printed.
     */
    private void updateBuddyList() {
        try {
            dbj.populateBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the practice reminder unless the app's do-not-disturb preference is set; tapping opens
     * HomeActivity.
     */
    public void showReminderNotification() {

        if (isDndOn()) {
            return;
        }

        Intent openAppIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent;
        // The current time, truncated to int, is the request code so successive PendingIntents
        // differ; FLAG_ONE_SHOT lets the tap fire once and FLAG_CANCEL_CURRENT drops any matching
        // earlier one.
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                openAppIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, REMINDER_CHANNEL_ID)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_buddy_request_notification)
                        .setContentTitle(getString(R.string.time_to_practice))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.practice_notification_msg)))
                        .setContentText(getString(R.string.practice_notification_msg))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Without the POST_NOTIFICATIONS grant the notification is built but not posted; the same
        // check precedes each notify call in this class.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        managerCompat.notify(REMINDER_NOTIFICATION_ID, builder.build());
    }

    /**
     * Prompts the user to join open talk with the named buddy, at most once per user-chosen
     * interval. The quick isOtProcessing check avoids starting a thread while one is already
     * preparing a prompt; the thread repeats it because another may have begun in between.
     */
    public void showOtNotification(String name, String photo, String buddyId) {
        if (isOtProcessing) {
            return;
        }


        new Thread(() -> {
            long INTERVAL_1_MINUTES = 60000;
            long INTERVAL_10_MINUTES = 600000;
            long INTERVAL_30_MINUTES = 1800000;
            long INTERVAL_1_HOURS = 3600000;
            long INTERVAL_2_HOURS = 7200000;
            long INTERVAL_4_HOURS = 14400000;
            long notificationInterval = 0L;

            // Preference values map to thresholds: "0" turns these prompts off, "1" through "6"
            // mean 4 h, 2 h, 1 h, 30 min, 10 min and 1 min, and the default "4" gives 30 min. Any
            // other value leaves the interval at 0, so no time throttling applies.
            String otNotificationInterval = prefs.getString(getString(R.string.pref_otNotificationInterval), "4");

            switch (otNotificationInterval) {
                case "0":
                    return;

                case "1":
                    notificationInterval = INTERVAL_4_HOURS;
                    break;

                case "2":
                    notificationInterval = INTERVAL_2_HOURS;
                    break;

                case "3":
                    notificationInterval = INTERVAL_1_HOURS;
                    break;

                case "4":
                    notificationInterval = INTERVAL_30_MINUTES;
                    break;

                case "5":
                    notificationInterval = INTERVAL_10_MINUTES;
                    break;

                case "6":
                    notificationInterval = INTERVAL_1_MINUTES;
                    break;
            }

            long lastOtNotificationTime = prefs.getLong(getString(R.string.pref_lastOtNotificationTime), 0);

            // Skips when another prompt is being built, DND is on, MyApplication.isLineBusy holds
            // true, too little time has passed, or the buddy is in the block list. Example: with
            // setting "4" and the last prompt shown 10 minutes ago, 600000 < 1800000 so nothing is
            // posted.
            if (isOtProcessing || isDndOn() || Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())
                    || System.currentTimeMillis() - lastOtNotificationTime < notificationInterval
                    || dbj.isInBlockList(buddyId)) {
                return;
            }

            // Set only after all the early returns above, so those returns need not clear it; the
            // permission failure below clears it explicitly.
            isOtProcessing = true;

            Intent openTalkIntent = new Intent(this, OpenTalkActivity.class);
            openTalkIntent.putExtra("autoStart", false);

            Intent openAppIntent = new Intent(this, HomeActivity.class);
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Launching two intents builds a back stack: OpenTalkActivity opens on top of a fresh
            // HomeActivity task, so Back from the prompt lands on the home screen.
            Intent[] notificationIntents = new Intent[2];
            notificationIntents[0] = openAppIntent;
            notificationIntents[1] = openTalkIntent;

            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(),
                    notificationIntents, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);

            // Blocks this worker thread until the photo loads, fails or times out; a null bitmap
            // leaves the notification without a large icon.
            Bitmap largeIcon = getBitmapFromNetwork(photo);
            String msg = getString(R.string.open_talk_notification_msg, name);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, OT_CHANNEL_ID)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_buddy_request_notification)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentTitle(getString(R.string.open_talk))
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setColorized(true)
                            .setColor(getColor(R.color.message))
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(largeIcon)
                            .setSound(soundUri)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                isOtProcessing = false;
                return;
            }
            notificationManagerCompat.notify(OT_NOTIFICATION_ID, builder.build());
            // The throttle timestamp is written only after a successful post, so a denied
            // permission does not start the interval.
            prefs.edit().putLong(getString(R.string.pref_lastOtNotificationTime), System.currentTimeMillis()).apply();
            isOtProcessing = false;
        }).start();


    }

    /**
     * Stores 1 under the pending-request preference even when no notification follows, then posts
     * only if DND is off and at least 120000 ms have passed since the last one. Example: a second
     * request 90 s after the first gives 90000 < 120000, so only the preference is stored. Runs on
     * the caller's thread, including the blocking photo download.
     */
    public void showBuddyRequestNotification(String name, String photo) {

        prefs.edit().putInt(getString(R.string.pref_pendingReqCount), 1).apply();

        if (isDndOn()) {
            return;
        }

        long brNotificationInterval = 120000L;
        long lastBrNotificationTime = prefs.getLong(getString(R.string.pref_lastBrNotificationTime), 0);

        if (System.currentTimeMillis() - lastBrNotificationTime < brNotificationInterval) {
            return;
        }

        Intent toBrActivityIntent = new Intent(this, BuddyFinderActivity.class);
        toBrActivityIntent.putExtra(getString(R.string.SH_ACTIVITY_FLAG),
                getString(R.string.SH_ACTIVITY_FLAG_SHOW_REQUEST_RECEIVED));

        Intent openAppIntent = new Intent(this, HomeActivity.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openAppIntent.putExtra(getString(R.string.SH_ACTIVITY_FLAG),
                getString(R.string.SH_ACTIVITY_FLAG_SHOW_BUDDY));

        // HomeActivity, flagged to show buddies, sits under BuddyFinderActivity, flagged to show
        // received requests, so Back from the requests screen returns to the buddy view.
        Intent[] intentsToOpen = new Intent[2];
        intentsToOpen[0] = openAppIntent;
        intentsToOpen[1] = toBrActivityIntent;

        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(),
                intentsToOpen, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = getBitmapFromNetwork(photo);

        Notification notification =
                new NotificationCompat.Builder(this, BR_CHANNEL_ID)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_buddy_request_notification)
                        .setContentTitle(getString(R.string.buddy_request_with_emoji))
                        .setContentText(getString(R.string.buddy_request_notification_msg, name))
                        .setAutoCancel(true)
                        .setColorized(true)
                        .setColor(getColor(R.color.message))
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(largeIcon)
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .build();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fixed id, so a newer buddy-request notification replaces an older one still showing; the
        // timestamp restarts the two-minute throttle.
        managerCompat.notify(BR_REC_NOTIFICATION_ID, notification);
        prefs.edit().putLong(getString(R.string.pref_lastBrNotificationTime), System.currentTimeMillis()).apply();
    }

    /**
     * Posts a plain title and text with no tap action and no DND check, under an id from getRandom
     * so successive notices normally get separate entries.
     */
    public void showGenericNotification(String title, String data) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, GENERIC_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_buddy_request_notification)
                .setContentTitle(title)
                .setContentText(data)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        managerCompat.notify(getRandom(), builder.build());
    }

    /**
     * Announces that a buddy accepted a request, unless DND is on; tapping opens ChatActivity for
     * that friend on top of HomeActivity showing buddies. Runs on the caller's thread, including
     * the blocking photo download.
     */
    public void showAcceptedBuddyRequestNotification(String friendId, String name, String photo) {

        if (isDndOn()) {
            return;
        }

        Intent openChatIntent = new Intent(this, ChatActivity.class);
        openChatIntent.putExtra("friendId", friendId);
        openChatIntent.putExtra("name", name);
        openChatIntent.putExtra("photo", photo);

        Intent openAppIntent = new Intent(this, HomeActivity.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openAppIntent.putExtra(getString(R.string.SH_ACTIVITY_FLAG),
                getString(R.string.SH_ACTIVITY_FLAG_SHOW_BUDDY));

        Intent[] intentsToOpen = new Intent[2];
        intentsToOpen[0] = openAppIntent;
        intentsToOpen[1] = openChatIntent;

        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(),
                intentsToOpen, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = getBitmapFromNetwork(photo);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, BR_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_buddy_request_notification)
                .setContentTitle(getString(R.string.buddy_request_accepted))
                .setContentText(getString(R.string.buddy_request_accepted_notification_msg, name))
                .setAutoCancel(true)
                .setColorized(true)
                .setColor(getColor(R.color.message))
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        managerCompat.notify(getRandom(), builder.build());
    }

    /**
     * nextInt(101) yields 0 to 100, so ids fall in 1000 to 1100 inclusive; two calls can return
     * the same id, and the later notification then replaces the earlier one.
     */
    private int getRandom() {
        Random r = new Random();
        return r.nextInt(101) + 1000;
    }

    /**
     * Shows or extends a chat notification for one message on a background thread, because it
     * reads the database and downloads the partner's photo. The caller's intent becomes the top
     * activity of the tap back stack after the buddy's photo and name are added to it. Incoming
     * messages are saved even when the buddy is muted or DND is on; only the notification is
     * skipped.
     */
    public void showMessageNotification(Intent intent, JSONObject message) {

        new Thread(() -> {

            String messageId = message.optString("messageID");
            String senderName = message.optString("senderName");
            String dataText = message.optString("content");
            boolean fromMe = message.optBoolean("fromMe");
            // For the user's own message the conversation partner is the recipient, otherwise the
            // sender; that id selects the buddy record and hence the notification id.
            String friendId = fromMe ? message.optString("toUser") : message.optString("fromUser");

            // An incoming message whose id is already stored is treated as handled: it is neither
            // saved again nor shown.
            if (!fromMe && dbj.getMessage(messageId) != null) {
                return;
            }

            JSONObject userDetails = getUserDetails(friendId);

            // An unknown partner triggers a buddy-list refresh and the message is dropped here,
            // neither saved nor shown.
            if (userDetails == null) {
                updateBuddyList();
                return;
            }

            String photo = userDetails.optString("photo");
            // Each buddy's stored notificationID keys one conversation notification, so all
            // messages with that buddy stack into a single entry; a missing value yields 0.
            int notificationId = userDetails.optInt("notificationID");

            boolean isMuted = userDetails.optBoolean("isMuted");
            Bitmap bitmap = getBitmapFromNetwork(photo);

            // Mutates the caller's Intent; these extras are then fixed into the PendingIntent
            // built below.
            intent.putExtra("photo", photo).putExtra("name", userDetails.optString("name"));

            if (!fromMe) {
                saveMessage(message);
            }

            if (!isMuted && !isDndOn()) {
                Intent openAppIntent = new Intent(this, HomeActivity.class);
                openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                openAppIntent.putExtra(getString(R.string.SH_ACTIVITY_FLAG),
                        getString(R.string.SH_ACTIVITY_FLAG_SHOW_BUDDY));


                Intent[] intentsToOpen = new Intent[2];
                intentsToOpen[0] = openAppIntent;
                intentsToOpen[1] = intent;

                PendingIntent pendingIntent;
                pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(),
                        intentsToOpen, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

                RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                        .setLabel(getResources().getString(R.string.reply))
                        .build();

                // From Android 12 a PendingIntent must declare mutability, and the reply one must
                // be mutable so the system can insert the RemoteInput text; below 12 a flag of 0
                // is already mutable.
                int intentFlag = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intentFlag = PendingIntent.FLAG_MUTABLE;
                }

                Intent replyIntent = new Intent(this, NotificationActionReceiver.class);
                // Extras tell NotificationActionReceiver which conversation notification, buddy
                // and message the reply belongs to; eb_action separates it from the mark-as-read
                // intent below, which targets the same receiver.
                replyIntent.putExtra("eb_notification_id", notificationId);
                replyIntent.putExtra("eb_user_id", friendId);
                replyIntent.putExtra("eb_action", "reply");
                replyIntent.putExtra("eb_message_id", messageId);
                replyIntent.putExtra("eb_from_me", fromMe);

                PendingIntent replyPendingIntent = PendingIntent.getBroadcast(this,
                        (int) System.currentTimeMillis(), replyIntent, intentFlag);

                Intent markReadIntent = new Intent(this, NotificationActionReceiver.class);
                markReadIntent.putExtra("eb_notification_id", notificationId);
                markReadIntent.putExtra("eb_user_id", friendId);
                markReadIntent.putExtra("eb_action", "mark_as_read");
                markReadIntent.putExtra("eb_message_id", messageId);

                // Mark-as-read carries no user input, so its PendingIntent can be immutable.
                PendingIntent markReadPendingIntent = PendingIntent.getBroadcast(this,
                        (int) System.currentTimeMillis(), markReadIntent, PendingIntent.FLAG_IMMUTABLE);

                // setAllowGeneratedReplies lets the system offer suggested replies alongside the
                // typed-reply field.
                NotificationCompat.Action replyAction =
                        new NotificationCompat.Action.Builder(R.drawable.ic_send_24dp,
                                getString(R.string.reply), replyPendingIntent)
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();

                NotificationCompat.MessagingStyle style;

                // If a notification with this id is still showing, its MessagingStyle is recovered
                // so the new message is appended to the earlier ones; otherwise a fresh
                // conversation starts below.
                Notification activeNotification = getActiveNotification(notificationId);

                if (activeNotification != null) {
                    style = NotificationCompat.MessagingStyle
                            .extractMessagingStyleFromNotification(activeNotification);
                } else {
                    style = null;
                }

                // The local user is the literal name "You" with a transparent icon; this person
                // owns the style and sends the fromMe messages.
                String me = "You";
                Person myPerson = new Person.Builder()
                        .setName(me)
                        .setIcon(IconCompat.createWithResource(this, android.R.color.transparent))
                        .build();

                // A new style is titled with the sender's name and marked one-to-one; a recovered
                // style keeps its original title.
                if (style == null) {
                    style = new NotificationCompat.MessagingStyle(myPerson);
                    style.setConversationTitle(senderName);
                    style.setGroupConversation(false);
                }

                NotificationCompat.MessagingStyle.Message styleMessage;

                if (fromMe) {
                    styleMessage = new NotificationCompat.MessagingStyle.Message(dataText, System.currentTimeMillis(), myPerson);
                } else {
                    IconCompat icon = null;

                    // Without a loaded photo the other person is built with a null icon.
                    if (bitmap != null) {
                        icon = IconCompat.createWithBitmap(bitmap);
                    }

                    Person otherPerson;
                    otherPerson = new Person.Builder()
                            .setIcon(icon)
                            .setName(senderName)
                            .build();

                    styleMessage = new NotificationCompat.MessagingStyle.Message(dataText, System.currentTimeMillis(), otherPerson);
                }

                style.addMessage(styleMessage);

                // The user's own messages go to the silent reply channel and also clear the
                // builder's sound below, so echoing a sent reply does not ring; incoming ones use
                // the high-importance message channel.
                String channelId = fromMe ? REPLY_MSG_CHANNEL_ID : MSG_CHANNEL_ID;

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this, channelId)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentTitle(senderName)
                                .setSmallIcon(R.drawable.ic_buddy_request_notification)
                                .setAutoCancel(true)
                                .setStyle(style)
                                .setLargeIcon(bitmap)
                                .setColorized(true)
                                .setColor(getColor(R.color.message))
                                .setContentIntent(pendingIntent)
                                .addAction(replyAction)
                                .setSound(soundUri)
                                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                                .setPriority(NotificationCompat.PRIORITY_HIGH);

                // Mark-as-read is offered only for incoming messages, while the reply action is
                // present on both kinds.
                if (!fromMe) {
                    builder.addAction(R.drawable.ic_mark_chat_read_24dp, getString(R.string.mark_as_read), markReadPendingIntent);
                } else {
                    builder.setSound(null);
                }

                Notification notification = builder.build();

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Reposting under the same id replaces the conversation notification in place with
                // the grown message list.
                managerCompat.notify(notificationId, notification);
            }
        }).start();
    }

    /**
     * Scans this app's currently showing notifications for the first with the given id, ignoring
     * tags; returns null when none matches or the query throws.
     */
    public Notification getActiveNotification(int notificationId) {
        NotificationManager manager;
        try {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            StatusBarNotification[] notifications = manager.getActiveNotifications();

            for (StatusBarNotification statusBarNotification : notifications) {
                if (statusBarNotification.getId() == notificationId) {
                    return statusBarNotification.getNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads a circle-cropped bitmap from the given address with a 1000 ms timeout, blocking the
     * caller until done. The blocking Glide get() runs on a helper thread that is joined, since
     * Glide rejects a blocking get() on the main thread; the caller still waits for the join.
     * Returns null when the load fails, times out or the wait is interrupted.
     */
    private Bitmap getBitmapFromNetwork(String photo) {
        Bitmap bitmap = null;

        try {
            class MyGlideRunnable implements Runnable {
                /**
                 * volatile makes the worker's write visible to the waiting thread; join also
                 * orders the later read after run() returns.
                 */
                private volatile Bitmap bitmap;

                @Override
                public void run() {
                    FutureTarget<Bitmap> futureTarget =
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(photo)
                                    .timeout(1000)
                                    .apply(RequestOptions.circleCropTransform())
                                    .submit();

                    try {
                        // A failed or timed-out load surfaces here as an exception, which is
                        // printed and leaves bitmap null.
                        bitmap = futureTarget.get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                public Bitmap getValue() {
                    return bitmap;
                }
            }

            MyGlideRunnable myGlideRunnable = new MyGlideRunnable();
            Thread thread = new Thread(myGlideRunnable);

            thread.start();
            thread.join();

            bitmap = myGlideRunnable.getValue();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Notifies about a missed call on a background thread and records it: the missed-call counter
     * and call log are updated even when the buddy is muted, DND is on or posting is not
     * permitted. An unknown caller only triggers a buddy-list refresh, with nothing counted or
     * logged.
     */
    public void showMissedCallNotification(String name, String friendId, boolean isVideo, long time) {
        new Thread(() -> {

            JSONObject userDetails = getUserDetails(friendId);

            if (userDetails == null) {
                updateBuddyList();
                return;
            }

            // Offsetting by 1000 keeps the missed-call notification from replacing the buddy's
            // message notification, which uses the raw id; a stored id of 42 gives 1042.
            int notificationId = userDetails.optInt("notificationID") + 1000;
            String photo = userDetails.optString("photo");
            int smallIcon;

            // Voice is the default; isVideo switches both the label and the small icon.
            String callTypeText = getString(R.string.missed_call_voice);

            if (isVideo) {
                callTypeText = getString(R.string.missed_call_video);
                smallIcon = R.drawable.ic_missed_video_call_24dp;
            } else {
                smallIcon = R.drawable.ic_phone_missed_24dp;
            }

            String timeString = getTimeString(time);
            // The label plus getTimeString's relative text, for example the label followed by
            // "yesterday at" and the time for a call the day before.
            String dataText = callTypeText + " " + timeString;

            if (!userDetails.optBoolean("isMuted") && !isDndOn()) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(getString(R.string.SH_ACTIVITY_FLAG), getString(R.string.SH_ACTIVITY_FLAG_SHOW_CALLS));

                PendingIntent pendingIntent;
                pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

                // The call-back action goes to NotificationActionReceiver with the caller's id,
                // name, photo and call type.
                Intent dialIntent = new Intent(this, NotificationActionReceiver.class);
                dialIntent.putExtra("eb_notification_id", notificationId);
                dialIntent.putExtra("eb_user_id", friendId);
                dialIntent.putExtra("eb_name", name);
                dialIntent.putExtra("eb_photo", photo);
                dialIntent.putExtra("eb_action", "call_back");

                if (isVideo) {
                    dialIntent.putExtra("eb_call_type", CallLogData.CALL_TYPE_VIDEO);
                } else {
                    dialIntent.putExtra("eb_call_type", CallLogData.CALL_TYPE_VOICE);
                }

                PendingIntent dialPendingIntent = PendingIntent.getBroadcast(this,
                        (int) System.currentTimeMillis(), dialIntent, PendingIntent.FLAG_IMMUTABLE);

                Bitmap bitmap = getBitmapFromNetwork(userDetails.optString("photo"));

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this, MISSED_CALL_CHANNEL_ID)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setCategory(Notification.CATEGORY_MISSED_CALL)
                                .setSmallIcon(smallIcon)
                                .setContentTitle(name)
                                .setContentText(dataText)
                                .setAutoCancel(true)
                                .setColorized(true)
                                .setSound(soundUri)
                                .setColor(getColor(R.color.missed_call))
                                .setLargeIcon(bitmap)
                                .setContentIntent(pendingIntent)
                                .addAction(R.drawable.ic_call_24dp, getString(R.string.call_back), dialPendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_HIGH);

                // The call is still logged below when notifications are not permitted
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    managerCompat.notify(notificationId, builder.build());
                }
            }

            // Counts missed calls in preferences, starting from 0 when unset.
            int missedCalls = prefs.getInt(getString(R.string.pref_missedCallCount), 0);
            missedCalls += 1;

            prefs.edit().putInt(getString(R.string.pref_missedCallCount), missedCalls).apply();

            // An unanswered incoming call is logged with zero duration and a fresh random UUID as
            // its id, both as a call-log entry and as the conversation's last message.
            CallLogModel log = new CallLogModel();
            log.setCallId(UUID.randomUUID().toString());
            log.setDuration(0);
            log.setAnswered(false);
            log.setOutgoing(false);
            log.setVideo(isVideo);
            log.setTime(time);
            dbj.writeCallLog(log, friendId);
            dbj.writeCallLogAsLastMessage(log, friendId);

        }).start();
    }

    /**
     * Builds, but does not post, the call notification from the call intent's extras. callType
     * "video_call" selects video icon, text and colour, any other value voice; onGoingCall or mode
     * "outgoing" picks the silent in-progress channel with a hang-up action, otherwise the
     * incoming channel with reject and answer actions. Example: an incoming voice call with
     * onGoingCall false gets the incoming-voice text, voice colour and two actions.
     */
    public Notification getCallNotification(Intent intent, boolean onGoingCall) {

        String callType = intent.getStringExtra("callType");
        String mode = intent.getStringExtra("mode");
        String photo = intent.getStringExtra("photo");

        int smallIcon;

        String notiText = getString(R.string.incomingVoiceCall);
        int bgColor = getColor(R.color.voice_call);

        Intent callScreenIntent = new Intent(this, CallScreenActivity.class);
        callScreenIntent.putExtra("photo", photo);
        callScreenIntent.putExtra("friendsSocketId", intent.getStringExtra("friendsSocketId"));
        callScreenIntent.putExtra("mode", mode);
        callScreenIntent.putExtra("name", intent.getStringExtra("name"));
        callScreenIntent.putExtra("time", intent.getLongExtra("time", System.currentTimeMillis()));
        callScreenIntent.putExtra("callType", callType);
        callScreenIntent.putExtra("friends_ID", intent.getStringExtra("friends_ID"));

        // Before Android 12 only FLAG_UPDATE_CURRENT is passed, leaving the intent mutable; from
        // 12 immutability must be stated.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        int requestCode = (int) System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        if (callType.equals("video_call")) {
            smallIcon = R.drawable.ic_videocam_blue_24dp;
            notiText = getString(R.string.incomingVideoCall);
            bgColor = getColor(R.color.video_call);
        } else {
            smallIcon = R.drawable.ic_call_blue_24dp;
        }

        String channelId = INCOMING_CALL_CHANNEL_ID;

        // Outgoing and active calls share the in-progress channel and mark the screen intent as
        // opened from the notification.
        if (onGoingCall || mode.equals("outgoing")) {
            notiText = getString(R.string.calling);
            bgColor = getColor(R.color.call_in_progress);
            callScreenIntent.putExtra("isNotificationIntent", true);
            channelId = ONGOING_CALL_CHANNEL_ID;
        }

        // Text is callInProgress for an active call, calling for an outgoing one not yet active,
        // and otherwise the incoming voice or video text.
        String contentText = onGoingCall ? getString(R.string.callInProgress) : notiText;

        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(this, requestCode, callScreenIntent, flag);

        // The large-icon download blocks this method until the photo loads or fails. The
        // full-screen intent lets the system open CallScreenActivity directly when the device is
        // locked, and auto-cancel is off so a tap does not remove the call notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setLargeIcon(getBitmapFromNetwork(photo))
                .setContentTitle(intent.getStringExtra("name"))
                .setContentText(contentText)
                .setColorized(true)
                .setWhen(System.currentTimeMillis())
                .setSound(null)
                .setAutoCancel(false)
                .setColor(bgColor)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(pendingIntent, true);

        if (onGoingCall) {
            // Shows elapsed time counting up from the when timestamp set on the builder.
            builder.setUsesChronometer(true);
        }

        builder.setChannelId(channelId);

        if (onGoingCall || mode.equals("outgoing")) {
            Intent cancelCallIntent = new Intent(this, CallScreenActivity.class);
            // The hang_up string doubles as the intent action CallScreenActivity has to recognise;
            // getAnswerIntent uses answer_call the same way.
            cancelCallIntent.setAction(getString(R.string.hang_up));
            cancelCallIntent.putExtra("isNotificationIntent", true);

            PendingIntent hangUp;
            hangUp = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), cancelCallIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(R.drawable.ic_call_end_24dp, getString(R.string.hang_up), hangUp);
        } else {
            builder.addAction(R.drawable.ic_call_end_24dp, getString(R.string.reject_call), getRejectIntent());
            builder.addAction(R.drawable.ic_call_24dp, getString(R.string.answer_call), getAnswerIntent(intent));
        }

        return builder.build();
    }

    /**
     * Reject starts CallService with ACTION_REJECT_CALL rather than an activity, so rejecting
     * opens no screen.
     */
    private PendingIntent getRejectIntent() {
        Intent rejectIntent = new Intent(this, CallService.class);
        rejectIntent.setAction(CallService.ACTION_REJECT_CALL);

        return PendingIntent.getService(this, (int) System.currentTimeMillis(), rejectIntent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Copies the call extras into a CallScreenActivity intent whose action is the answer_call
     * string, used by the Answer button.
     */
    private PendingIntent getAnswerIntent(Intent intent) {
        Intent callScreenIntent = new Intent(this, CallScreenActivity.class);
        callScreenIntent.putExtra("photo", intent.getStringExtra("photo"));
        callScreenIntent.putExtra("friendsSocketId", intent.getStringExtra("friendsSocketId"));
        callScreenIntent.putExtra("mode", intent.getStringExtra("mode"));
        callScreenIntent.putExtra("name", intent.getStringExtra("name"));
        callScreenIntent.putExtra("time", intent.getLongExtra("time", System.currentTimeMillis()));
        callScreenIntent.putExtra("callType", intent.getStringExtra("callType"));
        callScreenIntent.putExtra("friends_ID", intent.getStringExtra("friends_ID"));
        callScreenIntent.setAction(getString(R.string.answer_call));

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getActivity(this, (int) System.currentTimeMillis(), callScreenIntent, flag);
    }

    /**
     * Removes a notification posted by this app under the given id with no tag.
     */
    public void cancelNotification(int notificationId) {
        managerCompat.cancel(notificationId);
    }

    /**
     * App-level do-not-disturb preference, false when unset; it is separate from the system's own
     * DND mode.
     */
    private boolean isDndOn() {
        return prefs.getBoolean(getString(R.string.pref_dnd), false);
    }

    /**
     * Formats a timestamp relative to today by text substitution: the MEDIUM date inside the
     * date-time text is replaced by "at" for today or "yesterday at" for the previous day, keeping
     * the time after it; older times keep the full date and time. It relies on the date part of
     * the date-time text matching the date-only format.
     */
    private String getTimeString(long timeToFormat) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        String date = df.format(new Date(timeToFormat));

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String currentDate = dateFormat.format(new Date());

        if (date.contains(currentDate)) {
            date = date.replace(currentDate, "at");
            return date;
        }

        // Yesterday is taken as exactly 86400000 ms before now.
        String yesterday = dateFormat.format(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)));

        if (date.contains(yesterday)) {
            date = date.replace(yesterday, "yesterday at");
            return date;
        }

        return date;
    }

    /**
     * Posts a we-miss-you notice only when the last recorded activity is at least three days old;
     * with no recorded time the stored 0 makes the difference the whole epoch time, so the check
     * passes. Tapping opens HomeActivity.
     */
    public void showMissYouNotification() {

        // 1000*60*60*24*3 = 259200000 ms, which fits in int without overflow.
        long lastActivityTimeThreshold = 1000 * 60 * 60 * 24 * 3; //three days
        long lastActivityTime = prefs.getLong(getString(R.string.pref_lastActivityTime), 0);

        if (System.currentTimeMillis() - lastActivityTime < lastActivityTimeThreshold) {
            return;
        }

        Intent openAppIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                openAppIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        String dataText = getString(R.string.we_miss_you);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, GENERIC_CHANNEL_ID)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_buddy_request_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(dataText))
                        .setContentText(dataText)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        managerCompat.notify(REMINDER_NOTIFICATION_ID, builder.build());
    }

    /**
     * Posts a notice about a reported user on a background thread because of the blocking photo
     * download; tapping opens ProfileViewerActivity for that user.
     */
    public void showUserReportNotification(String userID, String name,  String photo) {

        new Thread(() -> {
            Bitmap bitmap = getBitmapFromNetwork(photo);

            Intent intent = new Intent(this, ProfileViewerActivity.class);
            intent.putExtra("userID", userID);
            intent.putExtra("name", name);
            intent.putExtra("photo", photo);

            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, GENERIC_CHANNEL_ID)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_buddy_request_notification)
                            .setContentTitle(getString(R.string.user_report_msg))
                            .setContentText(name)
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(bitmap)
                            .setSound(soundUri)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // The truncated current time as id gives each report its own entry, and setOngoing
            // above keeps it from being swiped away.
            notificationManagerCompat.notify((int) System.currentTimeMillis(), builder.build());
        }).start();
    }

    /**
     * True only if the app's notifications are enabled overall and the channel exists with an
     * importance other than NONE, which is what a user-blocked channel reports.
     */
    public boolean isNotificationChannelEnabled(String channelId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
