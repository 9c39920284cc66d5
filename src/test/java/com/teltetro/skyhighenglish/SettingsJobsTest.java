/*
 * Drives the app end to end under Robolectric against a live server. Each test signs in, launches
 * HomeActivity, taps a button, captures the Intent the tap started, and then builds that activity
 * from the Intent to check its views, toasts, preferences, alarms and notifications. The state
 * these steps share is the default SharedPreferences, the shadowed system services and
 * homeController, which every launchHome call replaces. Work that depends on the server is awaited
 * with waitFor, and main-looper work is flushed with idle, so assertions run only after both have
 * finished. The helpers at the bottom wrap the tap-capture-build pattern and search the shadows
 * for alarms and notifications.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.icu.util.Calendar;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.teltetro.skyhighenglish.activities.AdActivity;
import com.teltetro.skyhighenglish.activities.BuddyFinderActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.PromoCodeActivity;
import com.teltetro.skyhighenglish.activities.ReminderActivity;
import com.teltetro.skyhighenglish.activities.SettingsActivity;
import com.teltetro.skyhighenglish.activities.SubsActivity;
import com.teltetro.skyhighenglish.activities.TroubleshootActivity;
import com.teltetro.skyhighenglish.activities.WordViewActivity;
import com.teltetro.skyhighenglish.broadcastReceivers.BootReceiver;
import com.teltetro.skyhighenglish.fragments.PreferenceFragment;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.services.CallService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Jobs 8-14, started where the app starts them: My Account's buttons in HomeActivity (settings, do-not-disturb,
 * promo code, subscription, troubleshoot, share / rate / Instagram / feedback), the home screen's ads, and the
 * exit sheet on Back.
 */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Default preferences, read once sign-in has finished. Tests assert on what the app wrote here
     * and seed values such as the launch count or last activity time before launching Home.
     */
    private SharedPreferences prefs;
    /**
     * Id returned by signing in, used as the target user when the other account sends requests or
     * places calls.
     */
    private String myId;

    /**
     * Runs before every test. The permission is granted first so that notifications the app posts
     * can later be found through the notification shadow.
     */
    @Before
    public void signIn() throws Exception {
        // Notifications posted before this grant could not be relied on for the assertions in the
        // notification tests.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        myId = signInApp("asha@example.com", "Asha");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- job 8 -------------------------------------------------------------------------------------------------

    @Test
    public void settingsPrivacySwitchesComeFromAndGoToServer_learningSwitchesTakeEffect() throws Exception {
        // Written to the server before the screen opens, so the switch state checked next can only
        // have been loaded from the server. A server value of "0" shows the hide switch as
        // checked, so the mapping is inverted.
        new NetworkJobs().setPref("lastSeen", "0"); // hidden earlier (e.g. on another phone)
        PreferenceFragment settings = openSettings(openMyAccount(launchHome()));
        assertTrue(sw(settings, R.string.pref_hideLastSeen).isChecked());
        assertFalse(sw(settings, R.string.pref_privateAccount).isChecked());

        // Each click sends its own change to the server, so the four writes finish in their own
        // time.
        sw(settings, R.string.pref_hideLastSeen).performClick();
        sw(settings, R.string.pref_hideMyAge).performClick();
        sw(settings, R.string.pref_privateAccount).performClick();
        sw(settings, R.string.pref_premiumBrOnly).performClick();
        // Only the private-account and premium writes are awaited. The lastSeen and age values
        // read next rely on those earlier writes having landed by the time these two have.
        waitFor(() -> new NetworkJobs().getPrefs().getJSONObject("prefs").optBoolean("isPrivate"));
        waitFor(() -> "1".equals(new NetworkJobs().getPrefs().getJSONObject("prefs").optString("premiumBrOnly")));
        JSONObject onServer = new NetworkJobs().getPrefs().getJSONObject("prefs");
        // The inversion in action: turning hide-last-seen off turns the server flag from "0" to
        // "1". Likewise, hide-my-age turned on stores "0".
        assertEquals("1", onServer.getString("lastSeen"));
        assertEquals("0", onServer.getString("age"));
        // The private-account switch is mirrored in local preferences as well as on the server.
        assertTrue(prefs.getBoolean(context.getString(R.string.pref_privateAccount), false));

        // learning display, quiz sound and pronunciation
        sw(settings, R.string.pref_showSynonyms).performClick();
        // Sound effects and auto-pronounce read with a default of true, so a single click each
        // must store false.
        sw(settings, R.string.pref_isSoundFxOn).performClick();
        sw(settings, R.string.pref_autoPronounce).performClick();
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_isSoundFxOn), true));
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_autoPronounce), true));
        // A real word entry is fetched and passed as JSON in the "data" extra, the form
        // WordViewActivity reads.
        JSONObject word = new NetworkJobs().fetchWord("happy");
        Activity view = Robolectric.buildActivity(WordViewActivity.class,
                new Intent(context, WordViewActivity.class).putExtra("data", word.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // visibleWithId counts only views whose whole ancestor chain is visible. So zero synonym
        // titles alongside at least one antonym title shows that only synonyms were hidden.
        assertEquals(0, visibleWithId(view.getWindow().getDecorView(), R.id.synonym_title));
        assertTrue(visibleWithId(view.getWindow().getDecorView(), R.id.antonym_title) > 0);
    }

    @Test
    public void settingsCloseWhenServerRefusesToLoadThem() throws Exception {
        // My Account is opened while the account still exists so the tab loads. Deleting the
        // account afterwards makes only the Settings load fail.
        View account = openMyAccount(launchHome());
        new NetworkJobs().deleteAccount(); // the server no longer answers for this user
        Intent open = tap(account, R.id.settingsBtn);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // SettingsActivity is expected to finish itself once the load is refused, leaving the
        // server_error toast as the latest one.
        waitFor(settings::isFinishing);
        assertEquals(context.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    // ---- job 9 -------------------------------------------------------------------------------------------------

    @Test
    public void dailyReminderIsSetFiresAndIsReArmedAfterBoot() throws Exception {
        PreferenceFragment settings = openSettings(openMyAccount(launchHome()));
        // Turning reminders on does not set an alarm by itself. It starts ReminderActivity to pick
        // the time, which is why the next started activity is checked.
        sw(settings, R.string.pref_enableReminders).performClick();
        Intent toReminder = nextStarted();
        assertEquals(ReminderActivity.class.getName(), toReminder.getComponent().getClassName());

        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, toReminder).setup().get();
        TimePicker picker = reminder.findViewById(R.id.timePicker);
        // The chosen time of 7:30 is checked three ways: the stored hour, and the hour and minute
        // of the alarm's trigger time.
        picker.setHour(7);
        picker.setMinute(30);
        reminder.findViewById(R.id.setReminderBtn).performClick();
        assertTrue(reminder.isFinishing());
        assertEquals(context.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // Only the hour preference is read back; a default of -1 would show that nothing was
        // stored.
        assertEquals(7, prefs.getInt(context.getString(R.string.pref_reminderHour), -1));

        // alarm() picks the scheduled alarm by the alarm_action extra in its PendingIntent, not by
        // its time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("reminder");
        assertNotNull(alarm);
        // The reminder repeats every day rather than firing once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger time is converted in the default time zone, so 7 and 30 come out only if the
        // app scheduled it in local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing sends the alarm's PendingIntent. The notification is waited for rather than
        // checked at once.
        alarms().fireAlarm(alarm);
        Notification n = waitForNotification(context.getString(R.string.time_to_practice));
        // Tapping the reminder must open HomeActivity, read from the saved intent of the content
        // PendingIntent.
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // a reboot clears alarms; BootReceiver sets the reminder (and the miss-you nudge) again
        AlarmManager am = context.getSystemService(AlarmManager.class);
        // Robolectric keeps scheduled alarms, so every one is cancelled by hand to stand in for a
        // reboot.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) am.cancel(a.operation);
        assertNull(alarm("reminder"));
        // The explicit component delivers the broadcast only to BootReceiver. The idle then runs
        // its onReceive before the alarms are checked.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(context, BootReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm("reminder"));
        // Boot re-arms the miss-you nudge as well as the reminder.
        assertNotNull(alarm("miss_you"));

        // switched off: the alarm goes
        sw(settings, R.string.pref_enableReminders).performClick();
        // The fragment is still the one opened at the start, so this click turns the switch off,
        // and that must cancel the reminder alarm.
        assertNull(alarm("reminder"));
    }

    @Test
    public void missYouNotificationOnlyAfterThreeIdleDays() throws Exception {
        launchHome();
        // homeController holds the activity from the latest launchHome, so pause runs that
        // activity's onPause.
        homeController.pause(); // leaving the app arms the 18:30 nudge and notes the time
        ShadowAlarmManager.ScheduledAlarm missYou = alarm("miss_you");
        assertNotNull(missYou);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(missYou.getTriggerAtMs());
        // Only the hour is asserted for the 18:30 nudge.
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));

        // Fired straight after use: the last activity time is now, so no notification may appear.
        alarms().fireAlarm(missYou);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty()); // used today

        // Moves the last activity time back four days, past the three-day limit. commit writes
        // synchronously, so the receiver reads the new value.
        prefs.edit().putLong(context.getString(R.string.pref_lastActivityTime),
                System.currentTimeMillis() - Duration.ofDays(4).toMillis()).commit();
        // The alarm is looked up again instead of reusing missYou, so whatever alarm is scheduled
        // after the first firing is the one fired.
        alarms().fireAlarm(alarm("miss_you")); // the next day's
        waitForNotification(context.getString(R.string.we_miss_you));
    }

    // ---- job 10 ------------------------------------------------------------------------------------------------

    @Test
    public void doNotDisturbSilencesNotificationsAndAnswersCallsWithDnd() throws Exception {
        HomeActivity home = launchHome();
        View account = openMyAccount(home);
        // The push token must be known before the request is sent, because outbox(token) reads the
        // pushes addressed to this device.
        String token = myPushToken();
        String other = otherUser("bruno@example.com", "Bruno", "male");
        // The other account sends a buddy request to myId. Its push is kept as a RemoteMessage and
        // delivered twice: once with DND on, once after it is off.
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + myId + "\"}");
        com.google.firebase.messaging.RemoteMessage request = toRemoteMessage(outbox(token).getJSONObject(0));

        // Turning DND on is stored locally, confirmed by a toast and shown by tinting the bottom
        // bar.
        account.findViewById(R.id.dndBtn).performClick();
        assertTrue(prefs.getBoolean(context.getString(R.string.pref_dnd), false));
        assertEquals(context.getString(R.string.dnd_active_msg), ShadowToast.getTextOfLatestToast());
        // The expected color is resolved from the theme attribute, so the check follows whatever
        // the theme defines.
        int dndColor = themeColor(home, R.attr.dndBtnColor);
        assertEquals(dndColor, ((ColorDrawable) home.findViewById(R.id.navbar_home).getBackground()).getColor());

        // Delivered while DND is on, the request must produce no notification.
        pushService().onMessageReceived(request);
        assertTrue(notifications().isEmpty());

        // a buddy calls: the phone does not ring, the caller is told "dnd"
        new NetworkJobs().acceptBuddyRequest(other);
        // Caller is the other user's connection. It logs every call_event and answers pings the
        // way a calling phone would.
        Caller caller = new Caller();
        // The call request names myId as the callee and carries a call id, start time and voice
        // type.
        caller.socket.emit("call_init_request", new JSONObject("{" + otherCred("bruno@example.com") + "}")
                .put("friends_ID", myId).put("callId", "c1").put("time", System.currentTimeMillis()).put("callType", "voice_call"));
        // A one-element array lets the lambda keep the last outbox it read for use after waitFor.
        JSONArray[] call = new JSONArray[1];
        waitFor(() -> (call[0] = outbox(token)).length() > 0);
        // Delivering the call push starts CallService with ACTION_RING. The Intent is captured
        // here but the service does not run yet.
        pushService().onMessageReceived(toRemoteMessage(call[0].getJSONObject(0)));
        Intent ring = shadowOf((Application) context).getNextStartedService();
        assertEquals(CallService.ACTION_RING, ring.getAction());
        // Gives the ringtone URI media info in ShadowMediaPlayer, so the service has a playable
        // default tone.
        phoneHasRingtone();
        // Started services do not run on their own in Robolectric, so the service is created and
        // sent the start command by hand.
        ServiceController<CallService> callService = Robolectric.buildService(CallService.class, ring).create().startCommand(0, 1);
        // The service is expected to tell the caller "dnd" instead of ringing.
        waitFor(() -> caller.events.contains("dnd"));
        assertEquals(context.getString(R.string.dnd_call_blocked_msg), ShadowToast.getTextOfLatestToast());
        // isLineBusy may hold null, so Boolean.TRUE.equals checks it without unboxing.
        assertFalse(Boolean.TRUE.equals(MyApplication.isLineBusy.getValue()));
        // No foreground notification means the incoming-call screen never came up.
        assertNull(shadowOf(callService.get()).getLastForegroundNotification());
        // The service is torn down and the socket closed so neither outlives this test.
        callService.destroy();
        caller.socket.disconnect();

        // Turning DND off lets the same stored request through, and exactly one notification
        // appears.
        account.findViewById(R.id.dndBtn).performClick();
        assertEquals(context.getString(R.string.dnd_off_msg), ShadowToast.getTextOfLatestToast());
        pushService().onMessageReceived(request);
        assertEquals(1, notifications().size());
    }

    // ---- job 11 ------------------------------------------------------------------------------------------------

    @Test
    public void promoCodeStatusAndRefusedCode() throws Exception {
        Intent open = tap(openMyAccount(launchHome()), R.id.promoBtn);
        PromoCodeActivity promo = Robolectric.buildActivity(PromoCodeActivity.class, open).setup().get();
        // The entry layout appearing means the server answered that no code is applied.
        waitFor(() -> promo.findViewById(R.id.enterLayout).getVisibility() == View.VISIBLE); // no code applied yet
        assertEquals(View.GONE, promo.findViewById(R.id.statusLayout).getVisibility());

        ((EditText) promo.findViewById(R.id.codeBox)).setText("  SUMMER50 ");
        // The code was typed with spaces around it. A refusal must clear the box, keep the apply
        // button visible and leave the screen open.
        promo.findViewById(R.id.applyBtn).performClick();
        waitFor(() -> context.getString(R.string.invalid_promo_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) promo.findViewById(R.id.codeBox)).getText().toString());
        assertEquals(View.VISIBLE, promo.findViewById(R.id.applyBtn).getVisibility());
        assertFalse(promo.isFinishing());
    }

    // ---- job 12 ------------------------------------------------------------------------------------------------

    @Test
    public void subscriptionSellsOnlyAPurchaseTheStoreAndServerHold() throws Exception {
        // The button's Intent is checked for SubsActivity before that screen is built from it.
        Intent open = tap(openMyAccount(launchHome()), R.id.manageSubsBtn);
        assertEquals(SubsActivity.class.getName(), open.getComponent().getClassName());
        SubsActivity subs = Robolectric.buildActivity(SubsActivity.class, open).setup().get();
        // The buy button turns on only after the billing product details have loaded, which also
        // fills in the price.
        waitFor(() -> subs.findViewById(R.id.buyBtn).isEnabled());
        assertEquals("$4.99", text(subs, R.id.priceTxt));

        // The store holds no purchase yet, so the status shows not bought and the token preference
        // is set to the literal string "null".
        subs.findViewById(R.id.buyBtn).performClick(); // the store answers unpaid
        waitFor(() -> context.getString(R.string.subs_not_bought_msg).equals(text(subs, R.id.statusTxt)));
        assertEquals("null", prefs.getString(context.getString(R.string.pref_pToken), ""));

        // a purchase the store made and holds for this user
        BillingClient.addPurchaseForTest(new Purchase("{\"purchaseToken\":\"tok-1\",\"acknowledged\":false}", "sig"));
        // The server is told about the same purchase token that the store now holds, so both sides
        // agree on it.
        http("POST", "/_stub/purchase", "{\"email\":\"asha@example.com\",\"token\":\"tok-1\",\"sku\":\"premium\"}");
        // Buying again now finds the store's purchase and the server's record. The status turns
        // active and the real token is stored.
        subs.findViewById(R.id.buyBtn).performClick();
        waitFor(() -> context.getString(R.string.subs_active_msg).equals(text(subs, R.id.statusTxt)));
        assertEquals("tok-1", prefs.getString(context.getString(R.string.pref_pToken), ""));

        // A fresh launch reads the premium state. Tag "f0" is the home tab, where the banner must
        // now be hidden.
        View homeTab = launchHome().getSupportFragmentManager().findFragmentByTag("f0").requireView();
        assertEquals(View.GONE, homeTab.findViewById(R.id.adView).getVisibility());
        // A started subscription screen would mean the purchase still needed acknowledging.
        assertNull(nextStarted()); // acknowledged: Home doesn't reopen the subscription screen
    }

    @Test
    public void nonPremiumUserSeesBannerAndHouseAdWithCountdown() throws Exception {
        // Seeds the launch count before the first launch.
        prefs.edit().putInt(context.getString(R.string.pref_launchCount), 4).commit();
        // This first launch only lets the billing check write "null", which marks the user as not
        // premium.
        launchHome(); // the billing check finds no subscription
        waitFor(() -> "null".equals(prefs.getString(context.getString(R.string.pref_pToken), "")));

        // The second launch reads that state, and now both the banner and the premium card show.
        HomeActivity home = launchHome();
        View homeTab = home.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        assertEquals(View.VISIBLE, homeTab.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, homeTab.findViewById(R.id.premiumCard).getVisibility());

        // Opening the buddy finder is the trigger: building it starts AdActivity, which is
        // captured as the next started activity.
        Intent finder = tap(homeTab, R.id.buddyFinderCard);
        Robolectric.buildActivity(BuddyFinderActivity.class, finder).setup();
        Intent ad = nextStarted();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        // The controller is kept so the ad screen can be paused at the end.
        ActivityController<AdActivity> adController = Robolectric.buildActivity(AdActivity.class, ad).setup();
        AdActivity adScreen = adController.get();
        TextView close = adScreen.findViewById(R.id.ad_close_btn);
        // The close button starts as a countdown of "5" and is disabled.
        assertEquals("5", close.getText().toString());
        assertFalse(close.isEnabled());
        // Back presses during the countdown must not close the ad.
        adScreen.getOnBackPressedDispatcher().onBackPressed();
        adScreen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(adScreen.isFinishing());
        // Advances the main looper clock by five seconds, which runs the countdown until the
        // button shows X and turns on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("X", close.getText().toString());
        assertTrue(close.isEnabled());
        // Upgrading opens SubsActivity and finishes the ad screen.
        adScreen.findViewById(R.id.upgrade_button).performClick();
        assertEquals(SubsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(adScreen.isFinishing());
        // Pauses the ad screen, as leaving it would.
        adController.pause();

        // at most one house ad an hour
        Robolectric.buildActivity(BuddyFinderActivity.class, finder).setup();
        // A second buddy finder opened in the same hour starts no ad.
        assertNull(nextStarted());
    }

    // ---- job 13 ------------------------------------------------------------------------------------------------

    @Test
    public void troubleshootShowsWhatKeepsCallsAndNotificationsAway() throws Exception {
        View account = openMyAccount(launchHome());
        // DND is turned on before the screen opens, so its status line reports it as active.
        account.findViewById(R.id.dndBtn).performClick();
        // Notifications are turned off system-wide, which the screen reports as the reason calls
        // may not arrive.
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Intent open = tap(account, R.id.troubleshootBtn);
        ActivityController<TroubleshootActivity> controller = Robolectric.buildActivity(TroubleshootActivity.class, open).setup();
        TroubleshootActivity screen = controller.get();
        assertEquals(context.getString(R.string.call_notifications_disabled_msg), text(screen, R.id.notificationTxt));
        assertEquals(context.getString(R.string.activity_troubleshoot_background_ok), text(screen, R.id.backgroundTxt));
        assertEquals(context.getString(R.string.dnd_active_msg), text(screen, R.id.dndTxt));

        // Each fix button opens a system settings page. Its Intent is checked by action, extra and
        // data rather than started.
        screen.findViewById(R.id.notificationBtn).performClick();
        Intent settings = nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // This extra key is the string form of Settings.EXTRA_APP_PACKAGE.
        assertEquals(context.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        screen.findViewById(R.id.backgroundBtn).performClick();
        Intent appInfo = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        // App info is opened for this package through a package: URI.
        assertEquals("package:" + context.getPackageName(), appInfo.getDataString());

        // back from the system settings with notifications on
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // Background restriction is switched on at the same time, so one resume must refresh both
        // statuses.
        shadowOf(context.getSystemService(android.app.ActivityManager.class)).setBackgroundRestricted(true);
        // The statuses change only after the pause-resume cycle, which shows they are recomputed
        // on resume rather than once at creation.
        controller.pause().resume();
        assertEquals(context.getString(R.string.activity_troubleshoot_notifications_ok), text(screen, R.id.notificationTxt));
        assertEquals(context.getString(R.string.background_restriction_msg), text(screen, R.id.backgroundTxt));
        // The DND button has no switch of its own here; it finishes the screen and returns to My
        // Account.
        screen.findViewById(R.id.dndBtn).performClick(); // the switch itself is in My Account
        assertTrue(screen.isFinishing());
    }

    // ---- job 14 ------------------------------------------------------------------------------------------------

    @Test
    public void shareRateInstagramAndFeedbackFromMyAccount() throws Exception {
        View account = openMyAccount(launchHome());

        // Share goes through a chooser that wraps an ACTION_SEND Intent carrying the share
        // message.
        Intent chooser = tap(account, R.id.shareBtn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.share_app_msg), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = tap(account, R.id.rateBtn);
        // Rate opens the store page of this package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()), rate.getData());

        Intent insta = tap(account, R.id.instaBtn); // the Instagram app first
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals(context.getString(R.string.insta_profile_link), insta.getDataString());

        // With no activity that handles mailto, the feedback tap starts nothing, so tap returns
        // null.
        assertNull(tap(account, R.id.feedbackBtn)); // no mail app: nothing to open
        // A mail activity is registered with an ACTION_SENDTO mailto filter, so the second tap
        // finds a handler.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        Intent feedback = tap(account, R.id.feedbackBtn);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // The support address is the first and checked recipient, with the feedback subject
        // alongside.
        assertEquals(context.getString(R.string.support_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(context.getString(R.string.user_feedback_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exitSheetOnBackForRegularUsers() throws Exception {
        // A higher launch count seeded before launching, for the exit-sheet case.
        prefs.edit().putInt(context.getString(R.string.pref_launchCount), 12).commit();
        HomeActivity home = launchHome();
        // Back shows the exit sheet instead of finishing Home.
        home.getOnBackPressedDispatcher().onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertFalse(home.isFinishing());

        // no Instagram app here: the link opens in whatever handles it
        shadowOf((Application) context).checkActivities(true);
        // checkActivities(true) makes starting an Intent that nothing handles fail, so a browser
        // with an https VIEW filter is registered first.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With no package set, the profile link opens in whatever handles it.
        sheet.findViewById(R.id.instaBtn).performClick();
        Intent insta = nextStarted();
        assertNull(insta.getPackage());
        assertEquals(context.getString(R.string.insta_profile_link), insta.getDataString());
        sheet.findViewById(R.id.exitRateBtn).performClick();
        // The exit sheet's rate button opens the same store page as the one in My Account.
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        // Only the sheet's close button finishes Home.
        sheet.findViewById(R.id.exitCloseBtn).performClick();
        assertTrue(home.isFinishing());
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    private ActivityController<HomeActivity> homeController;

    /** The launcher start of a signed-in user, home checks answered. */
    private HomeActivity launchHome() throws Exception {
        // Launched the way the launcher does it, with MAIN and LAUNCHER on an explicit class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
        // Replaces homeController on every call, so later pause calls act on the latest Home.
        homeController = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        HomeActivity home = homeController.get();
        // Waits until the home tab fragment "f0" exists.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("f0") != null);
        return home;
    }

    /** Taps the My Account tab and waits for the account header. Returns the tab's view. */
    private View openMyAccount(HomeActivity home) throws Exception {
        // The account fragment is tagged "f3". It counts as loaded once its view exists and the
        // loading indicator is GONE.
        home.findViewById(R.id.myAccount).performClick();
        waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("f3");
            return f != null && f.getView() != null
                    && f.getView().findViewById(R.id.loading_indicator).getVisibility() == View.GONE;
        });
        View account = home.getSupportFragmentManager().findFragmentByTag("f3").requireView();
        // The header must show the name used at sign-in, which confirms the profile came back from
        // the server.
        assertEquals("Asha", ((TextView) account.findViewById(R.id.userName)).getText().toString());
        return account;
    }

    /** Taps Settings in My Account and waits until the server's privacy settings are shown. */
    private PreferenceFragment openSettings(View account) throws Exception {
        // Checks the button's target before building SettingsActivity from the captured Intent.
        Intent open = tap(account, R.id.settingsBtn);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragment settings = (PreferenceFragment) screen.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Waits for a dialog that has appeared and then closed, the sign that the server settings
        // have loaded. Any other dialog shown would satisfy this too.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    /**
     * The key is the string resource. The generic findPreference result is cast to
     * SwitchPreference, and a missing key yields null.
     */
    private SwitchPreference sw(PreferenceFragment settings, int key) {
        return settings.findPreference(context.getString(key));
    }

    /**
     * Clicks, runs the main looper so handlers posted by the click run, then returns the next
     * started activity or null.
     */
    private Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    /**
     * Takes the Intent off the shadow's queue, so two calls return two different Intents.
     */
    private Intent nextStarted() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the theme attribute following references; for a color attribute, data holds the
     * ARGB value.
     */
    private static int themeColor(Activity a, int attr) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }

    /**
     * Counts views with this id that are visible along with all their ancestors. A VISIBLE child
     * under a GONE parent counts 0 because the parent returns early.
     */
    private static int visibleWithId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return 0;
        int n = v.getId() == id ? 1 : 0;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) n += visibleWithId(((android.view.ViewGroup) v).getChildAt(i), id);
        }
        return n;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    /** The scheduled alarm for AlarmReceiver with this alarm_action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Alarms without a PendingIntent are skipped. The first alarm whose saved Intent carries
        // the matching alarm_action is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("alarm_action"))) return a;
        }
        return null;
    }

    private List<Notification> notifications() {
        // All notifications currently posted, as the notification shadow records them.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Polls every notification for text in its title and body joined by a space. A missing title
     * becomes "null" in the joined string.
     */
    private Notification waitForNotification(String text) throws Exception {
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification n : notifications()) {
                String all = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
                if (all.contains(text)) found[0] = n;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** This device's push token once HomeActivity has sent it to the server. */
    private String myPushToken() throws Exception {
        // The token is present only after HomeActivity has pushed it and stored it under this key,
        // so an empty value means not yet.
        waitFor(() -> !prefs.getString(context.getString(R.string.pref_lastPushedFCM), "").isEmpty());
        return prefs.getString(context.getString(R.string.pref_lastPushedFCM), "");
    }

    private MyFirebaseMessagingService pushService() {
        // A fresh service is built on every call, so no state carries over between deliveries.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** The phone's default ringtone, as a device has one. */
    private void phoneHasRingtone() {
        // Sets a fixed media URI as the default ringtone and registers matching media info, so
        // playing it can be prepared.
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, tone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo());
    }

    /** The other user's phone placing a call: its app answers CallService's ping with a pong. */
    private static class Caller {
        /**
         * Connects as its own socket client, so call events reach it apart from the app.
         */
        final Socket socket;
        /**
         * The socket callbacks run off the test thread while waitFor reads the list, hence a
         * thread-safe list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        Caller() throws Exception {
            IO.Options o = new IO.Options();
            // Authenticates with an API key read from the environment.
            o.auth = java.util.Collections.singletonMap("api_key", System.getenv("SECRETS_API_KEY"));
            // Websocket only, with no polling fallback.
            o.transports = new String[]{"websocket"};
            socket = IO.socket(SERVER, o);
            // Records every event name, and answers a ping with a pong addressed to the sender's
            // mySocketId.
            socket.on("call_event", args -> {
                JSONObject d = (JSONObject) args[0];
                events.add(d.optString("event"));
                if ("ping".equals(d.optString("event"))) {
                    try {
                        // A failure to build or send the pong is swallowed; the caller then simply
                        // never answers that ping.
                        socket.emit("call_event", new JSONObject().put("event", "pong").put("toSocket", d.getString("mySocketId")));
                    } catch (Exception ignored) { }
                }
            });
            socket.connect();
            // Waits for the connection so that emits made right after construction are sent.
            waitFor(socket::connected);
        }
    }
}
