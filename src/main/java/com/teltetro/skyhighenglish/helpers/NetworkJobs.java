/*
 * Wraps the app's server API: each public method builds a JSON body holding the signed-in user's
 * email, a password from generatePassword and the key from getApiKey, then posts it through
 * sendRequest (main API) or sendRequestToChatApi (chat API). The Google account and shared
 * preferences are read once in the constructor, and nearly every method depends on them. Responses
 * come back as raw JSONObjects or are turned into BuddyData and AllCallLogData lists, with null
 * meaning the request or its parsing failed. The calls block on network I/O, so callers must run
 * them off the main thread; only pushFcmToken and refreshBuddyList start their own threads.
 * Looked-up words are cached in Realm, and the static isInProgress flag lets only one dictionary
 * sync run at a time.
 */
package com.teltetro.skyhighenglish.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.BuildConfig;
import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.models.AllCallLogData;
import com.teltetro.skyhighenglish.models.BuddyData;
import com.teltetro.skyhighenglish.models.WordModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the account it saw at construction, so a sign-in or sign-out that happens
 * later is only seen by a new instance.
 */
public class NetworkJobs {

    /**
     * Tag for most Log calls here; the two request helpers log under their own fixed tag instead.
     */
    final String TAG = "NetworkJobs";
    /**
     * Taken from Realm at field initialization; the constructor fills prefs and account only when
     * this is non-null.
     */
    private final Context ctx = Realm.getApplicationContext();
    private SharedPreferences prefs;
    private GoogleSignInAccount account;
    /**
     * Static, so it is shared by all instances; syncDictionary sets it inside the
     * NetworkJobs.class lock and clears it when the sync ends, and a concurrent call returns 2
     * instead of starting a second sync.
     */
    public static boolean isInProgress = false;

    static {
        // Runs once, when the class is initialized, and must finish before any of the native
        // getters below can be called; if the library can't be loaded, class initialization fails.
        System.loadLibrary("secrets");
    }

    /**
     * Values supplied by the native library: getC1 to getC4, getE1 and getE2 are only combined in
     * generatePassword, and getApiKey goes into almost every request body.
     */
    public native int getC1();
    public native int getC2();
    public native int getC3();
    public native int getC4();
    public native String getE1();
    public native String getE2();
    public native String getApiKey();
    public native String getPeerKey();
    public native String getTurnPwd1();
    public native String getTurnPwd2();

    /**
     * With no context, both fields stay null: methods that check account then skip their work, and
     * those that read prefs directly need them to be set.
     */
    public NetworkJobs() {
        if (ctx != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            account = GoogleSignIn.getLastSignedInAccount(ctx);
        }
    }

