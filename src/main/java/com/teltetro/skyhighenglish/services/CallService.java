/*
 * Runs the incoming and outgoing call lifecycle as a started service driven by intent actions;
 * each start command stores its intent, and later steps read the call extras from that stored
 * intent. For an incoming ring it opens a Socket.IO connection, pings the caller's socket and
 * waits five seconds for a pong. A pong runs the do-not-disturb, block, busy and audio-focus
 * checks, answers ring, busy or dnd, and on ring shows a foreground call notification with a
 * ringtone. A missing pong, or a disconnect or end event, shows a missed-call notification and may
 * stop the service. The shared MyApplication.isLineBusy flag is set when ringing starts and
 * cleared by killMe.
 */
package com.teltetro.skyhighenglish.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;
import com.teltetro.skyhighenglish.models.CallLogModel;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CallService extends Service {

    /**
     * One id for every startForeground call here, so the progress notification replaces the
     * ringing one instead of stacking beside it.
     */
    public static final int CALL_NOTIFICATION_ID = 1234;
    public static final String ACTION_STOP_SERVICE = "com.teltetro.skyhighenglish.action.STOP_SERVICE";
    public static final String ACTION_STOP_RING = "com.teltetro.skyhighenglish.action.STOP_RING";
    public static final String ACTION_START_OUTGOING = "com.teltetro.skyhighenglish.action.START_OUTGOING";
    public static final String ACTION_RING = "com.teltetro.skyhighenglish.action.RING";
    public static final String ACTION_STOP_RING_AND_SHOW_PROGRESS = "com.teltetro.skyhighenglish.action.STOP_RING_AND_SHOW_PROGRESS";
    public static final String ACTION_STOP_RING_AND_CANCEL_NOTIFICATION = "com.teltetro.skyhighenglish.action.STOP_RING_AND_CANCEL_NOTIFICATION";
    public static final String ACTION_STOP_FOREGROUND = "com.teltetro.skyhighenglish.action.STOP_FOREGROUND";
    public static final String ACTION_REJECT_CALL = "com.teltetro.skyhighenglish.action.REJECT_CALL";

    private NotificationHelper notificationHelper;
    private Ringtone ringtone;
    private AudioFocusRequest mAudioFocusRequest = null;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Starts as an empty string so the equals call in stopAndShowMissedCall works before any call
     * has rung or gone out.
     */
    private String originalCaller = "";
    private Socket pingSocket;
    private String friendsSocketId;
    /**
     * Socket of the caller whose call is actually ringing, kept apart from friendsSocketId, which
     * each new ping overwrites.
     */
    private String originalCallerSocketId;
    /**
     * Set by the pong listener and read by the five-second timeout in waitForPong.
     */
    private boolean pingSuccess = false;
    private boolean isOriginalCallVideo = false;
    /**
     * Latest start intent; the missed-call, notification and call-log steps read their extras from
     * it, so a newer start command changes what an earlier pending step sees.
     */
    private Intent intent;
    private Notification callNotification;

    /**
     * Before API 28 (P) there is no background-restriction query, so this reports false.
     */
    private boolean isEbBackgroundRestricted() {
        boolean restricted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            restricted = activityManager.isBackgroundRestricted();
        }
        return restricted;
    }

    /**
     * Shows a missed call only for a normal (not open-talk), incoming call whose notifyMissedCall
     * extra is absent or true. It then stops the service when the line is not busy or the
     * timed-out caller is the one ringing. Example: A is ringing and B's ping gets no pong; B's
     * friends_ID differs from A, so the service stays up for A. A missing callType or mode extra
     * throws, and the catch skips both the notification and killMe.
     */
    private void stopAndShowMissedCall() {
        try {
            boolean video = intent.getStringExtra("callType").equals("video_call");

            if (!intent.getBooleanExtra("isOpenTalkCall", false)) {
                if(intent.getBooleanExtra("notifyMissedCall", true)){
                    if (intent.getStringExtra("mode").equals("incoming")) {
                        notificationHelper.showMissedCallNotification(
                                intent.getStringExtra("name"),
                                intent.getStringExtra("friends_ID"),
                                video,
                                intent.getLongExtra("time", System.currentTimeMillis())
                        );
                    }
                }
            }


            // Boolean.FALSE.equals treats a null flag as busy, so then only a matching caller
            // stops the service.
            if (Boolean.FALSE.equals(MyApplication.isLineBusy.getValue()) || originalCaller.equals(intent.getStringExtra("friends_ID"))) {
                killMe();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means a sticky restart with nothing to do; not-sticky keeps the system
        // from restarting the service again.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        this.intent = intent;

        // A switch on a String calls equals on the action, so every start intent must carry an
        // action.
        switch (action) {
            case ACTION_STOP_SERVICE:
                stopAndShowMissedCall();
                break;
            case ACTION_RING:
                friendsSocketId = intent.getStringExtra("friendsSocketId");
                // A new caller's pong must arrive in time for this ping too.
                pingSuccess = false;
                // Sends a ping to friendsSocketId, reusing the socket if one is already open.
                createSocket(false);
                waitForPong();
                break;

            case ACTION_START_OUTGOING:
                startOutGoing();
                break;

            case ACTION_STOP_RING_AND_SHOW_PROGRESS:
                stopRingerAndShowProgress();
                break;

            case ACTION_STOP_RING:
                stopRinger(false);
                break;

            case ACTION_STOP_RING_AND_CANCEL_NOTIFICATION:
                // Removes the foreground notification before silencing the ringer; audio focus is
                // kept.
                stopForeground(true);
                stopRinger(false);
                break;

            case ACTION_STOP_FOREGROUND:
                stopForeground(true);
                break;

            case ACTION_REJECT_CALL:
                rejectCall();
                break;

        }

        // Sticky, so the system recreates the service after a kill; the recreation arrives with a
        // null intent, handled above.
        return Service.START_STICKY;
    }

    private void rejectCall() {
        // Passing true makes createSocket call killMe whatever happens. The reject goes to the
        // ringing caller's socket, even if another caller has pinged since, and the log thread
        // still reads originalCaller and isOriginalCallVideo as the ringing step left them.
        friendsSocketId = originalCallerSocketId;
        createSocket(true);
        writeCallLogForRejectedCall();
    }

    /**
     * Logs an unanswered incoming call with zero duration on a background thread, both in the call
     * log and as the chat's last message for originalCaller.
     */
    private void writeCallLogForRejectedCall() {

        new Thread(() -> {
            CallLogModel callLogModel = new CallLogModel();

            callLogModel.setCallId(UUID.randomUUID().toString());
            callLogModel.setDuration(0L);
            callLogModel.setAnswered(false);
            callLogModel.setOutgoing(false);
            callLogModel.setVideo(isOriginalCallVideo);
            callLogModel.setTime(System.currentTimeMillis());

            DatabaseJobs databaseJobs = new DatabaseJobs();
            databaseJobs.writeCallLog(callLogModel, originalCaller);
            databaseJobs.writeCallLogAsLastMessage(callLogModel, originalCaller);
        }).start();

    }

    /**
     * Turns a ringing call into an in-progress one: it silences the ringer, drops the ping socket
     * so no further call events are handled, and reposts the foreground notification in its
     * progress form (true) under the same id. It then asks for audio focus again without checking
     * the result.
     */
    private void stopRingerAndShowProgress() {
        stopRinger(false);
        stopForeground(true);
        destroySocket();
        this.startForeground(CALL_NOTIFICATION_ID, notificationHelper.getCallNotification(intent, true));
        tryToGetAudioFocus();
    }

    /**
     * When focus is refused, nothing is shown and originalCaller keeps its previous value.
     */
    private void startOutGoing() {
        if (tryToGetAudioFocus()) {
            callNotification = notificationHelper.getCallNotification(intent, false);
            this.startForeground(CALL_NOTIFICATION_ID, callNotification);
            originalCaller = intent.getStringExtra("friends_ID");
        }
    }

    /**
     * Clears the busy flag so a later incoming ping can ring again, then stops the service, which
     * leads to onDestroy.
     */
    private void killMe() {
        stopForeground(true);
        MyApplication.isLineBusy.postValue(false);
        stopSelf();
    }

    private AudioManager audioManager;

    /**
     * Uses the device's default ringtone. If the URI lookup throws, the null URI is still passed
     * to getRingtone. Looping exists only from API 28 (P), so older devices play the tone once.
     */
    private void createRinger() {
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
        AudioAttributes ringtoneAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        Uri ringtoneUri = null;
        try {
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), ringtoneType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        ringtone.setAudioAttributes(ringtoneAudioAttributes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
    }

    /**
     * Builds the focus request once and reuses it, so giveUpAudioFocus abandons the same object.
     * The request asks for transient focus and accepts delayed gain, but only an immediate GRANTED
     * result returns true, so a delayed grant counts as refused. afChangeListener must be set
     * before the first call, which onCreate ensures.
     */
    private boolean tryToGetAudioFocus() {

        if (mAudioFocusRequest == null) {
            AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build();

            mAudioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(mPlaybackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(afChangeListener)
                            .build();
        }
        int audioFocus = audioManager.requestAudioFocus(mAudioFocusRequest);
        return audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void giveUpAudioFocus() {
        if (audioManager != null && mAudioFocusRequest != null)
            audioManager.abandonAudioFocusRequest(mAudioFocusRequest);
    }

    private void onAudioLoss() {
        stopRinger(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: audioManager and the focus listener must exist before any start command
        // calls tryToGetAudioFocus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        createRinger();
        notificationHelper = new NotificationHelper(this);
        // Both transient and permanent focus loss only silence the ringer and keep the focus
        // request registered; other focus changes are ignored.
        afChangeListener = focusChange -> {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    onAudioLoss();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    onAudioLoss();
                    break;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Double-brace initialisation builds an anonymous HashMap subclass holding the single api_key
     * entry sent as Socket.IO auth.
     */
    private Map<String, String> getApiKeyForSocketIO() {
        NetworkJobs networkJobs = new NetworkJobs();
        return new HashMap<String, String>() {{
            put("api_key", networkJobs.getApiKey());
        }};
    }

    /**
     * Opens the socket on the first call only (websocket transport, no upgrade) and registers
     * pongListener once. Every call then emits either a ping or a reject to friendsSocketId. For a
     * reject, the finally block runs killMe even when building or sending the packet throws.
     */
    private void createSocket(boolean isForRejectCall) {

        try {
            if (pingSocket == null) {
                IO.Options options = new IO.Options();
                options.auth = getApiKeyForSocketIO();
                options.transports = new String[]{"websocket"};
                options.upgrade = false;
                pingSocket = IO.socket(MyApplication.CHAT_API_URL, options);
                pingSocket.connect();
                pingSocket.on("call_event", pongListener);
            }

            JSONObject data = new JSONObject();
            data.put("toSocket", friendsSocketId);

            if (isForRejectCall) {
                data.put("event", "reject");
            } else {
                data.put("event", "ping");
            }


            pingSocket.emit("call_event", data);

        } catch (URISyntaxException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (isForRejectCall) {
                killMe();
            }
        }
    }

    /**
     * The check runs on the main looper five seconds later; at that point it reads pingSuccess and
     * the intent field as they stand then, not as they were when it was posted.
     */
    private void waitForPong() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (!pingSuccess) {
                stopAndShowMissedCall();
            }
        }, 5000);

    }

    /**
     * Nulling the field makes the next createSocket build a fresh connection and listener.
     */
    private void destroySocket() {
        if (pingSocket != null) {
            pingSocket.off("call_event", pongListener);
            pingSocket.disconnect();
        }
        pingSocket = null;
    }

    @Override
    public void onDestroy() {
        destroySocket();
        super.onDestroy();
        // Passing true also abandons audio focus, which the other stopRinger calls keep.
        stopRinger(true);
    }

    private void stopRinger(boolean shouldGiveUpFocus) {
        if (shouldGiveUpFocus)
            giveUpAudioFocus();

        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * A pong means the caller is still waiting, so ringing may start; a disconnect or end event
     * ends the attempt as a missed call. Any malformed payload is caught and printed.
     */
    private final Emitter.Listener pongListener = args -> {
        try {
            String event = ((JSONObject) args[0]).optString("event");
            if (event.equals("pong")) {
                pingSuccess = true;
                startRinger();
            } else if (event.equals("disconnect") || event.equals("end")) {
                stopAndShowMissedCall();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    };

    /**
     * Tells the caller the call is refused by do-not-disturb, a block or a background restriction.
     * It expects pingSocket to be open, as it is on the pong path.
     */
    private void sendDND() {
        try {
            JSONObject data = new JSONObject();
            data.put("event", "dnd");
            data.put("toSocket", friendsSocketId);
            pingSocket.emit("call_event", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, after sending dnd, when any of three checks refuses the call: the DND
     * preference, a disabled incoming-call channel, or a blocked or muted caller. Both toasts can
     * show together. The one-element array lets the worker lambda write the result. The block
     * lookup runs only when the first two checks pass, and join makes the caller wait for it.
     */
    private boolean checkDND() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDnd = sharedPreferences.getBoolean(
                getString(R.string.pref_dnd), false
        );

        boolean[] checkResult = new boolean[1];
        checkResult[0] = isDnd;

        if (checkResult[0]) {
            showToast(R.string.dnd_call_blocked_msg);
        }

        NotificationHelper notificationHelper = new NotificationHelper(this);
        boolean isCallChannelEnabled = notificationHelper.isNotificationChannelEnabled(NotificationHelper.INCOMING_CALL_CHANNEL_ID);

        checkResult[0] = checkResult[0] || !isCallChannelEnabled;

        if (!isCallChannelEnabled) {
            showToast(R.string.call_notifications_disabled_msg);
        }

        if (!checkResult[0]) { // if both DND is false and call notification is enabled, check if user has blocked caller
            try {
                Thread thread = new Thread(() -> {
                    DatabaseJobs databaseJobs = new DatabaseJobs();
                    checkResult[0] = databaseJobs.isBlockedOrMuted(intent.getStringExtra("friends_ID"));
                });
                thread.start();
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (checkResult[0]) {
            sendDND();
        }

        return checkResult[0];
    }

    /**
     * Toasts are posted to the main looper because these checks can run off the main thread, for
     * example from the socket listener.
     */
    private void showToast(@StringRes int strRes) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), strRes, Toast.LENGTH_LONG).show());
    }

    private void showToast(String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show());
    }

    /**
     * Ringing starts only when every gate passes. A DND or block refusal replies dnd, a busy line
     * or refused audio focus replies busy, and a background restriction replies dnd. Otherwise it
     * marks the line busy, records the ringing caller, replies ring, and goes to the foreground.
     */
    private void startRinger() {

        if (checkDND()) {
            return;
        }

        boolean isLineBusy = Boolean.TRUE.equals(MyApplication.isLineBusy.getValue());

        if (isLineBusy || !tryToGetAudioFocus()) {
            //line busy, send busy event to the caller
            try {
                JSONObject busyPacket = new JSONObject();
                busyPacket.put("event", "busy");
                busyPacket.put("toSocket", friendsSocketId);
                pingSocket.emit("call_event", busyPacket);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { //start ringing
            if (isEbBackgroundRestricted()) {
                showToast(R.string.background_restriction_msg);
                sendDND();
                return;
            }
            // The ringing caller's id, socket and video flag are captured here; rejectCall and the
            // call log read them later even if other pings arrive.
            MyApplication.isLineBusy.postValue(true);
            originalCaller = intent.getStringExtra("friends_ID");
            originalCallerSocketId = friendsSocketId;
            isOriginalCallVideo = intent.getStringExtra("callType").equals("video_call");
            try {
                JSONObject ringPacket = new JSONObject();
                ringPacket.put("event", "ring");
                ringPacket.put("toSocket", friendsSocketId);
                pingSocket.emit("call_event", ringPacket);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callNotification = notificationHelper.getCallNotification(intent, false);
            this.startForeground(CALL_NOTIFICATION_ID, callNotification);
            if (audioManager != null) {
                int ringerMode = audioManager.getRingerMode();
                // Silent and vibrate modes still get the foreground notification, but no tone
                // plays.
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) { //ring only if phone is in ringer mode audio
                    playRingtone();
                }
            }
        }
    }

    /**
     * The isPlaying guard keeps a repeated pong from restarting the tone from the beginning.
     */
    private void playRingtone() {
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

}
