/*
 * Receives push messages and routes each one by its "notificationType" data field. Chat messages,
 * buddy requests, accepted requests and generic notices become notifications through a
 * NotificationHelper built in onCreate. Server and read receipts are written through DatabaseJobs,
 * each on a new background thread. A status other than "active" opens the login screen, and call
 * requests start CallService in ring mode. A message is dropped when its type is absent or no
 * Google account is signed in. Every handler except alertIncomingCall prints its exceptions rather
 * than letting them leave it.
 */
package com.teltetro.skyhighenglish.services;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.LoginActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set in onCreate and used by the notification handlers, so it depends on onCreate having run
     * before any message arrives.
     */
    NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        String notificationType = message.getData().get("notificationType");
        // Checked together with the type so that nothing, not even a receipt, is handled while
        // signed out.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if(null==notificationType || googleSignInAccount==null) return;

        // Has no default branch, so a type not listed here is ignored without any action.
        switch (notificationType) {
            case "message":
                onMessage(message);
                break;
            case "server_receipt":
                // The id and time are passed on unchecked, even when null.
                markAsServerReceived(message.getData().get("messageID"), message.getData().get("timeServerReceived"));
                break;
            case "read_receipt":
                markAsRead(message.getData().get("messageID"), message.getData().get("timeRead"));
                break;
            case "buddy_request":
                showBuddyRequest(message);
                break;
            case "buddy_request_accepted":
                onBuddyRequestAccept(message);
                break;
            case "account_status_change":
                onAccountStatusChange(message);
                break;
            case "call_request":
                alertIncomingCall(message);
                break;
            case "generic_notification":
                showGenericNotification(message);
                break;

        }

    }

    private void onAccountStatusChange(RemoteMessage message) {
        if(null==message) return;
        try {
            String status =  message.getData().get("status");
            if (status==null) return;

            // Any value other than "active" sends the user to login. NEW_TASK is needed because a
            // service is not an activity context.
            if (!status.equals("active")) this.startActivity(new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showGenericNotification(RemoteMessage message) {
        try{
            String title = message.getData().get("title");
            String content = message.getData().get("content");

            notificationHelper.showGenericNotification(title,content);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void onBuddyRequestAccept(RemoteMessage message){

        try{

            // The buddy list is refreshed on its own thread, and the notification below is shown
            // without waiting for the refresh to finish.
            new Thread(() -> {
                DatabaseJobs databaseJobs = new DatabaseJobs();
                databaseJobs.populateBuddyList();
            }).start();

            String name = message.getData().get("name");
            String senderID = message.getData().get("userId");
            String photo = message.getData().get("photo");
            notificationHelper.showAcceptedBuddyRequestNotification(senderID,name,photo);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showBuddyRequest(RemoteMessage message){
        try{

            String name = message.getData().get("name");
            String senderID = message.getData().get("userId");
            String photo = message.getData().get("photo");
            // Only the name and photo reach the notification; the sender id read above is not
            // passed on.
            notificationHelper.showBuddyRequestNotification(name,photo);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void onMessage(RemoteMessage message) {
        try {
            // Gathers the payload fields that the helper needs to render the message notification.
            JSONObject data = new JSONObject();


                String senderName = message.getData().get("senderName");
                String senderID = message.getData().get("fromUser");
                String photo = "";

                // Opens ChatActivity on the sender's conversation when the notification is used.
                // The extras carry the sender id, name and photo.
                Intent intent = new Intent(this, ChatActivity.class)
                        .putExtra("friendId",senderID)
                        .putExtra("name",senderName)
                        .putExtra("photo",photo);

                // org.json's put removes the key when the value is null, so fields missing from
                // the payload are simply absent from data.
                data.put("messageID", message.getData().get("messageID"));
                data.put("fromUser", message.getData().get("fromUser"));
                data.put("senderName", message.getData().get("senderName"));
                data.put("content", message.getData().get("content"));
                data.put("type", message.getData().get("type"));
                data.put("replyTo", message.getData().get("replyTo"));
                data.put("timeSent", message.getData().get("timeSent"));
                data.put("isSilent", message.getData().get("isSilent"));

            notificationHelper.showMessageNotification(intent,data);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void markAsServerReceived(String messageID, String time){
        // Each receipt gets its own new thread, so the database write runs off the thread that
        // delivered the message.
        new Thread(()->{
            JSONObject data = new JSONObject();

            try {
                data.put("messageID",messageID);
                data.put("timeServerReceived",time);

                DatabaseJobs databaseJobs = new DatabaseJobs();
                // Receives the message id and the server-received time as a JSON object, not as
                // separate arguments.
                databaseJobs.markAsServerReceived(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void markAsRead(String messageID, String time){
        // Same pattern as markAsServerReceived, but records the read time under "timeRead".
        new Thread(()->{
            JSONObject data = new JSONObject();
            try {
                data.put("messageID",messageID);
                data.put("timeRead",time);

                DatabaseJobs databaseJobs = new DatabaseJobs();
                databaseJobs.markAsRead(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();

    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token is not stored or sent anywhere here.
        super.onNewToken(token);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any message callback, so the handlers above can use it.
        notificationHelper = new NotificationHelper(this);
    }

    public void alertIncomingCall(RemoteMessage message){
        //get the time of the call. If missing, the call is ignored
        String time = message.getData().get("time");
        String name = message.getData().get("name");
        String friendID = message.getData().get("fromUser");

        String callType = message.getData().get("callType");
        // Only "video_call" counts as video. A null or any other callType is treated as a voice
        // call.
        boolean isVideoCall = callType != null && callType.equals("video_call");
        
        // name and friendID may still be null. Only the time is required before ringing.
        if(time==null) return;

        // The text time is turned into a long so CallService receives it as a number.
        long timeInMillis = Long.parseLong(time);

        //startService
        Intent serviceIntent = new Intent(getApplicationContext(),CallService.class);
        serviceIntent.putExtra("mode","incoming");
        serviceIntent.putExtra("name",name);
        serviceIntent.putExtra("time",timeInMillis);
        serviceIntent.putExtra("photo",message.getData().get("photo"));
        serviceIntent.putExtra("callType",callType);
        serviceIntent.putExtra("friends_ID",friendID);
        // The caller's socket id is forwarded under a different key name, "friendsSocketId".
        serviceIntent.putExtra("friendsSocketId",message.getData().get("socket_id"));
        // ACTION_RING selects ringing in CallService, and mode "incoming" marks the call
        // direction.
        serviceIntent.setAction(CallService.ACTION_RING);
        startService(serviceIntent);


        // When MyApplication.isOnTeleCall is set, a missed-call notification is also shown, after the
        // service has already been started.
        if(MyApplication.isOnTeleCall) {
            notificationHelper.showMissedCallNotification(name, friendID, isVideoCall, timeInMillis);
        }

    }
}
