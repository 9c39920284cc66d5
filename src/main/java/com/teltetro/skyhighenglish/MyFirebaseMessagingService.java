/*
 * Receives Firebase Cloud Messaging data messages and routes each one, by its notificationType
 * value, to a handler. A handler may show a notification, update the local database, open the
 * login screen or start the ringing call service. Messages are dropped when the type is missing or
 * no Google account is signed in. The notificationHelper field, created in onCreate, serves
 * several handlers, while others build their own NotificationHelper. Deleting a message and
 * storing receipts run on new background threads, and refreshed push tokens go to NetworkJobs.
 */
package com.teltetro.skyhighenglish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.LoginActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;
import com.teltetro.skyhighenglish.services.CallService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Created in onCreate and used by showGenericNotification, onBuddyRequestAccept,
     * showBuddyRequest and onMessage.
     */
    NotificationHelper notificationHelper;

    /**
     * Dispatches an incoming FCM data message by its notification type.
     *
     * @param remoteMessage the message package Firebase sent
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // get type of message to do actions accordingly
        String messageType = remoteMessage.getData().get("notificationType");
        // Returns null when no Google account has signed in on this device.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // ignore messages without a type or when no account is signed in
        if(messageType == null || account == null){
            return;
        }

        // The early return above keeps a null type out of this String switch, which would
        // otherwise throw. Types not listed here fall through with no action.
        switch (messageType) {
            case "message":
                onMessage(remoteMessage);
                break;
            case "message_delete_request":
                deleteMessage(remoteMessage);
                break;
            case "ot_invitation":
                showOpenTalkInvitation(remoteMessage);
                break;
            case "buddy_request":
                showBuddyRequest(remoteMessage);
                break;
            case "buddy_request_accepted":
                onBuddyRequestAccept(remoteMessage);
                break;
            case "generic_notification":
                showGenericNotification(remoteMessage);
                break;
            case "account_status_change":
                onAccountStatusChange(remoteMessage);
                break;
            case "server_receipt":
                // Both receipt values are read here as raw strings and may be null if the message
                // lacks them.
                String messageID = remoteMessage.getData().get("messageID");
                String timeServerReceived = remoteMessage.getData().get("timeServerReceived");
                markAsServerReceived(messageID, timeServerReceived);
                break;
            case "read_receipt":
                String msgId = remoteMessage.getData().get("messageID");
                String timeRead = remoteMessage.getData().get("timeRead");
                markAsRead(msgId, timeRead);
                break;
            case "call_request":
                alertIncomingCall(remoteMessage);
                break;
            case "alert_missed_call":
                showMissedCall(remoteMessage);
                break;
            case "user_report":
                onUserReport(remoteMessage);
                break;
        }
    }

    private void onUserReport(RemoteMessage remoteMessage){
        try {
            String sender = remoteMessage.getData().get("name");
            String senderID = remoteMessage.getData().get("userId");
            String photo = remoteMessage.getData().get("photo");

            // Builds its own helper instead of using the field. Any exception is printed and
            // swallowed, so a failed report notification does not stop the service.
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            notificationHelper.showUserReportNotification(senderID, sender, photo);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showMissedCall(RemoteMessage remoteMessage){
        String caller = remoteMessage.getData().get("name");
        String callerID = remoteMessage.getData().get("fromUser");
        // Objects.equals treats a missing callType as a voice call rather than throwing.
        boolean isVideoCall = Objects.equals(remoteMessage.getData().get("callType"), "video_call");
        String callTime = remoteMessage.getData().get("time");
        // A missing time becomes 0. A non-numeric time makes parseLong throw
        // NumberFormatException, which this method does not catch.
        long timestamp = Long.parseLong((callTime == null)? "0" : callTime);

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

        notificationHelper.showMissedCallNotification(caller, callerID, isVideoCall, timestamp);
    }

    private void showOpenTalkInvitation(RemoteMessage remoteMessage){
        String friendsName = remoteMessage.getData().get("name");
        String friendsDP_src = remoteMessage.getData().get("photo");
        String friendsID = remoteMessage.getData().get("userId");

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

        notificationHelper.showOtNotification(friendsName, friendsDP_src, friendsID);
    }

    private void deleteMessage(RemoteMessage remoteMessage){
        // Runs off the calling thread. deleteMessage returns a notification id, and cancelling
        // that id removes the notification tied to the deleted message.
        new Thread(() -> {
            String messageId = remoteMessage.getData().get("messageID");

            DatabaseJobs databaseJobs = new DatabaseJobs();
            int notificationId = databaseJobs.deleteMessage(messageId, true);
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.cancelNotification(notificationId);

        }).start();
    }

    private void onAccountStatusChange(RemoteMessage remoteMessage){
        // Guards the one handler that checks its argument for null; a null status below also ends
        // it with no action.
        if(remoteMessage == null){
            return;
        }

        try {
            String accountStatus = remoteMessage.getData().get("status");

            if(accountStatus == null){
                return;
            }

            // Any status other than exactly "active" (case-sensitive) opens LoginActivity.
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service context cannot start an activity
            // into an existing task.
            if(!accountStatus.equals("active")) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showGenericNotification(RemoteMessage remoteMessage){
        try {
            String title = remoteMessage.getData().get("title");
            String content = remoteMessage.getData().get("content");

            // Uses the field set in onCreate. Any exception from the helper is printed and
            // ignored.
            notificationHelper.showGenericNotification(title, content);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onBuddyRequestAccept(RemoteMessage remoteMessage){
        try {
            // set buddy list refresh time to zero so that new buddies are downloaded
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference key is the text of a string resource, so renaming that resource
            // changes which stored value is reset.
            sharedPreferences.edit().putLong(getString(R.string.pref_buddyListRefreshTime), 0).apply();

            String receiverName = remoteMessage.getData().get("name");
            String receiverID = remoteMessage.getData().get("userId");
            String receiverDP_src = remoteMessage.getData().get("photo");

            notificationHelper.showAcceptedBuddyRequestNotification(receiverID, receiverName, receiverDP_src);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showBuddyRequest(RemoteMessage remoteMessage){
        try {
            String senderName = remoteMessage.getData().get("name");
            String senderImgSrc = remoteMessage.getData().get("photo");

            notificationHelper.showBuddyRequestNotification(senderName, senderImgSrc);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // when a new message is received
    private void onMessage(RemoteMessage remoteMessage){
        try {
            // create message json object
            JSONObject messageBundle = new JSONObject();

            String senderName = remoteMessage.getData().get("senderName");
            String fromUser = remoteMessage.getData().get("fromUser");

            // The photo extra is always empty here. The chat screen opens for the sender's id and
            // name taken from the message.
            Intent chatIntent = new Intent(MyFirebaseMessagingService.this, ChatActivity.class)
                    .putExtra("friendId", fromUser)
                    .putExtra("name", senderName)
                    .putExtra("photo", "");

            // fill messageBundle with useful data
            messageBundle.put("messageID", remoteMessage.getData().get("messageID"));
            // Keys whose message value is null are left out, because JSONObject.put with a null
            // value removes the key.
            messageBundle.put("fromUser", remoteMessage.getData().get("fromUser"));
            messageBundle.put("senderName", remoteMessage.getData().get("senderName"));
            messageBundle.put("content", remoteMessage.getData().get("content"));
            messageBundle.put("type", remoteMessage.getData().get("type"));
            messageBundle.put("replyTo", remoteMessage.getData().get("replyTo"));
            messageBundle.put("timeSent", remoteMessage.getData().get("timeSent"));

            // A JSONException from building the bundle, or any helper error, is logged under the
            // tag FcmService, and no notification is shown.
            notificationHelper.showMessageNotification(chatIntent, messageBundle);

        }catch (Exception e){
            Log.e("FcmService", "onMessage: " + e.getMessage());
        }
    }

    /**
     * Stores the server receipt of a message in the local database
     */
    private void markAsServerReceived(String messageID, String timeServerReceived){
        // The database write runs on a new thread. A null messageID or time leaves that key absent
        // from receiptData rather than storing a null.
        new Thread(() -> {
            JSONObject receiptData = new JSONObject();

            try {
                receiptData.put("messageID", messageID);
                receiptData.put("timeServerReceived", timeServerReceived);

                DatabaseJobs databaseJobs = new DatabaseJobs();
                databaseJobs.markAsServerReceived(receiptData);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * Stores the read receipt of a message in the local database
     * @param messageId the message to mark
     * @param readAt time the message was read
     */
    private void markAsRead(String messageId, String readAt){
        // Follows the same pattern as markAsServerReceived: a background thread, a JSON receipt,
        // and DatabaseJobs doing the write.
        new Thread(() -> {
            JSONObject receipt = new JSONObject();

            try {
                receipt.put("messageID", messageId);
                receipt.put("timeRead", readAt);

                DatabaseJobs databaseJobs = new DatabaseJobs();
                databaseJobs.markAsRead(receipt);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }).start();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Sends each refreshed token to the server through NetworkJobs so that later pushes reach
        // this installation.
        new NetworkJobs().saveFcmToken(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service's onCreate runs before any message callback, so the field is set before the
        // handlers use it.
        notificationHelper = new NotificationHelper(this);
    }

    private void showToast(final int stringId){
        // Message callbacks run off the main thread, so the toast is posted to the main looper;
        // showing it directly from a background thread would fail.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyFirebaseMessagingService.this, stringId, Toast.LENGTH_LONG).show());
    }

    private void showToast(final String content){
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyFirebaseMessagingService.this, content, Toast.LENGTH_LONG).show());
    }

    /**
     * Starts the incoming call screen through CallService
     * for high priority call requests
     */
    public void alertIncomingCall(RemoteMessage remoteMessage){
        // Only high-priority messages ring. A normal-priority call request shows a warning toast
        // and is otherwise dropped.
        if(remoteMessage.getPriority() != RemoteMessage.PRIORITY_HIGH){
            showToast(R.string.fcm_normal_priority_warning);
            return;
        }

        String callers_time = remoteMessage.getData().get("time");
        String called_by = remoteMessage.getData().get("name");
        String caller_id = remoteMessage.getData().get("fromUser");
        String callType = remoteMessage.getData().get("callType");
        boolean isVideoCall = callType != null && callType.equals("video_call");

        long callersTimeLong = 0;   // as received from FCM server
        // A request without a time returns without ringing. A non-numeric time throws out of this
        // method.
        if (callers_time != null) {
            callersTimeLong = Long.parseLong(callers_time);
        } else {
            return;
        }

        // start the call screen through CallService
        Intent serviceIntent = new Intent(getApplicationContext(), CallService.class);
        serviceIntent.putExtra("mode", "incoming");
        serviceIntent.putExtra("name", called_by);
        serviceIntent.putExtra("time", callersTimeLong);
        serviceIntent.putExtra("photo", remoteMessage.getData().get("photo"));
        serviceIntent.putExtra("callType", callType);
        serviceIntent.putExtra("friends_ID", caller_id);
        serviceIntent.putExtra("friendsSocketId", remoteMessage.getData().get("socket_id"));
        // The service receives every caller detail as extras. The time travels as a long, and the
        // socket id comes from the socket_id field.
        serviceIntent.setAction(CallService.ACTION_RING);
        startService(serviceIntent);
    }
}
