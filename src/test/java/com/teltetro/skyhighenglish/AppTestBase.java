/*
 * Shared groundwork for the Robolectric job tests. When the class loads, it starts the Node stub
 * server once per JVM and routes every java.net URL through OkHttp. A @Before step then resets the
 * server and the billing purchases before each test. Subclasses build state in two ways: signInApp
 * uses the app's own NetworkJobs on the simulated device, and otherUser/otherCred make raw REST
 * calls as another user's app would. They drive the paused main looper with waitFor and read
 * queued pushes back through outbox and toRemoteMessage.
 */
package com.teltetro.skyhighenglish;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * What every job test shares: the stub server (stubs/server) started once on this machine, Android's
 * HttpURLConnection behaviour (OkHttp's URL handler, as on a device), a clean server and app state
 * before each test, and the host's parts a run plays (the Google account, push delivery).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /**
     * Base URL of the stub server, from the skyhigh.server system property. http() and subclass
     * sockets append paths starting with "/" to it, so it holds scheme, host and port with no
     * trailing slash.
     */
    protected static final String SERVER = System.getProperty("skyhigh.server");

    static {
        // Runs once per class load, before any test, so the server is already listening when
        // resetState posts its first reset.
        startStubServer();
        try {
            // Makes OkHttp handle every URL opened in this JVM, so both http() and the app's
            // HttpURLConnection code behave as on a device. The JVM allows this factory to be set
            // only once and throws an Error after that, which the catch swallows when it was
            // already set.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // set once a JVM
        }
    }

    protected Context context;

    /**
     * Launches the stub server as a child node process on the port from skyhigh.port and blocks
     * until it prints its ready line. The JVM-wide system property guards against a second launch
     * even if this class is loaded again in another Robolectric sandbox, which the synchronized
     * lock on one Class object would not cover.
     */
    private static synchronized void startStubServer() {
        if (System.getProperty("skyhigh.stub.started") != null) return;
        try {
            ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js", System.getProperty("skyhigh.port"))
                    .redirectErrorStream(true);
            Process p = pb.start();
            // Destroys the node process when the JVM exits, so the server never outlives the test
            // run.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // Echoes startup output until the ready line appears. stderr is merged into stdout
            // above, so startup errors print here too.
            while ((line = out.readLine()) != null && !line.contains("stub server listening")) {
                System.out.println("[stub] " + line);
            }
            // line is null only when the process closed its output before announcing it was
            // listening, for example because the script failed at startup.
            if (line == null) throw new IllegalStateException("stub server did not start");
            // Keeps reading the rest of the output. Without a reader, the OS pipe buffer would
            // fill and the server would block on its next log write. The thread is a daemon so it
            // never keeps the JVM alive.
            Thread drain = new Thread(() -> {
                try { while (out.readLine() != null) { /* keep the pipe open */ } } catch (Exception ignored) { }
            });
            drain.setDaemon(true);
            drain.start();
            // Set only after the ready line, so a failed start is not recorded as done and is
            // tried again on the next class load.
            System.setProperty("skyhigh.stub.started", "true");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetState() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stub's test endpoint wipes all server state, so users, requests and pushes from
        // earlier tests cannot leak in.
        http("POST", "/_stub/reset", "{}");
        BillingClient.clearPurchasesForTest();
    }

    /** Adds a Google account to the device, as a user's phone has one. */
    protected void addGoogleAccount(String email) {
        // Registered under account type com.google with no password and no extras.
        AccountManager.get(context).addAccountExplicitly(new Account(email, "com.google"), null, null);
    }

    /** The device's Google account signed in, as the sign-in screen leaves it. */
    protected void signInGoogle(String email) {
        addGoogleAccount(email);
        // Takes the sign-in activity through create and destroy only; its creation is what leaves
        // the added account signed in. Nothing is resumed or shown.
        org.robolectric.Robolectric.buildActivity(SignInHubActivity.class).create().destroy();
    }

    /**
     * A user signed in on this device the way LoginActivity leaves one: Google account, user/signin through
     * the app's NetworkJobs, pref_userId, and (as after the welcome screens) a saved profile and
     * pref_launchCount past the first launch. Returns the user's id on the server.
     */
    protected String signInApp(String email, String name) throws Exception {
        // The order matters: the Google sign-in exists before signInUser runs, and the profile
        // update acts on the user that signInUser just created.
        signInGoogle(email);
        JSONObject r = new com.teltetro.skyhighenglish.helpers.NetworkJobs().signInUser();
        // The server answers either with the user nested under "user" or with the user object
        // itself; both shapes yield the id from _id.
        String id = r.has("user") ? r.getJSONObject("user").getString("_id") : r.getString("_id");
        com.teltetro.skyhighenglish.models.BuddyData me = new com.teltetro.skyhighenglish.models.BuddyData();
        me.setName(name).setDob(946684800000L).setCountry("India").setGender("female").setLanguage("Hindi")
                .setAbout("I like English.").setDpUrl(MyApplication.NO_DP_URL)
                .setHobbies(new java.util.ArrayList<>(java.util.Arrays.asList("Reading")));
        new com.teltetro.skyhighenglish.helpers.NetworkJobs().updateProfile(me);
        // Writes the preferences a finished login leaves behind; a launch count of 1 marks the
        // welcome screens as passed. apply() writes to disk later, but later reads of the same
        // SharedPreferences see the values at once.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_userId), id)
                .putInt(context.getString(R.string.pref_launchCount), 1).apply();
        return id;
    }

    /**
     * Another user, on another device: created and given a profile through the stub server's REST API
     * directly (what that user's own app would send). Returns the user's id.
     */
    protected static String otherUser(String email, String name, String gender) throws Exception {
        // The password is "pw-" plus the email, so otherCred can rebuild the same credentials
        // later without keeping any state. The API key comes from the environment.
        String key = System.getenv("SECRETS_API_KEY");
        String cred = "\"email\":\"" + email + "\",\"password\":\"pw-" + email + "\",\"api_key\":\"" + key + "\"";
        JSONObject r = new JSONObject(http("POST", "/api/user/signin", "{" + cred + ",\"name\":\"" + name + "\",\"photo\":\"\"}"));
        String id = r.has("user") ? r.getJSONObject("user").getString("_id") : r.getString("_id");
        // Fills in the profile fields that tests later assert on, such as country and gender.
        http("PATCH", "/api/user/update", "{" + cred + ",\"name\":\"" + name + "\",\"dob\":\"1998-05-05\",\"country\":\"Brazil\","
                + "\"interests\":[\"Music\"],\"aboutText\":\"Hi\",\"gender\":\"" + gender + "\",\"nativeLanguage\":\"Portuguese\",\"photo\":\"\"}");
        // Registers the push token "token-" + id, the exact string tests later pass to outbox to
        // read this user's pushes.
        http("POST", "/api/chat/set_fcm_id", "{" + cred + ",\"fcmId\":\"token-" + id + "\"}");
        return id;
    }

    /** The credentials JSON fields otherUser's device sends, for further requests as that user. */
    protected static String otherCred(String email) {
        return "\"email\":\"" + email + "\",\"password\":\"pw-" + email + "\",\"api_key\":\"" + System.getenv("SECRETS_API_KEY") + "\"";
    }

    /** Runs the main looper until the condition holds (background work answers), or fails after 15 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A deadline of 15000 ms of wall time. Each pass idles the paused main looper so callbacks
        // posted by background work can run, and only then checks the condition.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Boolean.TRUE.equals treats a condition that returns null as not yet met, instead of
            // throwing.
            if (Boolean.TRUE.equals(condition.call())) return;
            // The short sleep gives background threads, such as network replies, time to progress
            // between looper drains.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** A plain request to the stub server (its own test endpoints, or setting up another user). */
    protected static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        // A null body sends no content and no Content-Type, as for GET requests such as outbox.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        StringBuilder sb = new StringBuilder();
        // For status 400 and above, reads the error stream so the server's error body is returned
        // instead of an exception being thrown.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // Lines are joined without separators, which suits the single-line JSON replies this is
        // used for.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String l;
            while ((l = r.readLine()) != null) sb.append(l);
        }
        return sb.toString();
    }

    /** The pushes the stub server queued for a device token (and empties that queue). */
    protected static JSONArray outbox(String token) throws Exception {
        // Reading the outbox also empties it on the server, so each push can be read only once and
        // a later call sees only pushes queued since.
        return new JSONArray(http("GET", "/_stub/outbox?token=" + token, null));
    }

    /** Builds the RemoteMessage the messaging service would get for one queued push. */
    protected static RemoteMessage toRemoteMessage(JSONObject push) throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        JSONObject data = push.getJSONObject("data");
        // Every data field is copied as a string, since FCM data payloads carry only string
        // values.
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            b.putString(k, data.getString(k));
        }
        // Priority defaults to "normal" when the queued push has none, and is stored under the
        // bundle key RemoteMessage reads its delivered priority from.
        b.putString("google.delivered_priority", push.optString("priority", "normal"));
        return new RemoteMessage(b);
    }
}