    /**
     * Returns the same three credential fields that the request methods below put into their own
     * bodies; a JSONException is only printed, and the object built so far is returned.
     */
    public JSONObject getMyCredentials() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /*Sends the home request to the server, optionally asking for the request count*/
    public JSONObject homeRequest(boolean includeReqCount) {
        JSONObject results = null;
        try {
            JSONObject json = new JSONObject();
            json.put("api_key", getApiKey());
            if (account != null) {
                json.put("email", getUserEmail());
                json.put("password", generatePassword());
                json.put("includeReqCount", includeReqCount);
            }
            results = sendRequest("POST", json, "home_request");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result means the request failed or the reply was not JSON. The last-check time is
        // stored only for a successful request that asked for the count, so failed or partial
        // calls keep the earlier value.
        if (results != null) {
            // update last HomeRequest time if it's a successful and full homeRequest
            if(includeReqCount){ prefs.edit().putLong(ctx.getString(R.string.pref_lastRequestCheckTime), System.currentTimeMillis()).apply(); }
        }

        return results;
    }

    /**
     * A null argument means "fetch the current token first". Firebase then completes
     * asynchronously, and on failure the exception message, or a fixed marker string, is pushed in
     * place of a token, so the server still gets a report. A non-null token is pushed right away.
     */
    public void saveFcmToken(String fcmToken) {
        if (fcmToken == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            pushFcmToken(token);
                        } else {
                            if (task.getException() != null) {
                                pushFcmToken(task.getException().getMessage());
                            } else {
                                pushFcmToken("SOMETHING_ELSE_HAPPENED");
                            }
                        }
                    });
        } else {
            pushFcmToken(fcmToken);
        }
    }

    /**
     * Throttles token uploads. For example, if token A was pushed at time T, a call with A at T+10
     * minutes is skipped, a call with A at T+15 minutes is sent, and a call with token B is sent
     * at once. Signed-out users never push.
     */
    private void pushFcmToken(String newToken) {
        if (account == null) {
            return;
        }

        // 1000 * 60 * 15 = 900,000 ms.
        final long FIFTEEN_MINUTES = 1000 * 60 * 15; // 15 minutes
        // The default of 0 makes the first ever call count as elapsed, so it always pushes.
        long lastPushTime = prefs.getLong(ctx.getString(R.string.pref_lastTokenPushTime), 0);
        // The empty default never equals a real token, so the first real token is always treated
        // as changed.
        String lastToken = prefs.getString(ctx.getString(R.string.pref_lastPushedFCM),"");
        boolean timeElapsed = (System.currentTimeMillis() - lastPushTime) >= FIFTEEN_MINUTES;
        boolean tokensEqual = lastToken.equals(newToken);

        // push if the token changed or 15 minutes passed since the last push
        if (!tokensEqual || timeElapsed) {
            // The request runs on its own thread because saveFcmToken may call this from a
            // Firebase completion listener.
            new Thread(() -> {
                try {
                    JSONObject json = new JSONObject();
                    json.put("email", getUserEmail());
                    json.put("password", generatePassword());
                    json.put("api_key", getApiKey());
                    json.put("fcmId", newToken);
                    // Sends whatever purchase token was saved earlier, or an empty string when
                    // there is none.
                    json.put("pToken", prefs.getString(ctx.getString(R.string.pref_pToken),""));
                    json.put("deviceId", getAndroidId());
                    json.put("appVersion", BuildConfig.VERSION_CODE);
                    json.put("deviceName", getDeviceName());
                    json.put("apiLevel", Build.VERSION.SDK_INT);
                    JSONObject res = sendRequest("POST", json, "chat/set_fcm_id");
                    // The token the server echoes back is stored, not newToken. Both values are
                    // saved only on a reply that holds fcmId, so a failed push leaves the old
                    // state and the next call tries again.
                    if (res != null && res.has("fcmId")) {
                        String serverToken = res.optString("fcmId");
                        prefs.edit()
                                .putString(ctx.getString(R.string.pref_lastPushedFCM), serverToken)
                                .apply();
                        prefs.edit()
                                .putLong(ctx.getString(R.string.pref_lastTokenPushTime), System.currentTimeMillis())
                                .apply();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "pushFcmToken: " + e.getMessage() );
                }
            }).start();
        }
    }

    /**
     * Example: manufacturer "motorola" with model "motorola edge" returns "Motorola edge", because
     * the model already starts with the maker; manufacturer "samsung" with model "SM-G991B"
     * returns "Samsung SM-G991B". The prefix test is case-sensitive. Any exception's message is
     * returned as the name.
     */
    public String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        }catch (Exception e){
            return e.getMessage();
        }
    }

    /**
     * Only the first character changes and the rest is kept as is, so "iPhone" becomes "IPhone";
     * null or empty input gives "".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * The response is thrown away and errors are only logged, so callers can't tell whether the
     * receipt reached the server. timeRead is sent as a string of milliseconds.
     */
    public void sendReadReceipt(String friendId, String messageId) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("friends_ID", friendId);
            json.put("messageID", messageId);
            json.put("timeRead", "" + System.currentTimeMillis());
            sendRequestToChatApi("POST", json, "/chat_api/mark_as_read");
        } catch (Exception e) {
            Log.e(TAG, "sendReadReceipt: " + e.getMessage());
        }
    }

    /**
     * Maps the local message keys onto the API's names (toUser becomes friends_ID). optString
     * turns missing keys into empty strings, so absent fields are sent as "". timeSent is the
     * moment of the upload, not when the message was written.
     */
    public JSONObject sendMessageToApi(JSONObject msg) {
        JSONObject result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("friends_ID", msg.optString("toUser"));
            json.put("content", StringFormatter.convertStringToUTF8(msg.optString("content")));
            json.put("type", msg.optString("type"));
            json.put("replyTo", msg.optString("replyTo"));
            json.put("messageID", msg.optString("messageID"));
            json.put("readMsgId", msg.optString("readMsgId"));
            json.put("timeSent", System.currentTimeMillis());
            result = sendRequestToChatApi("POST", json, "/chat_api/send_message");
        } catch (Exception e) {
            Log.e(TAG, "sendMessageToApi: " +e.getMessage());
        }
        return result;
    }

    /**
     * Returns the chat API's reply, or null when the call failed.
     */
    public JSONObject deleteMessageForEveryone(String friendId, String messageId) {
        JSONObject result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("friends_ID", friendId);
            json.put("messageID", messageId);
            result = sendRequestToChatApi("POST", json, "/chat_api/delete_message");
        } catch (Exception e) {
            Log.e(TAG, "deleteMessageForEveryone: " +e.getMessage());
        }
        return result;
    }

    /**
     * Always asks for the block list too; the reply is returned unparsed.
     */
    public JSONObject getFriends() {
        JSONObject result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("includeBlockList", true);
            result = sendRequest("POST", json, "user/get_friends");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<BuddyData> getBuddyRequests(boolean fromMe) {
        ArrayList<BuddyData> requests = new ArrayList<>();
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("from_me", fromMe);
            JSONObject results = sendRequest("POST", json, "buddy/get_all_requests");
            // This early return gives null, unlike the empty list used for a reply without
            // results, so callers can tell a failed request from an empty one.
            if (results == null) return null;
            if (results.has("results")) {
                JSONArray array = results.optJSONArray("results");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Same key for every element; it depends only on the direction asked for.
                        String otherUserKey = fromMe ? "toUser" : "fromUser";
                        JSONObject object = array.optJSONObject(i).optJSONObject(otherUserKey);
                        if (object != null) {
                            BuddyData data = new BuddyData()
                                    .setName(object.optString("name"))
                                    .setDpUrl(object.optString("photo"))
                                    .setEbUserId(object.optString("_id"));
                            requests.add(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requests;
    }

    /**
     * Same null-versus-empty contract as getBuddyRequests. Each blocklist element is read directly
     * as a user object.
     */
    public ArrayList<BuddyData> getBlocklist() {
        ArrayList<BuddyData> results = new ArrayList<>();
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            JSONObject jsonObject = sendRequest("POST", json, "user/get_blocklist");
            if (jsonObject == null) return null;
            if (jsonObject.has("blocklist")) {
                JSONArray array = jsonObject.optJSONArray("blocklist");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        BuddyData data = new BuddyData()
                                .setName(object.optString("name"))
                                .setDpUrl(object.optString("photo"))
                                .setEbUserId(object.optString("_id"));
                        results.add(data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Returns null when the server did not answer; otherwise a Pair of the server's "error" string
     * ("" when absent) and the parsed calls. The call's direction is decided by comparing
     * fromUser's _id with userId.
     */
    public Pair<String, ArrayList<AllCallLogData>> getAllCalls(String userId, boolean otOnly) {
        ArrayList<AllCallLogData> results = new ArrayList<>();
        String error = "";
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("userId", userId);
            json.put("otOnly", otOnly);
            JSONObject jsonObject = sendRequest("POST", json, "user/get_call_history");
            if (jsonObject == null) return null;
            if (jsonObject.has("callHistory")) {
                JSONArray array = jsonObject.optJSONArray("callHistory");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        JSONObject fromUser = object.optJSONObject("fromUser");
                        JSONObject toUser = object.optJSONObject("toUser");
                        // Entries missing either party are dropped, because direction and buddy
                        // can't be told apart without both.
                        if (fromUser != null && toUser != null) {
                            // determine who is who
                            JSONObject buddy;
                            AllCallLogData data = new AllCallLogData();

                            if (fromUser.optString("_id").equals(userId)) {
                                buddy = toUser;
                                data.setOutgoing(true);
                            } else {
                                buddy = fromUser;
                                data.setOutgoing(false);
                            }

                            // set time
                            String createdAt = object.optString("createdAt");
                            // The pattern reads a literal 'Z', so the zone is set to UTC on the
                            // next line; otherwise the time would be taken as the device's local
                            // time. The formatter uses the device's first locale.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", ctx.getResources().getConfiguration().getLocales().get(0));
                            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date;
                            try {
                                date = inputFormat.parse(createdAt);
                                if (date != null) {
                                    long endTime = date.getTime();
                                    long duration = object.optLong("duration");
                                    // createdAt is taken as the moment the call ended, so the
                                    // start time is found by subtracting duration as milliseconds:
                                    // a createdAt of 1,000,000 ms with a duration of 60,000 gives
                                    // 940,000. If parsing fails, the time stays unset but the
                                    // entry is still added.
                                    data.setTime(endTime - duration);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            data.setName(buddy.optString("name"))
                                    .setPhoto(buddy.optString("photo"))
                                    .setCallType(object.optString("callType"))
                                    .setDuration(object.optLong("duration"))
                                    .setBuddy_id(buddy.optString("_id"));
                            results.add(data);
                        }
                    }
                }
            }

            // Read even when call history came back, so a partial result can carry an error
            // message.
            error = jsonObject.optString("error");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(error, results);
    }

    /**
     * Turns a JSON array of users into BuddyData, skipping entries that equal one already added
     * (by BuddyData's equals) and, unless skipDbInit is set, users whose _id is already among the
     * local database's user IDs. A limit of -1 never equals the list size, so there is no cap;
     * with 25, the loop stops once 25 entries have been added.
     */
    private ArrayList<BuddyData> fillBuddyArray(JSONArray array, int limit, boolean skipDbInit) {
        ArrayList<BuddyData> results = new ArrayList<>();
        Set<String> dbSet = null;

        // Perform the database query only if the skipDbInit flag is false
        if (!skipDbInit) {
            // Runs a database query, which is why searches pass skipDbInit to avoid it.
            dbSet = new DatabaseJobs().getAllUserIDs();
        }

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Counts only entries actually added: with limit 25 and eight locally known users
                // among the first 33, all 33 are scanned to collect 25.
                if (limit == results.size()) break;
                JSONObject object = array.optJSONObject(i);
                BuddyData data = new BuddyData()
                        .setName(object.optString("name"))
                        .setDpUrl(object.optString("photo"))
                        .setEbUserId(object.optString("_id"));

                if (!results.contains(data)) {
                    // Add the buddy if skipDbInit is true or if the buddy is not in the database
                    if (skipDbInit || dbSet == null || !dbSet.contains(object.optString("_id"))) {
                        results.add(data);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Returns null for private accounts and a possibly empty list otherwise, so callers can tell
     * "no suggestions allowed" from "none found". Suggestions already stored locally are dropped.
     */
    public ArrayList<BuddyData> getHomeBuddySuggestions() {
        boolean isPrivateAcc = prefs.getBoolean(ctx.getString(R.string.pref_privateAccount), false);
        // private accounts get no suggestions
        if (isPrivateAcc) return null;
        ArrayList<BuddyData> buddyArray = new ArrayList<>();
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json = sendRequest("POST", json, "user/buddy_suggestions");
            if (json != null && json.has("suggestions")) {
                JSONArray array = json.optJSONArray("suggestions");
                // limit number of addable buddies to 25
                buddyArray = fillBuddyArray(array, 25, false);
            }
        } catch (Exception e) {
            // errors are ignored
        }
        // The shuffle comes after the limit, so the 25 kept are always the first eligible ones in
        // server order; only their display order changes.
        if (!buddyArray.isEmpty()) {
            // shuffle list so buddies are changing every time
            Collections.shuffle(buddyArray);
        }
        return buddyArray;
    }

    /**
     * Returns null when the server did not answer. Otherwise the Pair holds every recommendation
     * not already in the local database, with no cap, plus the server's error string.
     */
    public Pair<ArrayList<BuddyData>, String> getBuddyRecommendations() {
        ArrayList<BuddyData> suggestions = new ArrayList<>();
        String error = "";
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            JSONObject jsonObject = sendRequest("POST", json, "user/buddy_recommendation");
            // This null return differs from the empty list that comes back when the reply holds no
            // recommendations.
            if (jsonObject == null) return null;
            if (jsonObject.has("recommendation")) {
                JSONArray array = jsonObject.optJSONArray("recommendation");
                // no limit, users already stored locally are skipped
                suggestions = fillBuddyArray(array, -1, false);
            }
            error = jsonObject.optString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(suggestions, error);
    }

    /**
     * Lists another user's buddies as returned, with no duplicate or local-database filtering;
     * null means no reply, and an empty list with an error string means the server refused.
     */
    public Pair<ArrayList<BuddyData>, String> listUserBuddies(String userID) {
        ArrayList<BuddyData> results = new ArrayList<>();
        String error = "";
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("user_id", userID);
            JSONObject jsonObject = sendRequest("POST", json, "user/list_user_buddies");
            if (jsonObject == null) return null;
            if (jsonObject.has("buddies")) {
                JSONArray array = jsonObject.optJSONArray("buddies");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    BuddyData data = new BuddyData()
                            .setName(object.optString("name"))
                            .setDpUrl(object.optString("photo"))
                            .setEbUserId(object.optString("_id"));
                    results.add(data);
                }
            }
            error = jsonObject.optString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(results, error);
    }

    /**
     * Passes skipDbInit, so users already stored locally still show up in search results and no
     * database query runs; duplicates are still removed.
     */
    public Pair<ArrayList<BuddyData>, String> buddySearch(String query) {
        ArrayList<BuddyData> suggestions = new ArrayList<>();
        String error = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("query", StringFormatter.convertStringToUTF8(query));
            JSONObject json = sendRequest("POST", jsonObject, "user/search_users");
            if (json == null) return null;
            if (json.has("results")) {
                JSONArray array = json.optJSONArray("results");
                suggestions = fillBuddyArray(array, -1, true);
            }
            error = json.optString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(suggestions, error);
    }

    /**
     * Posts json to the main API URL plus endpoint, which may include a query string. Any failure
     * (connection, an 8 s connect or read timeout, a missing error stream or a reply that isn't
     * JSON) is logged and gives null, which every caller treats as "request failed".
     */
    private JSONObject sendRequest(String method, JSONObject json, String endpoint) {
        StringBuilder response = new StringBuilder();
        JSONObject result = null;
        try {
            URL url = new URL(MyApplication.MAIN_API_URL + endpoint);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // set the request parameters
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // write the request body
            os.writeBytes(json.toString());

            // get the server response
            int status = conn.getResponseCode();
            InputStream in;
            // 2xx and 3xx replies are read from the input stream, and others from the error
            // stream, so the server's JSON error body is still parsed and returned instead of
            // being lost.
            if (status >= 200 && status < 400) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String output = "";
            // Lines are joined without separators, which is fine for a JSON body.
            while (output != null) {
                output = br.readLine();
                response.append(output);
            }
            br.close();
            result = new JSONObject(response.toString());
            // flush and close the output stream
            os.flush();
            // Close the OutputStream
            os.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SEND_REQUEST_ERROR", e.toString());
        }
        return result;
    }

    /**
     * Does the same as sendRequest but against the chat API base URL; its endpoints start with
     * "/", unlike the main API ones.
     */
    private JSONObject sendRequestToChatApi(String method, JSONObject json, String endpoint) {
        JSONObject result = null;
        try {
            StringBuilder response = new StringBuilder();
            URL url = new URL(MyApplication.CHAT_API_URL + endpoint);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // set the request parameters
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // write the request body
            os.writeBytes(json.toString());

            // get the server response
            int status = conn.getResponseCode();
            InputStream in;
            if (status >= 200 && status < 400) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String output = "";
            while (output != null) {
                output = br.readLine();
                response.append(output);
            }
            br.close();
            result = new JSONObject(response.toString());
            // flush and close the output stream
            os.flush();
            // Close the OutputStream
            os.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SEND_REQUEST_ERROR", e.toString());
        }
        return result;
    }

    /**
     * Returns "" when there is no account, ID or email. With L = email length + C1 and T = the
     * last C3 characters of the account ID, reversed, the result is the decimal text of L*C2, then
     * E1, T, E2 and finally L*C4. Because * binds tighter than +, the last term is appended as a
     * product, not as two numbers.
     */
    public String generatePassword() {
        if (account == null) return "";
        String id = account.getId();
        String email = getUserEmail();
        if (id == null || email == null) return "";

        int processedEmailLength = email.length() + getC1();
        // Throws StringIndexOutOfBoundsException if the ID is shorter than getC3(); each caller's
        // catch then makes the whole request return null.
        String userIdTail = id.substring(id.length() - getC3());
        String reversedUserIdTail = new StringBuilder(userIdTail).reverse().toString();
        return (processedEmailLength * getC2()) + getE1() + reversedUserIdTail + getE2() + processedEmailLength*getC4();
    }

    /**
     * Bundles every local dictionary entry with the stored local version (0 if none was ever
     * saved) for syncDictionary to upload.
     */
    private JSONObject getLocalDictionary() {
        if (prefs == null) return null;
        JSONObject json = new JSONObject();
        JSONArray words = new DatabaseJobs().getAllFromDictionary();
        int version = prefs.getInt(ctx.getString(R.string.pref_localDictionaryVersion), 0);
        try {
            json.put("version", version);
            json.put("words", words);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Return codes: 2 means a sync is already running, 0 means missing prerequisites or failure,
     * and 1 means success. The check and the claim of isInProgress share one synchronized block so
     * that two threads can't both start.
     */
    public int syncDictionary() {

        synchronized (NetworkJobs.class) {
            if(isInProgress){ return 2; }
            // Returns before claiming the flag, so a missing account or preferences never leaves
            // isInProgress stuck at true.
            if (account == null || getUserEmail() == null || prefs == null) {
                Log.e(TAG, "account email or prefs is null");
                return 0;
            }
            isInProgress = true;
        }

        boolean isSuccessful = true;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            // get local Dict words array and it's version
            JSONObject dictionary = getLocalDictionary();
            json.put("dictionary", dictionary);
            json.put("api_key", getApiKey());
            JSONObject results = sendRequest("POST", json, "user/sync_dictionary");
            // A null reply throws here; the catch marks the sync as failed and the flag is still
            // cleared below.
            if (results.has("status")) {
                JSONObject remoteDict = null;
                if (results.has("remoteDictionary")) {
                    remoteDict = results.getJSONObject("remoteDictionary");
                }
                int status = results.getInt("status");
                // status 1: store the remote version as the last synced one, otherwise update local dictionary with the remote one
                if (status == 1) {
                    int currentVersion = 0;
                    if (remoteDict != null) {
                        currentVersion = remoteDict.getInt("version");
                    }
                    prefs.edit().putInt(ctx.getString(R.string.pref_lastSyncedDictionaryVersion), currentVersion).apply();
                } else {
                    DatabaseJobs dbOps = new DatabaseJobs();
                    if (remoteDict != null) {
                        if (!dbOps.updateLocalDictionary(remoteDict, false)) {
                            isSuccessful = false;
                            Log.e(TAG, "updateLocalDictionary returned false");
                        }
                    } else {
                        isSuccessful = false;
                        Log.e(TAG, "remoteDictionary is null");
                    }
                }
            } else {
                isSuccessful = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            isSuccessful = false;
        }
        // Cleared outside the lock; this is reached on every path after the flag was claimed,
        // because the catch swallows all exceptions.
        isInProgress = false;
        return isSuccessful ? 1 : 0;
    }

    /**
     * Falls back to the four-letter string "null", so the server always gets a string deviceId,
     * never a JSON null.
     */
    private String getAndroidId() {
        try {
            String deviceId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (deviceId != null) {
                return deviceId;
            }
        } catch (Exception e) {
            // do nothing
        }
        return "null";
    }

    /**
     * Sends only the device ID and API key, no user credentials, so it also works when nobody is
     * signed in.
     */
    public JSONObject setOtBanTime() {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", getAndroidId());
            jsonObject.put("api_key", getApiKey());
            result = sendRequest("POST", jsonObject, "chat/set_ot_ban_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject setOtBuddySort(int otBuddySort) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("otBuddySort", otBuddySort);
            result = sendRequest("POST", jsonObject, "user/set_ot_buddy_sort");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject verifyPurchase(String pToken, String sku) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("pToken", pToken);
            jsonObject.put("sku", sku);
            result = sendRequest("POST", jsonObject, "user/verify_purchase");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Dereferences account directly; with no account the NullPointerException is caught and null
     * is returned. A blank display name is replaced by "Unknown user", and a missing photo is sent
     * as "".
     */
    public JSONObject signInUser() {
        JSONObject result = null;
        try {
            String photoURL = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
            String name = account.getDisplayName();
            if (name == null || name.trim().isEmpty()) {
                name = "Unknown user";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("name", StringFormatter.convertStringToUTF8(name));
            jsonObject.put("password", generatePassword());
            jsonObject.put("photo", photoURL);
            jsonObject.put("deviceId", getAndroidId());
            jsonObject.put("api_key", getApiKey());
            result = sendRequest("POST", jsonObject, "user/signin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject deleteAccount() {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            result = sendRequest("POST", jsonObject, "user/delete_account");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject signOut() {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            result = sendRequest("POST", jsonObject, "user/signout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject getUser() {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            result = sendRequest("POST", jsonObject, "user/get_user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the server's reply unparsed, or null on failure.
     */
    public JSONObject sendBuddyRequest(String toUser) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("to_user", toUser);
            result = sendRequest("POST", jsonObject, "buddy/send_request");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject cancelBuddyRequest(String toUser) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("to_user", toUser);
            result = sendRequest("POST", jsonObject, "buddy/cancel_request");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * refreshBuddyList runs even when the server failed, and on a separate thread, so the local
     * list may not be updated yet when this returns.
     */
    public JSONObject acceptBuddyRequest(String user_id) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("user_id", user_id);
            result = sendRequest("POST", jsonObject, "buddy/accept_request");
            refreshBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Identifies the request by its sender, unlike cancelBuddyRequest, which uses the receiver.
     */
    public JSONObject rejectBuddyRequest(String fromUser) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("from_user", fromUser);
            result = sendRequest("POST", jsonObject, "buddy/reject_request");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * user_id is left out when userID is the literal string "null", so the request then names no
     * user. A null userID throws, and the catch returns null.
     */
    public JSONObject getPublicProfile(String userID, boolean bypassMode) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("bBypass", bypassMode);
            if (!userID.equals("null")) {
                jsonObject.put("user_id", userID);
            }
            result = sendRequest("POST", jsonObject, "user/get_public_profile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The local chat is cleared before the request and whatever its result, so a failed block
     * still removes the stored conversation.
     */
    public JSONObject blockUser(String userId) {
        JSONObject result = null;
        new DatabaseJobs().clearChat(userId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("userToBlock", userId);
            result = sendRequest("POST", jsonObject, "user/block_user");
            refreshBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Also starts a buddy-list refresh, in the same way as the methods that change buddies.
     */
    public JSONObject getNameHistory(String userId) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("userId", userId);
            result = sendRequest("POST", jsonObject, "user/get_name_history");
            refreshBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the server's reply for the given user unparsed, and starts a buddy-list refresh too.
     */
    public JSONObject getDevNotes(String userId) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("userId", userId);
            result = sendRequest("POST", jsonObject, "user/get_dev_notes");
            refreshBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The notes pass through StringFormatter before sending, like other free-text fields here.
     */
    public JSONObject setDevNotes(String userId, String notes) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("userId", userId);
            jsonObject.put("devNotes", StringFormatter.convertStringToUTF8(notes));
            result = sendRequest("POST", jsonObject, "user/set_dev_notes");
            refreshBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns at once; each call starts a separate thread that reloads the buddy list from the
     * server, and nothing merges repeated calls.
     */
    public void refreshBuddyList() {
        new Thread(() -> {
            DatabaseJobs dba = new DatabaseJobs();
            dba.populateBuddyList();
        }).start();
    }

    /**
     * Starts a refresh after the request, like blockUser, so local state follows the server.
     */
    public JSONObject unblockUser(String userId) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("userToUnblock", userId);
            result = sendRequest("POST", jsonObject, "user/unblock_user");
            refreshBuddyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the local chat before the request and regardless of its outcome; unlike the other
     * methods, exceptions are dropped without logging.
     */
    public JSONObject removeFriend(String friendId) {
        JSONObject result = null;
        new DatabaseJobs().clearChat(friendId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", getUserEmail());
            jsonObject.put("password", generatePassword());
            jsonObject.put("api_key", getApiKey());
            jsonObject.put("friends_id", friendId);
            result = sendRequest("POST", jsonObject, "user/remove_friend");
            refreshBuddyList();
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Returns null when there was no reply, no profile, or an exception; a missing dateOfBirth
     * becomes 0 through optLong, and a missing interests array gives an empty hobbies list.
     */
    public BuddyData getMyProfile() {
        BuddyData myInfo = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            JSONObject jsonObject = sendRequest("POST", json, "user/get_my_profile");
            if (jsonObject == null) return null;
            if (jsonObject.has("profile")) {
                JSONObject object = jsonObject.optJSONObject("profile");
                if (object != null) {

                    myInfo = new BuddyData()
                            .setName(object.optString("name"))
                            .setEbUserId(object.optString("_id"))
                            .setDpUrl(object.optString("photo"))
                            .setDob(object.optLong("dateOfBirth"))
                            .setLanguage(object.optString("nativeLanguage"))
                            .setAbout(object.optString("aboutText"))
                            .setGender(object.optString("gender"))
                            .setCountry(object.optString("country"));
                    JSONArray interests = object.optJSONArray("interests");
                    ArrayList<String> hobbies = new ArrayList<>();
                    if (interests != null && interests.length() > 0) {
                        for (int i = 0; i < interests.length(); i++) {
                            hobbies.add(interests.optString(i));
                        }
                    }
                    myInfo.setHobbies(hobbies);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return myInfo;
    }

    /**
     * Sends the full profile in one request, so fields left null or empty in buddy are sent as
     * they are, not skipped; the hobbies become a JSON array of strings.
     */
    public JSONObject updateProfile(BuddyData buddy) {
        JSONObject result = null;
        try {
            JSONArray interests = new JSONArray();
            ArrayList<String> hobbies = buddy.getHobbies();
            if (hobbies != null && hobbies.size() > 0) {
                for (String hobby : hobbies) {
                    interests.put(hobby);
                }
            }
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("name", StringFormatter.convertStringToUTF8(buddy.getName()));
            json.put("dob", buddy.getDob());
            json.put("country", StringFormatter.convertStringToUTF8(buddy.getCountry()));
            json.put("interests", interests);
            json.put("aboutText", StringFormatter.convertStringToUTF8(buddy.getAbout()));
            json.put("gender", buddy.getGender());
            json.put("nativeLanguage", StringFormatter.convertStringToUTF8(buddy.getLanguage()));
            json.put("password", generatePassword());
            json.put("photo", buddy.getDpUrl());
            json.put("api_key", getApiKey());
            result = sendRequest("PATCH", json, "user/update");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Order: sign-in check, normalization, local Realm cache, then the server. When signed out, it
     * returns an object holding only a sign-in-error marker instead of null, so callers can show
     * why. A cached word is returned without any network call.
     */
    public JSONObject fetchWord(String word) {
        JSONObject wordJson = null;
        try {
            if (getUserEmail() == null) {
                wordJson = new JSONObject();
                wordJson.put("sign-in-error", "not-signed-in");
                return wordJson;
            }
            // Example: "  Apple " becomes "apple", which is both the cache key and the value sent.
            word = word.trim().toLowerCase();
            // Empty or over-100-character input gives null, with no lookup and no request.
            if (word.equals("") || word.length() > 100) {
                return null;
            }

            Realm realm = Realm.getDefaultInstance();
            WordModel storedWord = realm.where(WordModel.class).equalTo("word", word).findFirst();
            if (storedWord != null) {
                String data = storedWord.getData();
                // Data is copied out before the Realm is closed, because managed objects can't be
                // read after close.
                realm.close();
                return new JSONObject(data);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", getUserEmail());
                jsonObject.put("api_key", getApiKey());
                // Only the email and API key are sent, no password; the word goes in the query
                // string, URL-encoded.
                wordJson = sendRequest("POST", jsonObject, "word/find?word=" + URLEncoder.encode(word, "UTF-8"));
                // A null reply makes saveWord throw and catch internally, so nothing is cached and
                // null is returned.
                saveWord(wordJson, realm);
                realm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordJson;
    }

    /**
     * Every parameter goes in the query string; only searchQuery is URL-encoded, and a null
     * searchQuery throws, which gives a null result.
     */
    public JSONObject fetchPosts(int page, int limit, String searchQuery, String sortOrder) {
        JSONObject postsJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api_key", getApiKey());
            postsJson = sendRequest("POST", jsonObject, "post/get" + "?page=" + page + "&limit=" + limit + "&searchQuery=" + URLEncoder.encode(searchQuery, "UTF-8") + "&sortOrder=" + sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postsJson;
    }

    /**
     * Supplies the time stored with each cached word.
     */
    private long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Caches a reply only when it has word, keyWords and a non-empty results array. The whole
     * reply is stored as text, and fetchWord later returns it unchanged. The caller owns the Realm
     * and closes it.
     */
    private void saveWord(JSONObject wordJson, Realm realm) {
        try {
            if (wordJson.has("word") && wordJson.has("keyWords") && wordJson.has("results")) {
                JSONArray array = wordJson.getJSONArray("results");
                if (array.length() == 0) {
                    // prevent saving not found words
                    return;
                }
                WordModel wordModel = new WordModel();
                wordModel.setWord(wordJson.getString("word"));
                wordModel.setData(wordJson.toString());
                wordModel.setDateAdded(getTimeStamp());
                // copy word to Realm DB
                realm.executeTransaction(realm1 -> realm1.copyToRealm(wordModel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches each sample word through saveWord, so the same filters apply. It returns null for an
     * empty list or a failure; on success it returns a fixed two-field object instead of the
     * words, which callers read back through the cache.
     */
    public JSONObject getSampleWords() {
        JSONObject sampleJson = null;
        try {
            JSONObject json = new JSONObject();
            json.put("api_key", getApiKey());
            JSONObject wordsJson = sendRequest("POST", json, "word/samples");
            if (wordsJson.has("words")) {
                JSONArray array = wordsJson.getJSONArray("words");
                if (array.length() == 0) {
                    return null;
                }
                Realm realm = Realm.getDefaultInstance();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject wordJson = array.getJSONObject(i);
                    saveWord(wordJson, realm);
                }
                realm.close();
                sampleJson = new JSONObject();
                sampleJson.put("wa1", "<== Smelly Cat, Smelly Cat, What are they feeding you? ==>");
                sampleJson.put("wa2", "<== Smelly Cat, Smelly Cat, It's not your fault ==>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleJson;
    }

    /**
     * Returns the server's reply unparsed, or null on failure.
     */
    public JSONObject getPrefs() {
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            response = sendRequest("POST", json, "user/get_prefs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * key becomes the field name in the request body, so one method can set any preference; the
     * value is always sent as a string.
     */
    public JSONObject setPref(String key, String newPref) {
        JSONObject setPrefResponse = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put(key, newPref);
            setPrefResponse = sendRequest("POST", json, "user/set_prefs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setPrefResponse;
    }

    /**
     * Saves an already hosted image URL as the profile picture; uploadDP handles sending a new
     * file.
     */
    public JSONObject setDP(String dpUrl) {
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("dp_url", dpUrl);
            response = sendRequest("POST", json, "user/set_dp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Looks up the MIME type from the path's file extension; returns null when there is no
     * extension or it isn't known.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Sends the file and credentials as a multipart form through OkHttp, blocking until the reply
     * arrives. It returns the reply's new_dp value ("" when absent), or null when signed out or on
     * any failure.
     */
    public String uploadDP(File file) {
        String new_dp_url = null;
        String mime_type = getMimeType(file.getAbsolutePath());
        String email = getUserEmail();
        if (email == null) return new_dp_url;
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("api_key", getApiKey())
                    .addFormDataPart("email", email)
                    .addFormDataPart("password", generatePassword())
                    .addFormDataPart("dp", file.getName(), RequestBody.create(MediaType.parse(mime_type), file))
                    .build();
            Request request = new Request.Builder()
                    .url(MyApplication.MAIN_API_URL + "files/upload_dp")
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            JSONObject responseBody = new JSONObject(response.body().string());
            new_dp_url = responseBody.optString("new_dp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new_dp_url;
    }

    public JSONObject reportUser(String userId, String comment) {
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("userId", userId);
            json.put("comment", StringFormatter.convertStringToUTF8(comment));
            response = sendRequest("POST", json, "user/report_user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public JSONObject getPromoStatus(){
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            response = sendRequest("POST", json, "promo/status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public JSONObject applyPromoCode(String code){
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("code", code);
            response = sendRequest("POST", json, "promo/apply");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public JSONObject sendUserFeedback(String userId, int like, JSONArray compliments, JSONArray advices) {
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            json.put("email", getUserEmail());
            json.put("password", generatePassword());
            json.put("api_key", getApiKey());
            json.put("userId", userId);
            json.put("like", like);
            json.put("advices", advices);
            json.put("compliments", compliments);
            response = sendRequest("POST", json, "user/save_user_feedback");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Shows a toast every time the email is missing. A single signed-out request can call this
     * several times, directly and through generatePassword, so several toasts may stack up.
     */
    private String getUserEmail() {
        String email = account != null ? account.getEmail() : null;

        if (email == null) {
            showToast(R.string.email_error);
        }

        return email;
    }

    /**
     * Posts to the main looper so that it can be called from the background threads these requests
     * run on; it uses Realm's application context, not ctx.
     */
    private void showToast(int resourceId) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(Realm.getApplicationContext(), resourceId, Toast.LENGTH_LONG).show());
    }
}
