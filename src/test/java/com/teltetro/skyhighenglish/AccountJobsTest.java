/*
 * Drives the account flows end to end under Robolectric. Each test opens real activities through
 * open(), presses their views, then checks started intents, toasts, dialogs, preferences and what
 * NetworkJobs reads back from the server. Server answers are set per test by posting JSON to
 * /_stub paths through http(). Background replies arrive off the main thread, so tests poll with
 * waitFor and then run the main looper with idle(). started() and startedOf() drain an activity's
 * queue of started intents, so each later call sees only newer starts.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.hbb20.CountryCodePicker;
import com.teltetro.skyhighenglish.activities.AboutActivity;
import com.teltetro.skyhighenglish.activities.BeforeYouBeginActivity;
import com.teltetro.skyhighenglish.activities.DpViewerActivity;
import com.teltetro.skyhighenglish.activities.EulaActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.LoginActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.activities.WelcomeActivity;
import com.teltetro.skyhighenglish.fragments.MyAccountFragment;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.BuddyData;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 1-7: launch and home check, Google sign-in, EULA and About, profile setup and edit, profile photo,
 * "before you begin", log out and delete account. The host's parts are played by the run: the Google
 * account (stand-in), the gallery picker's answer and the crop screen's output (UCropActivity's result).
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * Every controller open() builds, in order, so closeAll() can tear each one down before the
     * next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void realSpinners() {
        // a Spinner selects as on a device (on layout; -1 selects nothing) rather than calling its listener at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void closeAll() {
        // The spinner property is process-wide, so it is cleared to keep it from reaching other
        // test classes in the same run.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        for (ActivityController<?> c : opened) {
            // A failure while tearing down one controller is swallowed so the remaining
            // controllers are still closed.
            try { c.pause().stop().destroy(); } catch (Exception ignored) { }
        }
        // isLineBusy is static and shared. Job 7 sets it to true, and resetting it here keeps a
        // failed assertion from leaving the line busy for later tests.
        MyApplication.isLineBusy.setValue(false);
    }

    // ---- job 1 --------------------------------------------------------------------------------

    @Test
    public void launchRunsFirstLaunchAndHomeCheckAnswers() throws Exception {
        String me = signInApp("asha@example.com", "Asha");
        grantNotifications();
        // A launch count of 0 makes HomeActivity treat this launch as the first: it starts
        // BeforeYouBeginActivity and finishes itself.
        prefs().edit().putInt(str(R.string.pref_launchCount), 0).commit();
        HomeActivity first = launch();
        assertEquals(BeforeYouBeginActivity.class.getName(), started(first).getComponent().getClassName());
        assertTrue(first.isFinishing());
        // With the count at 1, later launches skip the first-launch screen and run the server
        // checks instead.
        prefs().edit().putInt(str(R.string.pref_launchCount), 1).commit();

        // A home answer with serverStatus down brings up the 503 dialog showing the server's error
        // text. Its neutral button finishes the activity.
        http("POST", "/_stub/home", "{\"serverStatus\":\"down\",\"error\":\"Back at noon\"}");
        HomeActivity down = launch();
        Dialog d = awaitDialog(str(R.string.error503_title));
        assertTrue(texts(d).contains("Back at noon"));
        press(d, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(down.isFinishing());

        // A minimum version above the app's own makes the launch toast updateRequired, open the
        // store page for this package and finish.
        http("POST", "/_stub/home", "{\"minAppVersion\":157}");
        HomeActivity old = launch();
        waitFor(old::isFinishing);
        assertTrue(ShadowToast.showedToast(str(R.string.updateRequired)));
        Intent store = started(old);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=com.teltetro.skyhighenglish"));

        http("POST", "/_stub/home", "{}");
        // With the home check passing, an inactive status for this user sends the launch to
        // LoginActivity. pref_lastServiceCheckTime stays 0, so the next launch checks again.
        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"inactive\"}");
        HomeActivity inactive = launch();
        press(awaitDialog(str(R.string.inactive_account_error)), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(LoginActivity.class.getName(), started(inactive).getComponent().getClassName());
        assertTrue(inactive.isFinishing());
        assertEquals(0, prefs().getLong(str(R.string.pref_lastServiceCheckTime), 0));

        http("POST", "/_stub/status", "{\"user_id\":\"" + me + "\",\"status\":\"active\"}");
        HomeActivity ok = launch();
        // Only a launch whose checks all pass stores a nonzero pref_lastServiceCheckTime. The
        // hourly skip tested below depends on that stored time.
        waitFor(() -> prefs().getLong(str(R.string.pref_lastServiceCheckTime), 0) > 0);
        assertFalse(ok.isFinishing());

        // checked at most hourly: a launch within the hour doesn't ask the (now down) server
        http("POST", "/_stub/home", "{\"serverStatus\":\"down\",\"error\":\"Back at noon\"}");
        // Kept so that comparing by identity later proves the next launch showed no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        HomeActivity again = launch();
        // The sleep gives any background check time to answer before idle() runs its callbacks. A
        // down answer would then show as a new dialog or a finishing activity.
        Thread.sleep(1500);
        idle();
        assertFalse(again.isFinishing());
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    // ---- job 2 --------------------------------------------------------------------------------

    @Test
    public void googleSignInOpensWelcomeOrHomeAndRefusesInactiveAccountAndBannedDevice() throws Exception {
        addGoogleAccount("asha@example.com");
        LoginActivity login = open(LoginActivity.class, null);
        googleSignIn(login);
        waitFor(login::isFinishing);
        // A first sign-in for this account goes to WelcomeActivity, flagged to show the welcome
        // page, and stores a user id and name in preferences.
        Intent welcome = startedOf(login, WelcomeActivity.class);
        assertEquals(str(R.string.SH_ACTIVITY_SHOW_WELCOME), welcome.getStringExtra(str(R.string.SH_ACTIVITY_FLAG)));
        String id = prefs().getString(str(R.string.pref_userId), null);
        assertNotNull(id);
        assertEquals("asha", prefs().getString(str(R.string.pref_userName), null));

        // the welcome screens saved a profile: a returning user goes home
        new NetworkJobs().updateProfile(profile("Asha Rao"));
        login = open(LoginActivity.class, null);
        googleSignIn(login);
        waitFor(login::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome back Asha Rao"));
        startedOf(login, HomeActivity.class);
        assertEquals(id, prefs().getString(str(R.string.pref_userId), null));
        assertEquals("Asha Rao", prefs().getString(str(R.string.pref_userName), null));

        // Each refusal is checked after changing one server condition: first an inactive status,
        // then a ban on this device's ANDROID_ID.
        http("POST", "/_stub/status", "{\"user_id\":\"" + id + "\",\"status\":\"inactive\"}");
        assertRefused();
        http("POST", "/_stub/status", "{\"user_id\":\"" + id + "\",\"status\":\"active\"}");
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is sent as the text null so the stub's JSON stays valid.
        http("POST", "/_stub/ban_device", "{\"deviceId\":\"" + (device == null ? "null" : device) + "\"}");
        assertRefused();
    }

    /**
     * A refused sign-in must show the inactive-account dialog with the contact-support text, leave
     * Google signed out with no user id saved, and close the login screen when the negative button
     * is pressed.
     */
    private void assertRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        googleSignIn(login);
        Dialog d = awaitDialog(str(R.string.inactive_account_error));
        assertTrue(texts(d).contains(str(R.string.contact_support)));
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertNull(prefs().getString(str(R.string.pref_userId), null));
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
    }

    /** The sign-in's other answers: no Google account, a deleted account (reactivated), a server refusal. */
    @Test
    public void signInWithoutGoogleAccountDeletedAccountOrRefusalSignsOut() throws Exception {
        // No Google account is on the device yet, so sign-in fails with the google_sign_in_error
        // toast and the login screen stays open.
        LoginActivity login = open(LoginActivity.class, null);
        googleSignIn(login);
        assertEquals(str(R.string.google_sign_in_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        signInApp("asha@example.com", "Asha");
        // After the account is deleted on the server, the next sign-in shows the abort dialog and
        // signs Google out.
        new NetworkJobs().deleteAccount();
        login = open(LoginActivity.class, null);
        googleSignIn(login);
        awaitDialog(str(R.string.delete_account_abort_msg));
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        login = open(LoginActivity.class, null);
        googleSignIn(login);                                        // the server reactivated it: welcome back
        waitFor(login::isFinishing);
        startedOf(login, HomeActivity.class);

        otherUser("dora@example.com", "Dora", "female");            // the same address, signed up elsewhere
        // With the device account swapped, the server refuses with wrong_password. The toast
        // carries that code, Google is signed out and the screen stays open.
        AccountManager.get(context).removeAccountExplicitly(new Account("asha@example.com", "com.google"));
        addGoogleAccount("dora@example.com");
        LoginActivity refused = open(LoginActivity.class, null);
        googleSignIn(refused);
        waitFor(() -> ("Error: wrong_password").equals(ShadowToast.getTextOfLatestToast()));
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertFalse(refused.isFinishing());
    }

    // ---- job 3 --------------------------------------------------------------------------------

    @Test
    public void eulaOnLoginAndAboutScreen() throws Exception {
        signInApp("asha@example.com", "Asha");
        MyAccountFragment account = myAccount(launch());
        account.requireView().findViewById(R.id.aboutBtn).performClick();
        AboutActivity about = open(AboutActivity.class, started(account.requireActivity()));
        // Compares against the exact version name the About screen renders, so any version change
        // needs this string updated too.
        assertEquals("Version 1.0.156A - Beta", text(about, R.id.version_name));
        about.findViewById(R.id.privacyPolicyBtn).performClick();
        assertEquals(str(R.string.privacy_policy_url), started(about).getDataString());
        about.findViewById(R.id.eula_btn).performClick();
        EulaActivity reread = open(EulaActivity.class, started(about));
        waitFor(() -> text(reread, R.id.eula_text).startsWith("END-USER LICENCE AGREEMENT"));
        // Backing out of the EULA opened from About only closes it. App data is cleared only when
        // the EULA shown at login is declined, as the last step checks.
        reread.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(reread.isFinishing());
        assertFalse(dataCleared());

        LoginActivity login = open(LoginActivity.class, null);
        Intent shown = startedOf(login, EulaActivity.class);
        EulaActivity eula = open(EulaActivity.class, shown);
        waitFor(() -> text(eula, R.id.eula_text).contains("By tapping \"I agree\""));
        eula.findViewById(R.id.agree_btn).performClick();
        assertTrue(eula.isFinishing());

        // The same login intent, reopened and declined with back, clears all app data.
        EulaActivity refused = open(EulaActivity.class, shown);
        refused.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(dataCleared());
    }

    // ---- job 4 --------------------------------------------------------------------------------

    @Test
    public void welcomeScreensSetUpProfileWithTheirChecksThenEditIt() throws Exception {
        addGoogleAccount("asha@example.com");
        LoginActivity login = open(LoginActivity.class, null);
        googleSignIn(login);
        waitFor(login::isFinishing);
        WelcomeActivity w = open(WelcomeActivity.class, startedOf(login, WelcomeActivity.class));
        // Waiting for busy_bar to hide makes sure the screen has finished loading before any field
        // is read.
        waitFor(() -> w.findViewById(R.id.busy_bar).getVisibility() == View.GONE);
        next(w);                                                    // welcome -> name
        EditText name = w.findViewById(R.id.name_box);
        assertEquals("asha", name.getText().toString());
        name.setText("Al");
        // A two-letter name is refused, and the pager stays on page 1.
        assertRejected(w, R.string.invalid_name, 1);
        name.setText("Asha Rao");
        next(w);                                                    // -> photo
        next(w);                                                    // -> birth date and gender
        DatePicker dob = w.findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so 0 is January and 4 is May. A 2015 birth date is out
        // of range, so the pager stays on page 3.
        dob.updateDate(2015, 0, 1);
        assertRejected(w, R.string.invalid_dob, 3);
        dob.updateDate(1999, 4, 5);
        ((RadioGroup) w.findViewById(R.id.gender_selector)).check(R.id.radio_female);
        next(w);                                                    // -> country and language
        ((CountryCodePicker) w.findViewById(R.id.country_picker)).setCountryForNameCode("IN");
        Spinner language = w.findViewById(R.id.language_selector);
        // Position 0 is the "-Not set-" entry, which the language page refuses.
        select(language, 0);                                        // "-Not set-"
        assertRejected(w, R.string.select_language, 4);
        // Hindi is looked up by its text in the adapter, so the test doesn't depend on the order
        // of the language list.
        select(language, Arrays.asList(adapterItems(language)).indexOf("Hindi"));
        next(w);                                                    // -> hobbies
        FlexboxLayout hobbies = w.findViewById(R.id.hobbies_grid);
        // Two hobby chips are toggled on, so the saved profile must list exactly two hobbies.
        hobbies.getChildAt(0).performClick();
        hobbies.getChildAt(2).performClick();
        next(w);                                                    // -> about
        // On the last page the next button reads save. Pressing it saves the profile, shows a
        // toast and goes home.
        assertEquals(str(R.string.save), ((Button) w.findViewById(R.id.btn_next)).getText().toString());
        EditText about = w.findViewById(R.id.about_box);
        // Text made only of spaces is refused as an about.
        about.setText("   ");
        assertRejected(w, R.string.invalid_about, 6);
        about.setText("I like films.");
        w.findViewById(R.id.btn_next).performClick();
        waitFor(w::isFinishing);
        assertTrue(ShadowToast.showedToast(str(R.string.profile_saved)));
        assertEquals(HomeActivity.class.getName(), started(w).getComponent().getClassName());
        assertEquals("Asha Rao", prefs().getString(str(R.string.pref_userName), null));

        BuddyData saved = new NetworkJobs().getMyProfile();
        assertEquals("Asha Rao", saved.getName());
        assertEquals("female", saved.getGender());
        assertEquals("India", saved.getCountry());
        assertEquals("Hindi", saved.getLanguage());
        assertEquals("I like films.", saved.getAbout());
        assertEquals(2, saved.getHobbies().size());
        // Only the year of the stored epoch-millisecond birth date is compared. 5 May can't move
        // into another year in any time zone, while the day itself could.
        android.icu.util.Calendar cal = android.icu.util.Calendar.getInstance();
        cal.setTimeInMillis(saved.getDob());
        assertEquals(1999, cal.get(android.icu.util.Calendar.YEAR));

        // edit: My Account -> my profile -> "Edit profile" opens the same screens without the welcome page
        prefs().edit().putInt(str(R.string.pref_launchCount), 1).commit();
        ProfileViewerActivity mine = ownProfile(myAccount(launch()));
        mine.findViewById(R.id.action_btn).performClick();
        WelcomeActivity edit = open(WelcomeActivity.class, started(mine));
        waitFor(() -> edit.findViewById(R.id.busy_bar).getVisibility() == View.GONE);
        assertEquals(0, ((ViewPager) edit.findViewById(R.id.welcome_pager)).getCurrentItem());
        EditText editName = edit.findViewById(R.id.name_box);
        assertEquals("Asha Rao", editName.getText().toString());
        editName.setText("Asha R. Das");
        // Five presses of next walk from page 0 to the save page at page 5. The earlier answers
        // are prefilled, so each page's checks pass unchanged.
        for (int page = 0; page < 5; page++) next(edit);
        edit.findViewById(R.id.btn_next).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Asha R. Das", new NetworkJobs().getMyProfile().getName());
        // The language that was never touched survives the edit, which shows the other pages
        // resent their prefilled values.
        assertEquals("Hindi", new NetworkJobs().getMyProfile().getLanguage());
        assertEquals("Asha R. Das", prefs().getString(str(R.string.pref_userName), null));
    }

    /**
     * Presses next on a page with invalid input, runs the click's posted work, then checks both
     * the toast text and that the pager stayed on the given page.
     */
    private void assertRejected(WelcomeActivity w, int message, int page) throws Exception {
        ViewPager pager = w.findViewById(R.id.welcome_pager);
        w.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(str(message), ShadowToast.getTextOfLatestToast());
        assertEquals(page, pager.getCurrentItem());
    }

    /** The name and birth-date rules of the profile screens. */
    @Test
    public void profileChecksRefuseShortOrReservedNamesAndBirthYearsOutOfRange() throws Exception {
        signInApp("asha@example.com", "Asha");
        WelcomeActivity w = open(WelcomeActivity.class, new Intent());
        waitFor(() -> w.findViewById(R.id.busy_bar).getVisibility() == View.GONE);
        EditText name = w.findViewById(R.id.name_box);
        for (String bad : new String[]{"", "  Al  ", "bo@b", "Bo..b", "#Bob", "Bo/b", "www.Bob", "English Bob", "BUDDY Bob",
                "Admin Ann", "Tom Trainer", "Teacher Tim"}) {
            name.setText(bad);
            assertRejected(w, R.string.invalid_name, 0);
        }
        // Surrounding spaces are trimmed, so " Bob " passes, while "  Al  " above fails as too
        // short.
        name.setText(" Bob ");
        next(w);
        next(w);
        DatePicker dob = w.findViewById(R.id.date_picker);
        // 1901 and 2011 lie just outside the accepted range. 1902-01-01 and 2010-12-31 are its
        // inner edges and both pass below.
        for (int year : new int[]{1901, 2011}) {
            dob.updateDate(year, 5, 1);
            assertRejected(w, R.string.invalid_dob, 2);
        }
        dob.updateDate(1902, 0, 1);
        next(w);
        // Going back and then forward again checks the upper edge from the same page.
        w.findViewById(R.id.btn_back).performClick();
        dob.updateDate(2010, 11, 31);
        next(w);
    }

    // ---- job 5 --------------------------------------------------------------------------------

    @Test
    public void profilePhotoPickedCroppedUploadedGooglePhotoRemovedAndViewed() throws Exception {
        // The Google account carries a photoUrl in its user data. That URL becomes the profile
        // photo when useGoogleDpBox is clicked later.
        String googlePhoto = SERVER + "/public_files/dp?user_id=no_dp_female.png";
        Bundle data = new Bundle();
        data.putString("photoUrl", googlePhoto);
        AccountManager.get(context).addAccountExplicitly(new Account("asha@example.com", "com.google"), null, data);
        signInApp("asha@example.com", "Asha");
        // The bytes of a server image serve as the picked photo, so the uploaded copy can be
        // compared byte for byte.
        byte[] photo = fetch("/public_files/dp?user_id=no_dp_male.png");

        // on the profile screens: photo page -> "choose from gallery" -> crop -> files/upload_dp
        WelcomeActivity w = open(WelcomeActivity.class, new Intent());
        waitFor(() -> w.findViewById(R.id.busy_bar).getVisibility() == View.GONE);
        next(w);
        w.findViewById(R.id.dp).performClick();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the photo menu starts the gallery pick.
        menu.getListView().performItemClick(null, 0, 0);
        pickAndCrop(w, photo, true);
        waitFor(() -> ShadowToast.showedToast(str(R.string.dp_updated)));
        String uploaded = myPhoto();
        assertTrue(uploaded.startsWith(SERVER + "/public_files/dp?user_id="));
        assertNotEquals(MyApplication.NO_DP_URL, uploaded);

        // Toasts are reset before each photo change so showedToast sees only the toast from that
        // change.
        ShadowToast.reset();
        w.findViewById(R.id.useGoogleDpBox).performClick();
        waitFor(() -> ShadowToast.showedToast(str(R.string.dp_updated)));
        assertEquals(googlePhoto, myPhoto());

        // on My Account: change (the crop cancelled once), view, remove
        MyAccountFragment account = myAccount(launch());
        HomeActivity home = (HomeActivity) account.requireActivity();
        View dp = account.requireView().findViewById(R.id.dp);
        dp.performClick();
        clickPopupItem(R.id.item_change_dp);
        // A cancelled crop leaves the photo unchanged and toasts image_picker_error.
        pickAndCrop(home, photo, false);
        assertEquals(str(R.string.image_picker_error), ShadowToast.getTextOfLatestToast());
        dp.performClick();
        clickPopupItem(R.id.item_change_dp);
        ShadowToast.reset();
        pickAndCrop(home, photo, true);
        waitFor(() -> ShadowToast.showedToast(str(R.string.dp_updated)));
        String second = myPhoto();
        assertNotEquals(googlePhoto, second);
        // The second upload's URL path must serve back exactly the bytes that were picked.
        assertTrue(Arrays.equals(photo, fetch(second.substring(SERVER.length()))));

        // Waits for My Account's loading indicator to hide before opening the photo menu again.
        waitFor(() -> account.requireView().findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        dp.performClick();
        clickPopupItem(R.id.item_view_dp);
        Intent view = startedOf(home, DpViewerActivity.class);
        assertEquals(second, view.getStringExtra("dp_url"));
        DpViewerActivity viewer = open(DpViewerActivity.class, view);
        // The photo viewer sets FLAG_SECURE on its window, which blocks screenshots and screen
        // capture of the photo.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        ShadowToast.reset();
        dp.performClick();
        clickPopupItem(R.id.item_remove_dp);
        waitFor(() -> ShadowToast.showedToast(str(R.string.dp_updated)));
        assertEquals(MyApplication.NO_DP_URL, myPhoto());
    }

    /** The gallery answers with a picture; the crop screen writes its output file and answers (or is cancelled). */
    private void pickAndCrop(Activity a, byte[] photo, boolean cropDone) throws Exception {
        // Skips other started-for-result intents until the ACTION_GET_CONTENT one, answers it with
        // a media content URI, then takes the UCropActivity intent that follows.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction())) pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The app picks the crop output URI; the test writes the photo bytes to that file path,
        // which is what a finished crop would leave there for the app to upload.
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A cancelled crop returns before any file is written, so nothing is uploaded.
        if (!cropDone) {
            shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
            idle();
            return;
        }
        Files.write(new File(out.getPath()).toPath(), photo);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /**
     * Reads the photo URL from the server's user record rather than the screen, so it reflects
     * what was actually saved.
     */
    private String myPhoto() throws Exception {
        return new NetworkJobs().getUser().getJSONObject("user").getString("photo");
    }

    // ---- job 6 --------------------------------------------------------------------------------

    @Test
    public void beforeYouBeginAcceptedLeadsHome() throws Exception {
        signInApp("asha@example.com", "Asha");
        grantNotifications();
        // A count of 0 makes this launch the first, which starts BeforeYouBeginActivity.
        prefs().edit().putInt(str(R.string.pref_launchCount), 0).commit();
        HomeActivity first = launch();
        BeforeYouBeginActivity byb = open(BeforeYouBeginActivity.class, started(first));
        byb.findViewById(R.id.accept_btn).performClick();
        // Accepting raises the launch count to 1 and restarts HomeActivity in a new task that
        // clears the old one.
        assertEquals(1, prefs().getInt(str(R.string.pref_launchCount), 0));
        Intent next = started(byb);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        HomeActivity home = open(HomeActivity.class, next);
        waitFor(() -> prefs().getLong(str(R.string.pref_lastServiceCheckTime), 0) > 0);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The home launch raises the count again, to 2, and starts nothing further because its
        // checks passed.
        assertEquals(2, prefs().getInt(str(R.string.pref_launchCount), 0));
    }

    // ---- job 7 --------------------------------------------------------------------------------

    @Test
    public void logOutRefusedDuringCallThenDoneAndAccountDeletedWithTypedCode() throws Exception {
        String me = signInApp("asha@example.com", "Asha");
        MyAccountFragment account = myAccount(launch());
        // Waits until an FCM token has been pushed and saved. The test then reads that token's
        // outbox on the server.
        waitFor(() -> !prefs().getString(str(R.string.pref_lastPushedFCM), "").isEmpty());
        String token = prefs().getString(str(R.string.pref_lastPushedFCM), "");
        otherUser("bruno@example.com", "Bruno", "male");
        // While the user is signed in, a buddy request to them must queue one message for that
        // token.
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        assertEquals(1, outbox(token).length());

        // While isLineBusy is true, log out is refused with a toast and no confirm dialog.
        MyApplication.isLineBusy.setValue(true);
        account.requireView().findViewById(R.id.logoutBtn).performClick();
        assertEquals(str(R.string.disconnect_the_call_first), ShadowToast.getTextOfLatestToast());
        MyApplication.isLineBusy.setValue(false);
        account.requireView().findViewById(R.id.logoutBtn).performClick();
        Dialog confirm = awaitDialog(str(R.string.confirm_logout));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.logging_out), ShadowToast.getTextOfLatestToast());
        // Log out clears app data. A later request queues nothing for the old token, so log out
        // also stopped messages to it.
        waitFor(this::dataCleared);
        otherUser("carla@example.com", "Carla", "female");
        http("POST", "/api/buddy/send_request", "{" + otherCred("carla@example.com") + ",\"to_user\":\"" + me + "\"}");
        assertEquals(0, outbox(token).length());

        // signed in again: My Account -> my profile -> menu -> delete account, with the code typed
        signInApp("asha@example.com", "Asha");
        ProfileViewerActivity mine = ownProfile(myAccount(launch()));
        // A wrong code is refused with invalid_code, and the account still exists on the server.
        deleteWithCode(mine, "123");
        assertEquals(str(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertTrue(new NetworkJobs().getUser().has("user"));
        // Passing null types the code read from the dialog, so the delete goes through.
        deleteWithCode(mine, null);
        Dialog done = awaitDialog(str(R.string.processing_delete_request));
        press(done, DialogInterface.BUTTON_NEUTRAL);
        Intent login = started(mine);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After the neutral button, login starts with CLEAR_TASK and the server no longer has the
        // user.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new NetworkJobs().getUser().has("user"));
    }

    /** Opens the profile menu's "delete account" and types the code (the one shown when null). */
    private void deleteWithCode(ProfileViewerActivity mine, String typed) throws Exception {
        mine.findViewById(R.id.menu_btn).performClick();
        clickPopupItem(R.id.item_delete_account);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's custom view is the code field itself.
        EditText code = (EditText) shadowOf((android.app.AlertDialog) d).getView();
        // Pulls the six digits after "type this code:" out of all the dialog's text. If the phrase
        // is missing, replaceAll leaves the whole text and the typed code will be wrong.
        String shown = texts(d).replaceAll("(?s).*type this code: (\\d{6}).*", "$1");
        code.setText(typed == null ? shown : typed);
        press(d, DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    // ---- helpers ------------------------------------------------------------------------------

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start, resume and visible. The controller is
        // recorded so closeAll() can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** The launcher icon tapped. */
    private HomeActivity launch() {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER is how the launcher starts the app.
        return open(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Taps "Sign in with Google"; the stand-in's sign-in screen picks the device account and answers. */
    private void googleSignIn(LoginActivity login) {
        login.findViewById(R.id.sign_in_button).performClick();
        Intent hub = null;
        // Drains every started intent and keeps the last SignInHubActivity one. Other starts, such
        // as the EULA started when login opens, are discarded.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (SignInHubActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) hub = i;
        }
        assertNotNull(hub);
        // The hub activity is only created. Its result code and intent are read from its shadow
        // and handed to the login screen as the sign-in's answer.
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, hub).create().get();
        shadowOf(login).receiveResult(hub, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private MyAccountFragment myAccount(HomeActivity home) throws Exception {
        ((ViewPager2) home.findViewById(R.id.home_pager)).setCurrentItem(3, false);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("f3") != null
                && home.getSupportFragmentManager().findFragmentByTag("f3").getView() != null);
        MyAccountFragment f = (MyAccountFragment) home.getSupportFragmentManager().findFragmentByTag("f3");
        // Waits for the fragment's own loading to finish so its buttons act on loaded data.
        waitFor(() -> f.requireView().findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        return f;
    }

    /** My Account -> "My profile": the own profile, loaded. */
    private ProfileViewerActivity ownProfile(MyAccountFragment account) throws Exception {
        account.requireView().findViewById(R.id.myProfileBtn).performClick();
        ProfileViewerActivity mine = open(ProfileViewerActivity.class, started(account.requireActivity()));
        // Waits until the action button reads edit_profile, the sign that the user's own profile
        // has finished loading.
        waitFor(() -> str(R.string.edit_profile).equals(text(mine, R.id.action_btn)));
        return mine;
    }

    /**
     * Clicks next and asserts the pager moved exactly one page, so a refused page fails the test
     * here.
     */
    private static void next(WelcomeActivity w) {
        ViewPager pager = w.findViewById(R.id.welcome_pager);
        int page = pager.getCurrentItem();
        w.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(page + 1, pager.getCurrentItem());
    }

    private static void select(Spinner s, int position) {
        s.setSelection(position);
        // With real spinner selection, setSelection takes effect only on layout, so the listener
        // is called directly to apply the choice now.
        s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
    }

    private static Object[] adapterItems(Spinner s) {
        Object[] items = new Object[s.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) items[i] = s.getAdapter().getItem(i);
        return items;
    }

    /**
     * Finds the item by its menu id in the latest popup's list, so item order doesn't matter; a
     * missing id fails the test.
     */
    private void clickPopupItem(int itemId) {
        idle();
        PopupWindow w = shadowOf((Application) context).getLatestPopupWindow();
        ListView list = (ListView) w.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    /**
     * Polls until the newest dialog is showing and contains the text. An older dialog with the
     * same text no longer counts once a newer one exists.
     */
    private static Dialog awaitDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Works with both AppCompat and platform AlertDialogs, since this test meets both kinds.
     */
    private static void press(Dialog d, int which) {
        Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    /** The activity last started (the queue of started activities is the app's, emptied here). */
    private static Intent started(Activity a) {
        idle();
        Intent last = null;
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) last = i;
        assertNotNull("nothing started", last);
        return last;
    }

    /**
     * Discards starts until one matches cls, leaving any later starts queued for the next call.
     */
    private static Intent startedOf(Activity a, Class<?> cls) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /**
     * Joins the text of every TextView in the dialog's view tree, one per line and depth first, so
     * the title, message and buttons can be searched as one string.
     */
    private static String texts(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a file straight from the test server at SERVER plus the given path.
     */
    private static byte[] fetch(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(SERVER + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * True once the app has asked ActivityManager to clear its user data.
     */
    private boolean dataCleared() {
        return shadowOf((ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared();
    }

    private void grantNotifications() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * A complete profile for updateProfile, enough for the next sign-in to count as a returning
     * user.
     */
    private static BuddyData profile(String name) {
        return new BuddyData().setName(name).setDob(946684800000L).setCountry("India").setGender("female")
                .setLanguage("Hindi").setAbout("I like English.").setDpUrl(MyApplication.NO_DP_URL)
                .setHobbies(new ArrayList<>(Arrays.asList("Reading")));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String str(int id) {
        return context.getString(id);
    }

    /**
     * Runs every task queued on the main looper, including posts that background threads have
     * already made. Work still running off the main thread is not waited for.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
