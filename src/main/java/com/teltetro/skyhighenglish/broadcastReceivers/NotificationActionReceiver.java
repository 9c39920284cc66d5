/*
 * Handles button presses from message and call notifications, choosing the handler by the
 * "eb_action" extra: mark a message read, send an inline reply, or call back. onReceive runs on
 * the main thread, so database and network work runs on a new plain thread. Toasts from that
 * thread are posted back through a main-looper Handler. A reply is saved locally before it is
 * sent. If sending fails, the notification is removed and a WorkManager job is queued to resend
 * once a network is available.
 */
package com.teltetro.skyhighenglish.broadcastReceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.RemoteInput;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.CallScreenActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;
import com.teltetro.skyhighenglish.workers.PendingMessageWorker;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // MARK AS READ, REPLY, CALL_BACK
        String action = intent.getStringExtra("eb_action");

        assert action != null;
        // Action strings that match no case are ignored.
        switch (action) {
            case "mark_as_read":
                markAsReadFromNotification(context, intent);
                break;
            case "reply":
                reply(context, intent);
                break;
            case "call_back":
                callBack(context, intent);
                break;
        }
    }

    private void markAsReadFromNotification(Context context, Intent intent) {
        // If the extra is missing, the id defaults to 0, so the cancel below targets notification
        // 0.
        int notificationId = intent.getIntExtra("eb_notification_id", 0);
        String msgId = intent.getStringExtra("eb_message_id");
        String userId = intent.getStringExtra("eb_user_id");

        // Cancelled on the main thread straight away, so the notification disappears before the
        // database and network work finish.
        cancelNotification(context, notificationId);

        // perform database and network action in background thread
        new Thread(() -> {
            markAsReadInDB(userId, msgId);
            new NetworkJobs().sendReadReceipt(userId, msgId);
        }).start();
    }

    /**
     * Stores a read record with the current time and message id, then marks the user's chat as
     * opened. If building the JSON throws, the error is only printed and neither database call
     * runs.
     */
    private void markAsReadInDB(String userId, String msgId) {
        try {
            // read receipt in db
            JSONObject msgObject = new JSONObject();
            msgObject.put("timeRead", System.currentTimeMillis());
            msgObject.put("messageID", msgId);

            DatabaseJobs dbJobs = new DatabaseJobs();
            dbJobs.markAsRead(msgObject);
            dbJobs.markAsChatOpened(userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reply(Context context, Intent intent) {
        String userId = intent.getStringExtra("eb_user_id");
        int notificationId = intent.getIntExtra("eb_notification_id", 0);
        // Null when the intent holds no inline reply results. In that case nothing is saved or
        // sent.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        if (remoteInput == null) return;

        CharSequence replyContent = remoteInput.getCharSequence(NotificationHelper.KEY_TEXT_REPLY);

        // Builds an outgoing text message with a random UUID and an empty replyTo. It is flagged
        // fromMe because the user wrote it.
        new Thread(() -> {
            try {
                JSONObject msgObject = new JSONObject();
                String messageId = UUID.randomUUID().toString();
                msgObject.put("type", "text");
                msgObject.put("messageID", messageId);
                msgObject.put("content", replyContent);
                msgObject.put("timeSent", System.currentTimeMillis());
                msgObject.put("toUser", userId);
                msgObject.put("replyTo", "");
                msgObject.put("fromMe", true);

                // if extra 'fromMe', then the message was notified from "You" - our message
                if (!intent.getBooleanExtra("eb_from_me", false)) {
                    // if the condition is true, then the message was received
                    String readMsgId = intent.getStringExtra("eb_message_id");
                    // Replying to a message from the other user also marks that message read. The
                    // read id then goes out with the reply.
                    markAsReadInDB(userId, readMsgId);
                    msgObject.put("readMsgId", readMsgId);
                }

                // save sent message
                new DatabaseJobs().saveMessage(msgObject);

                // retry sending messages on network/API error later in the worker
                JSONObject serverResponse = new NetworkJobs().sendMessageToApi(msgObject);
                // Sending counts as successful only when the response contains "serverReportObj".
                // A null response or a missing key counts as failure.
                if (serverResponse == null || !serverResponse.has("serverReportObj")) {
                    showToast(R.string.msg_sending_failed, context);
                    cancelNotification(context, notificationId);
                    // Runs after the message was saved to the database, so it is stored locally
                    // before a retry job is queued.
                    retryPendingMessages(context);
                } else {
                    // show notification on success
                    updateMessageNotification(msgObject, context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Static so other code can queue the same retry. Each call enqueues a new, separate one-time
     * request, which WorkManager holds until the device has a connected network.
     */
    public static void retryPendingMessages(Context context) {
        // using WorkManager
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(PendingMessageWorker.class)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    /**
     * Toasts need a Looper thread. Posting to the main looper lets this be called from the reply
     * thread.
     */
    private void showToast(int msgId, Context context) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, context.getString(msgId), Toast.LENGTH_SHORT).show()
        );
    }

    private void callBack(Context context, Intent intent) {
        // On a busy line this shows a toast and returns early, so no call starts and the
        // notification stays.
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())) {
            Toast.makeText(context, R.string.busy_on_call_txt, Toast.LENGTH_SHORT).show();
            return;
        }
        String userId = intent.getStringExtra("eb_user_id");
        String callType = intent.getStringExtra("eb_call_type");
        String chatName = intent.getStringExtra("eb_name");
        String chatPhoto = intent.getStringExtra("eb_photo");
        int notificationId = intent.getIntExtra("eb_notification_id", 0);

        Intent callIntent = new Intent(context, CallScreenActivity.class);
        callIntent.putExtra("friends_ID", userId);
        callIntent.putExtra("mode", "outgoing");
        callIntent.putExtra("callType", callType);
        callIntent.putExtra("photo", chatPhoto);
        callIntent.putExtra("name", chatName);
        // Needed because a receiver's context is not an Activity, and starting an activity from it
        // requires a new task.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);

        // Cancelled only after the call screen has been launched.
        cancelNotification(context, notificationId);
    }

    private void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * After a successful send, the message notification is shown again with the reply. Tapping it
     * opens ChatActivity for the recipient, using toUser as the friend id.
     */
    private void updateMessageNotification(JSONObject msgObject, Context context) {
        // Intent to open the chat screen when user clicks
        Intent msgIntent = new Intent(context, ChatActivity.class)
                .putExtra("friendId", msgObject.optString("toUser"));
        new NotificationHelper(context).showMessageNotification(msgIntent, msgObject);
    }

}
