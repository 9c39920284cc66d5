/*
 * Robolectric tests that drive the app's screens against the stub server: finding buddies,
 * profiles and buddy requests, reports, the block list, profile links and shared text, and admin
 * tools. Each test sets up server state through the base class, with other users created by raw
 * REST and this user through NetworkJobs. Activities never launch each other here: an intent a
 * screen starts is read back with started(), and the next activity is built by hand from that
 * intent. Because the main looper is paused, each tap is followed by an idle and each background
 * result is awaited with waitFor. Pushes the server queued are checked by their notificationType.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.teltetro.skyhighenglish.activities.AllCallLogActivity;
import com.teltetro.skyhighenglish.activities.BlocklistActivity;
import com.teltetro.skyhighenglish.activities.BuddyFinderActivity;
import com.teltetro.skyhighenglish.activities.BuddyListActivity;
import com.teltetro.skyhighenglish.activities.BuddySearchActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.DevNotesActivity;
import com.teltetro.skyhighenglish.activities.DpViewerActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.LoadingScreenActivity;
import com.teltetro.skyhighenglish.activities.NameHistoryActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.activities.ReportActivity;
import com.teltetro.skyhighenglish.activities.SettingsActivity;
import com.teltetro.skyhighenglish.activities.WelcomeActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Jobs 15-19, 26 and 27: finding buddies, profiles and buddy requests, reports, the block list, links and sharing, admin tools. */
public class BuddyJobsTest extends AppTestBase {

    /**
     * The email of this device's user; the admin tests also use it to grant or withdraw admin
     * rights on the stub.
     */
    private static final String ME = "mina@example.com";
    /**
     * Server id of this device's user, set afresh by signInApp before every test.
     */
    private String me;

    /**
     * Runs after the base resetState, so the server is empty when signInApp creates this user.
     */
    @Before
    public void freshDevice() throws Exception {
        // Clears the static pending share text, which otherwise carries over between tests and,
        // per the share test, hides Home's buddy suggestions.
        MyApplication.shareText = "";
        // Wipes the local database so buddies stored by an earlier test cannot show up in lists.
        new DatabaseJobs().deleteAllData();
        me = signInApp(ME, "Mina Rao");
    }

    // ---- job 15 -------------------------------------------------------------------------------

    @Test
    public void homeSuggestionStripAndSearchBox() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        otherUser("bruno@example.com", "Bruno Costa", "male");
        String carla = otherUser("carla@example.com", "Carla Dias", "female");
        // a user with a pending request is no suggestion
        http("POST", "/api/buddy/send_request", "{" + otherCred("carla@example.com") + ",\"to_user\":\"" + me + "\"}");

        HomeActivity home = launchHome();
        RecyclerView strip = home.findViewById(R.id.suggestionRecyclerView);
        // Exactly 2 suggestions are expected: three other users, minus the one with a pending
        // request to this user.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        // Lets the strip lay out, because findViewHolderForAdapterPosition returns null for
        // positions not yet bound.
        settle();
        int anaAt = -1;
        // The order of suggestions is not fixed, so the loop finds which of the two positions
        // holds the first user and checks that the requester is at neither.
        for (int i = 0; i < 2; i++) {
            TextView name = strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            if (name.getText().toString().equals("Ana Silva")) anaAt = i;
            assertFalse(name.getText().toString().equals("Carla Dias"));
        }
        strip.findViewHolderForAdapterPosition(anaAt).itemView.performClick();
        assertEquals(ana, started(home, ProfileViewerActivity.class).getStringExtra("userID"));

        EditText box = home.findViewById(R.id.searchBox);
        // The IME search action on the box is what opens the search screen; the query travels as
        // the extra "q".
        box.setText("carla");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = started(home, BuddySearchActivity.class);
        assertEquals("carla", search.getStringExtra("q"));

        // Built from the captured intent, since Robolectric does not start the activity on its
        // own.
        BuddySearchActivity results = Robolectric.buildActivity(BuddySearchActivity.class, search).setup().get();
        ListView list = results.findViewById(R.id.resultList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // With a null view, the list's item listener still gets position 0, the only result.
        list.performItemClick(null, 0, 0);
        Intent profile = started(results, ProfileViewerActivity.class);
        assertEquals(carla, profile.getStringExtra("userID"));
        assertEquals("Carla Dias", profile.getStringExtra("name"));

        // nobody by that name
        ((EditText) results.findViewById(R.id.search_box)).setText("zoltan");
        // A second search from inside the results screen; a query that matches nobody must show
        // the nothing-found status rather than an empty list.
        results.findViewById(R.id.search_btn).performClick();
        waitFor(() -> results.findViewById(R.id.statusTxt).getVisibility() == View.VISIBLE
                && text(results, R.id.statusTxt).equals(results.getString(R.string.nothing_found)));

        // Home's view rebuilt while its fragment lives on: the loaded suggestions show again
        androidx.fragment.app.Fragment homeTab = home.getSupportFragmentManager().findFragmentByTag("f0");
        // Detaching and re-attaching destroys and recreates only the fragment's view, not the
        // fragment. The new strip must be visible with both suggestions at once, refilled from
        // data the fragment kept, with no load awaited.
        home.getSupportFragmentManager().beginTransaction().detach(homeTab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(homeTab).commitNow();
        RecyclerView rebuilt = homeTab.requireView().findViewById(R.id.suggestionRecyclerView);
        assertEquals(View.VISIBLE, rebuilt.getVisibility());
        assertEquals(2, rebuilt.getAdapter().getItemCount());
    }

    // ---- job 16 -------------------------------------------------------------------------------

    @Test
    public void buddyFinderRecommendationsAndRequests() throws Exception {
        otherUser("ana@example.com", "Ana Silva", "female");
        String bruno = otherUser("bruno@example.com", "Bruno Costa", "male");
        String carla = otherUser("carla@example.com", "Carla Dias", "female");
        // State for the finder: one incoming request from the second user, one outgoing request to
        // the third, and this account made private.
        http("POST", "/api/buddy/send_request", "{" + otherCred("bruno@example.com") + ",\"to_user\":\"" + me + "\"}");
        assertEquals("request_created", new NetworkJobs().sendBuddyRequest(carla).getString("status"));
        // Making the account private before Home opens is what later replaces the recommendations
        // with an error.
        new NetworkJobs().setPref("isPrivate", "true");

        // the received-requests button on Home opens the finder on its second page
        HomeActivity home = launchHome();
        // This button opens the finder already on page 1, the received requests.
        home.findViewById(R.id.request_received_btn).performClick();
        // The controller is kept so the test can later pause and resume the finder, as happens
        // when the user returns from settings.
        org.robolectric.android.controller.ActivityController<BuddyFinderActivity> finderCtl =
                Robolectric.buildActivity(BuddyFinderActivity.class, started(home, BuddyFinderActivity.class)).setup();
        BuddyFinderActivity finder = finderCtl.get();
        ViewPager2 pager = finder.findViewById(R.id.buddy_pager);
        assertEquals(1, pager.getCurrentItem());

        // Page views come from fragments tagged by position, and pageView waits until that
        // fragment has a view.
        ListView received = pageView(finder, 1).findViewById(R.id.buddyReqReceivedList);
        waitFor(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1);
        received.performItemClick(null, 0, 0);
        assertEquals(bruno, started(finder, ProfileViewerActivity.class).getStringExtra("userID"));

        // The reqSent tab moves the pager to page 2, which lists the one outgoing request by name.
        finder.findViewById(R.id.reqSent).performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView sent = pageView(finder, 2).findViewById(R.id.buddyReqSentList);
        waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 1);
        assertEquals("Carla Dias", ((com.teltetro.skyhighenglish.models.BuddyData) sent.getAdapter().getItem(0)).getName());

        // a private account gets no recommendations, and a way to its settings; back from there, the list
        finder.findViewById(R.id.recommendations).performClick();
        // For a private account, recommendations page 0 shows the private-user error and a
        // settings button instead of a list.
        View recPage = pageView(finder, 0);
        TextView status = recPage.findViewById(R.id.statusTxt);
        waitFor(() -> status.getText().toString().equals(finder.getString(R.string.private_user_error)));
        View settings = recPage.findViewById(R.id.settingsBtn);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        started(finder, SettingsActivity.class);
        // Privacy is switched off directly on the server, since the settings screen is never built
        // here.
        new NetworkJobs().setPref("isPrivate", "false"); // what the private-account switch there sends
        // Pausing and resuming stands for the finder returning to the foreground. The page must
        // reload and list all three other users, including those with pending requests, and hide
        // the settings button.
        finderCtl.pause().resume();
        ListView recs = recPage.findViewById(R.id.buddyRecList);
        waitFor(() -> recs.getAdapter() != null && recs.getAdapter().getCount() == 3);
        assertEquals(View.GONE, settings.getVisibility());
    }

    // ---- job 17 -------------------------------------------------------------------------------

    @Test
    public void profileSendCancelSendAcceptedThenRemove() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        // openProfile returns only once the busy bar is gone and the action button is enabled.
        ProfileViewerActivity pv = openProfile(ana, "Ana Silva");
        assertEquals("Ana Silva", text(pv, R.id.name_text));
        assertEquals("Brazil", text(pv, R.id.nationality_text));
        assertEquals(pv.getString(R.string.add_buddy), text(pv, R.id.action_btn));

        // The first tap sends a request: the button flips to cancel, and the other user's token
        // receives a buddy_request push.
        tapAction(pv);
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.cancel_buddy_request)));
        assertEquals("buddy_request", outbox("token-" + ana).getJSONObject(0).getJSONObject("data").getString("notificationType"));

        // The second tap asks for confirmation. The positive button withdraws the request, leaving
        // no incoming request on the other user's side (fromMe false).
        tapAction(pv);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.add_buddy)));
        assertEquals(0, requestsOf("ana@example.com", false).length());

        // The third tap sends the request again, so the other user has one to accept.
        tapAction(pv);
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.cancel_buddy_request)));
        // Ana's own app accepts it
        JSONObject accepted = new JSONObject(http("POST", "/api/buddy/accept_request", "{" + otherCred("ana@example.com") + ",\"user_id\":\"" + me + "\"}"));
        assertEquals("request_accepted", accepted.getString("status"));

        // A buddy's profile hides the action button, shows the call/text controls, and counts one
        // friend.
        ProfileViewerActivity buddy = openProfile(ana, "Ana Silva");
        assertEquals(View.VISIBLE, buddy.findViewById(R.id.call_or_text_parent).getVisibility());
        assertEquals(View.GONE, buddy.findViewById(R.id.action_btn).getVisibility());
        assertEquals("1", text(buddy, R.id.friends_count_text));

        // Removing the buddy from the menu, once confirmed, brings back the add button and empties
        // the other side's friend list.
        tapMenu(buddy, R.id.item_remove_buddy);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> buddy.findViewById(R.id.action_btn).getVisibility() == View.VISIBLE
                && text(buddy, R.id.action_btn).equals(buddy.getString(R.string.add_buddy)));
        assertEquals(0, new JSONObject(http("POST", "/api/user/get_friends", "{" + otherCred("ana@example.com") + "}")).getJSONArray("friends").length());
    }

    @Test
    public void profileRespondAcceptAndReject() throws Exception {
        // Two incoming requests, one accepted and one rejected. The respond dialog uses its own
        // accept and reject views rather than AlertDialog buttons.
        String bruno = otherUser("bruno@example.com", "Bruno Costa", "male");
        String carla = otherUser("carla@example.com", "Carla Dias", "female");
        for (String from : new String[]{"bruno@example.com", "carla@example.com"}) {
            http("POST", "/api/buddy/send_request", "{" + otherCred(from) + ",\"to_user\":\"" + me + "\"}");
        }

        ProfileViewerActivity pv = openProfile(bruno, "Bruno Costa");
        assertEquals(pv.getString(R.string.respond_to_buddy_request), text(pv, R.id.action_btn));
        tapAction(pv);
        // Accepting shows the call/text controls, pushes buddy_request_accepted with this user's
        // id to the requester, and adds the requester to the local database.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        waitFor(() -> pv.findViewById(R.id.call_or_text_parent).getVisibility() == View.VISIBLE);
        JSONObject push = outbox("token-" + bruno).getJSONObject(0).getJSONObject("data");
        assertEquals("buddy_request_accepted", push.getString("notificationType"));
        assertEquals(me, push.getString("userId"));
        // the accepted buddy is now in the local list
        waitFor(() -> new DatabaseJobs().getAllUserIDs().contains(bruno));

        ProfileViewerActivity pv2 = openProfile(carla, "Carla Dias");
        tapAction(pv2);
        // Rejecting brings back the add button and leaves the requester with no outgoing requests
        // (fromMe true).
        ShadowDialog.getLatestDialog().findViewById(R.id.reject).performClick();
        waitFor(() -> text(pv2, R.id.action_btn).equals(pv2.getString(R.string.add_buddy)));
        assertEquals(0, requestsOf("carla@example.com", true).length());
    }

    @Test
    public void profileBlockUnblockCopyLinkPhotoAndOwnProfile() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        ProfileViewerActivity pv = openProfile(ana, "Ana Silva");

        // Copy puts the profile link, ending in the user's id, on the clipboard and shows the
        // copied toast.
        tapMenu(pv, R.id.item_copy_profile_url);
        ClipboardManager cb = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("https://profiles.example/user_profile?user_id=" + ana, cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(pv.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // The avatar opens the photo viewer with the same photo URL openProfile passed as an
        // extra.
        pv.findViewById(R.id.avatar).performClick();
        Intent photo = started(pv, DpViewerActivity.class);
        assertEquals(MyApplication.NO_DP_URL, photo.getStringExtra("dp_url"));
        DpViewerActivity dp = Robolectric.buildActivity(DpViewerActivity.class, photo).setup().get();
        // This only checks that the viewer set some drawable on its canvas.
        waitFor(() -> ((android.widget.ImageView) dp.findViewById(R.id.canvas)).getDrawable() != null);

        // Blocking needs confirmation. Afterwards the button offers unblock, the about text is
        // replaced, and the server's block list holds one entry.
        tapMenu(pv, R.id.item_block);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.unblock_user)));
        assertEquals(pv.getString(R.string.blocked_user), text(pv, R.id.about_text));
        assertEquals(1, blocklistOfMe().size());

        // On a blocked profile, the action button unblocks directly, with no dialog.
        tapAction(pv);
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.add_buddy)));
        assertEquals(0, blocklistOfMe().size());

        // own profile (My Account opens it without a user id): edit opens the profile editor
        ProfileViewerActivity own = openProfile(null, null);
        assertEquals("Mina Rao", text(own, R.id.name_text));
        assertEquals(own.getString(R.string.edit_profile), text(own, R.id.action_btn));
        assertFalse(menu(own).getMenu().findItem(R.id.item_report).isVisible());
        tapAction(own);
        started(own, WelcomeActivity.class);
    }

    /** The buddy-request refusals the server derives from its state: private account, blocked, already requested. */
    @Test
    public void buddyRequestRefusals() throws Exception {
        String dora = otherUser("dora@example.com", "Dora Lima", "female");
        // The target makes her account private on the server before her profile is opened, so the
        // screen still offers add buddy.
        http("POST", "/api/user/set_prefs", "{" + otherCred("dora@example.com") + ",\"isPrivate\":\"true\"}");
        ProfileViewerActivity pv = openProfile(dora, "Dora Lima");
        tapAction(pv);
        // The refusal shows its own toast, and the add button must come back enabled rather than
        // stay busy.
        waitFor(() -> pv.getString(R.string.not_accepting_buddy_requests).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.add_buddy)) && pv.findViewById(R.id.action_btn).isEnabled());

        // Eve blocks this user while her profile is open
        String eve = otherUser("eve@example.com", "Eve Rocha", "female");
        // The profile is opened first and the block happens on the server afterwards, so the
        // screen still shows add buddy when it is tapped.
        ProfileViewerActivity pv2 = openProfile(eve, "Eve Rocha");
        http("POST", "/api/user/block_user", "{" + otherCred("eve@example.com") + ",\"userToBlock\":\"" + me + "\"}");
        tapAction(pv2);
        // The refused request must switch the screen to the blocked message, show a generic error
        // toast and hide the action button.
        waitFor(() -> text(pv2, R.id.about_text).equals(pv2.getString(R.string.blocked_msg)));
        assertEquals(pv2.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pv2.findViewById(R.id.action_btn).getVisibility());

        // a request already sent (from another screen) while this profile showed "add buddy"
        String finn = otherUser("finn@example.com", "Finn Melo", "male");
        ProfileViewerActivity pv3 = openProfile(finn, "Finn Melo");
        // The request is sent outside the screen, so the tap below hits a duplicate. The screen
        // must then show cancel, and the server must still hold only one request.
        new NetworkJobs().sendBuddyRequest(finn);
        tapAction(pv3);
        waitFor(() -> text(pv3, R.id.action_btn).equals(pv3.getString(R.string.cancel_buddy_request)));
        assertEquals(pv3.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requestsOf("finn@example.com", false).length());
    }

    // ---- job 18 -------------------------------------------------------------------------------

    @Test
    public void reportUserEmptyCommentRefused() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        String admin = otherUser("zed@example.com", "Zed Admin", "male");
        // The stub's admin endpoint flags the second user as admin, and the report's push is
        // expected at that user's token.
        http("POST", "/_stub/admin", "{\"email\":\"zed@example.com\",\"admin\":true}");
        ProfileViewerActivity pv = openProfile(ana, "Ana Silva");
        tapMenu(pv, R.id.item_report);
        Intent report = started(pv, ReportActivity.class);
        assertEquals(ana, report.getStringExtra("userId"));

        ReportActivity ra = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        assertEquals("Ana Silva", text(ra, R.id.nameTxt));
        ((EditText) ra.findViewById(R.id.commentBox)).setText("   ");
        ra.findViewById(R.id.sendBtn).performClick();
        assertEquals(ra.getString(R.string.report_empty_comment_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ra.isFinishing());

        ((EditText) ra.findViewById(R.id.commentBox)).setText("Rude during a call.");
        ra.findViewById(R.id.sendBtn).performClick();
        // A real comment is sent. The screen finishes, and the admin receives a user_report push
        // naming the reported user.
        waitFor(ra::isFinishing);
        assertEquals(ra.getString(R.string.report_sent_msg), ShadowToast.getTextOfLatestToast());
        JSONObject push = outbox("token-" + admin).getJSONObject(0).getJSONObject("data");
        assertEquals("user_report", push.getString("notificationType"));
        assertEquals(ana, push.getString("userId"));
    }

    // ---- job 19 -------------------------------------------------------------------------------

    @Test
    public void blockListToProfileToUnblock() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        String bruno = otherUser("bruno@example.com", "Bruno Costa", "male");
        // Both users are blocked through NetworkJobs before Home opens, so the list loads with 2
        // entries.
        new NetworkJobs().blockUser(ana);
        new NetworkJobs().blockUser(bruno);

        // My Account's block list button
        HomeActivity home = launchHome();
        // My Account moves Home's pager to page 3, which holds the block list button.
        home.findViewById(R.id.myAccount).performClick();
        pageView(home, 3).findViewById(R.id.blocklistBtn).performClick();
        org.robolectric.android.controller.ActivityController<BlocklistActivity> ctl =
                Robolectric.buildActivity(BlocklistActivity.class, started(home, BlocklistActivity.class)).setup();
        BlocklistActivity bl = ctl.get();
        ListView list = bl.findViewById(R.id.blocklist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The list order is not assumed; the first user's position is found by comparing ids.
        int anaAt = ((com.teltetro.skyhighenglish.models.BuddyData) list.getAdapter().getItem(0)).getEbUserId().equals(ana) ? 0 : 1;
        list.performItemClick(null, anaAt, anaAt);
        Intent open = started(bl, ProfileViewerActivity.class);
        // Paused because the block list goes behind the profile it opened.
        ctl.pause();

        ProfileViewerActivity pv = Robolectric.buildActivity(ProfileViewerActivity.class, open).setup().get();
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.unblock_user)));
        tapAction(pv);
        waitFor(() -> text(pv, R.id.action_btn).equals(pv.getString(R.string.add_buddy)));

        // Resuming reloads the list, so the user just unblocked disappears and 1 entry is left.
        ctl.resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The second unblock happens outside the screen; another pause and resume must show the
        // empty-list status.
        new NetworkJobs().unblockUser(bruno);
        ctl.pause().resume();
        waitFor(() -> text(bl, R.id.statusTxt).equals(bl.getString(R.string.list_empty)));
    }

    // ---- job 26 -------------------------------------------------------------------------------

    @Test
    public void profileLinkAndSharedTextIntoChat() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        // A browsable VIEW intent for the profile link must resolve to the loading screen, which
        // forwards the user id to the profile viewer.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://profiles.example/user_profile?user_id=" + ana))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoadingScreenActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class, link).setup().get();
        Intent open = started(loading, ProfileViewerActivity.class);
        assertEquals(ana, open.getStringExtra("userID"));
        ProfileViewerActivity pv = Robolectric.buildActivity(ProfileViewerActivity.class, open).setup().get();
        waitFor(() -> text(pv, R.id.name_text).equals("Ana Silva"));

        // make them buddies, then share a text into the app
        new NetworkJobs().sendBuddyRequest(ana);
        http("POST", "/api/buddy/accept_request", "{" + otherCred("ana@example.com") + ",\"user_id\":\"" + me + "\"}");
        Thread.sleep(2100); // the request's own buddy-list refresh is done, and its 2 s fetch throttle over
        // A plain-text SEND intent also resolves to the loading screen, which should keep the text
        // and open Home on page 1, the buddy list.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "How do you say this in English?");
        assertEquals(LoadingScreenActivity.class.getName(), context.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        LoadingScreenActivity shared = Robolectric.buildActivity(LoadingScreenActivity.class, share).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(shared, HomeActivity.class)).setup().get();
        ViewPager2 pager = home.findViewById(R.id.home_pager);
        assertEquals(1, pager.getCurrentItem());
        // no buddy suggestions while a share is pending
        assertEquals(View.GONE, pageView(home, 0).findViewById(R.id.suggestionBoxParent).getVisibility());
        settle();

        ListView buddies = pageView(home, 1).findViewById(R.id.buddyList);
        waitFor(() -> buddies.getAdapter() != null && buddies.getAdapter().getCount() == 1);
        // Tapping the only buddy opens a chat with friendId. The chat screen puts the shared text
        // into its message box and clears MyApplication.shareText, so the text is used only once.
        buddies.performItemClick(null, 0, 0);
        Intent chat = started(home, ChatActivity.class);
        assertEquals(ana, chat.getStringExtra("friendId"));
        ChatActivity ca = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        waitFor(() -> ((EditText) ca.findViewById(R.id.msg_box)).getText().toString().equals("How do you say this in English?"));
        assertEquals("", MyApplication.shareText);
    }

    // ---- job 27 -------------------------------------------------------------------------------

    @Test
    public void adminToolsOnProfile() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        String bruno = otherUser("bruno@example.com", "Bruno Costa", "male");
        // The second and third users become buddies, so the admin's view of the second user's
        // buddies lists one entry.
        http("POST", "/api/buddy/send_request", "{" + otherCred("ana@example.com") + ",\"to_user\":\"" + bruno + "\"}");
        http("POST", "/api/buddy/accept_request", "{" + otherCred("bruno@example.com") + ",\"user_id\":\"" + ana + "\"}");
        // Ana renames herself; a second account signs in on her device
        http("POST", "/api/user/signin", "{" + otherCred("ana@example.com") + ",\"name\":\"Ana Silva\",\"photo\":\"\",\"deviceId\":\"dev-ana\"}");
        http("PATCH", "/api/user/update", "{" + otherCred("ana@example.com") + ",\"name\":\"Ana S.\",\"dob\":\"\",\"country\":\"Brazil\",\"interests\":[],\"aboutText\":\"Hi\",\"gender\":\"female\",\"nativeLanguage\":\"Portuguese\",\"photo\":\"\"}");
        http("POST", "/api/user/signin", "{" + otherCred("ana2@example.com") + ",\"name\":\"Ana Two\",\"photo\":\"\",\"deviceId\":\"dev-ana\"}");
        // Leaves one finished call on the server for the call history below.
        callBetween("ana@example.com", bruno);

        // not an admin: none of it
        ProfileViewerActivity plain = openProfile(ana, "Ana S.");
        // Without admin rights, the user data text is hidden and the call history item is
        // invisible.
        assertEquals(View.GONE, plain.findViewById(R.id.user_data_text).getVisibility());
        assertFalse(menu(plain).getMenu().findItem(R.id.item_view_ch).isVisible());

        // Admin rights are granted on the stub, and a new profile is opened to show them, with the
        // account email in the user data.
        http("POST", "/_stub/admin", "{\"email\":\"" + ME + "\",\"admin\":true}");
        ProfileViewerActivity pv = openProfile(ana, "Ana S.");
        assertEquals(View.VISIBLE, pv.findViewById(R.id.user_data_text).getVisibility());
        assertTrue(text(pv, R.id.user_data_text).contains("Email: ana@example.com"));

        tapMenu(pv, R.id.item_view_ch);
        Intent ch = started(pv, AllCallLogActivity.class);
        // The extra otOnly is false here, and the call history lists the single call made by
        // callBetween.
        assertFalse(ch.getBooleanExtra("otOnly", true));
        AllCallLogActivity calls = Robolectric.buildActivity(AllCallLogActivity.class, ch).setup().get();
        RecyclerView callList = calls.findViewById(R.id.callList);
        waitFor(() -> callList.getAdapter() != null && callList.getAdapter().getItemCount() == 1);

        tapMenu(pv, R.id.item_dev_notes);
        Intent notesIntent = started(pv, DevNotesActivity.class);
        DevNotesActivity notes = Robolectric.buildActivity(DevNotesActivity.class, notesIntent).setup().get();
        EditText box = notes.findViewById(R.id.notes_box);
        // An empty box with save enabled means the notes loaded. settle lets pending frames run
        // before typing.
        waitFor(() -> box.getText().toString().isEmpty() && notes.findViewById(R.id.save_btn).isEnabled());
        settle();
        box.setText("Asked about the refund twice.");
        notes.findViewById(R.id.save_btn).performClick();
        // String.valueOf guards against a null latest toast text while no toast has appeared yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("saved"));
        // A second notes screen built from the same intent must load the saved text back from the
        // server.
        DevNotesActivity again = Robolectric.buildActivity(DevNotesActivity.class, notesIntent).setup().get();
        waitFor(() -> text(again, R.id.notes_box).equals("Asked about the refund twice."));

        tapMenu(pv, R.id.item_view_buddies);
        BuddyListActivity buddies = Robolectric.buildActivity(BuddyListActivity.class, started(pv, BuddyListActivity.class)).setup().get();
        ListView bList = buddies.findViewById(R.id.bList);
        // The admin's view of the second user's buddies has one entry, which opens that buddy's
        // profile.
        waitFor(() -> bList.getAdapter() != null && bList.getAdapter().getCount() == 1);
        bList.performItemClick(null, 0, 0);
        assertEquals(bruno, started(buddies, ProfileViewerActivity.class).getStringExtra("userID"));

        tapMenu(pv, R.id.item_view_all_accounts);
        Intent accounts = started(pv, BuddySearchActivity.class);
        // All accounts opens the search screen with the device id from the sign-in, and both
        // accounts on that device are found.
        assertEquals("dev-ana", accounts.getStringExtra("uniqueDeviceId"));
        BuddySearchActivity same = Robolectric.buildActivity(BuddySearchActivity.class, accounts).setup().get();
        ListView found = same.findViewById(R.id.resultList);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);

        tapMenu(pv, R.id.item_name_history);
        NameHistoryActivity nh = Robolectric.buildActivity(NameHistoryActivity.class, started(pv, NameHistoryActivity.class)).setup().get();
        // The name history shows both the old and the new name.
        waitFor(() -> text(nh, R.id.nh_text).contains("Ana Silva") && text(nh, R.id.nh_text).contains("Ana S."));
    }

    @Test
    public void devNotesRefusedByTheServerShowAnErrorAndCannotBeSaved() throws Exception {
        String ana = otherUser("ana@example.com", "Ana Silva", "female");
        http("POST", "/_stub/admin", "{\"email\":\"" + ME + "\",\"admin\":true}");
        ProfileViewerActivity pv = openProfile(ana, "Ana Silva");
        tapMenu(pv, R.id.item_dev_notes);
        Intent notesIntent = started(pv, DevNotesActivity.class);
        // Rights are withdrawn after the notes intent is captured but before its screen is built,
        // so its load is refused.
        http("POST", "/_stub/admin", "{\"email\":\"" + ME + "\",\"admin\":false}");   // admin rights withdrawn meanwhile
        DevNotesActivity notes = Robolectric.buildActivity(DevNotesActivity.class, notesIntent).setup().get();
        waitFor(() -> text(notes, R.id.notes_box).equals(context.getString(R.string.error)));
        assertFalse(notes.findViewById(R.id.save_btn).isEnabled());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private HomeActivity launchHome() throws Exception {
        // A launcher intent aimed at HomeActivity, as a tap on the app icon. settle then lets the
        // pager's first pages lay out.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, HomeActivity.class.getName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        settle();
        return home;
    }

    /** ProfileViewerActivity as its callers open it (userID, name, photo extras), once the profile has loaded. */
    private ProfileViewerActivity openProfile(String userId, String name) throws Exception {
        Intent i = new Intent(context, ProfileViewerActivity.class);
        // Extras are added only for another user's profile; without them, the viewer shows this
        // user's own profile.
        if (userId != null) i.putExtra("userID", userId).putExtra("name", name).putExtra("photo", MyApplication.NO_DP_URL);
        ProfileViewerActivity pv = Robolectric.buildActivity(ProfileViewerActivity.class, i).setup().get();
        // Loaded means the busy bar is gone and the action button is enabled, and tests tap only
        // after that.
        waitFor(() -> pv.findViewById(R.id.busy_bar).getVisibility() == View.GONE && pv.findViewById(R.id.action_btn).isEnabled());
        return pv;
    }

    private static void tapAction(ProfileViewerActivity pv) {
        // Checking enabled first makes a tap on a busy screen fail the test instead of doing
        // nothing. The idle afterwards runs the click's posted work.
        assertTrue(pv.findViewById(R.id.action_btn).isEnabled());
        pv.findViewById(R.id.action_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupMenu menu(ProfileViewerActivity pv) throws Exception {
        // Reads the activity's private field named menu by reflection, because tests need its
        // items' visibility; renaming that field breaks these helpers.
        java.lang.reflect.Field f = ProfileViewerActivity.class.getDeclaredField("menu");
        f.setAccessible(true);
        return (PopupMenu) f.get(pv);
    }

    /** The profile's menu button, then one of its (visible) items. */
    private static void tapMenu(ProfileViewerActivity pv, int itemId) throws Exception {
        // Opens the menu, then invokes the item through the menu itself so the activity's own item
        // handler runs. The assertion refuses items the user could not see.
        pv.findViewById(R.id.menu_btn).performClick();
        PopupMenu m = menu(pv);
        assertTrue(m.getMenu().findItem(itemId).isVisible());
        m.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity `from` started of the given class (others it started on the way are skipped). */
    private static Intent started(Activity from, Class<?> cls) {
        Intent i;
        // Consumes started intents in order and discards those for other classes. Each intent can
        // match only once, and a skipped one is gone for later calls.
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + cls.getSimpleName());
    }

    /** The view of a ViewPager2 page (FragmentStateAdapter tags its fragments "f" + position). */
    private static View pageView(FragmentActivity a, int position) throws Exception {
        // Waits because ViewPager2 creates page fragments, and their views, lazily during layout.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("f" + position) != null
                && a.getSupportFragmentManager().findFragmentByTag("f" + position).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets queued frames run (layout of lists and pagers). */
    private static void settle() {
        // Advances the paused looper's clock by 100 ms, which also runs delayed posts that fall
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static JSONArray requestsOf(String email, boolean fromMe) throws Exception {
        // fromMe picks the outgoing (true) or incoming (false) requests of the user with that
        // email, as the server lists them.
        return new JSONObject(http("POST", "/api/buddy/get_all_requests", "{" + otherCred(email) + ",\"from_me\":" + fromMe + "}")).getJSONArray("results");
    }

    private static java.util.List<?> blocklistOfMe() {
        // This device's block list as NetworkJobs returns it, read directly rather than through a
        // screen.
        return new NetworkJobs().getBlocklist();
    }

    /** An answered and ended buddy call placed by another user's app over the call socket. */
    private static void callBetween(String callerEmail, String calleeId) throws Exception {
        // A fresh connection (forceNew) that carries the API key in the handshake's auth.
        Socket s = IO.socket(SERVER, IO.Options.builder().setForceNew(true)
                .setAuth(Collections.singletonMap("api_key", System.getenv("SECRETS_API_KEY"))).build());
        CountDownLatch done = new CountDownLatch(1);
        // Registered before connect, so the topics_ready reply cannot be missed.
        s.on("call_event", args -> {
            if ("topics_ready".equals(((JSONObject) args[0]).optString("event"))) done.countDown();
        });
        s.connect();
        String callId = "call-" + System.nanoTime();
        JSONObject init = new JSONObject("{" + otherCred(callerEmail) + "}").put("friends_ID", calleeId).put("callId", callId).put("callType", "voice_call");
        // Emitted in order: init, answer, end, get_topics. The server's topics_ready reply to the
        // last one signals that the whole call was handled.
        s.emit("call_init_request", init);
        s.emit("call_event", new JSONObject().put("event", "answer").put("callId", callId));
        s.emit("call_event", new JSONObject().put("event", "end").put("callId", callId));
        s.emit("call_event", new JSONObject().put("event", "get_topics").put("callId", callId));
        // Fails the test if no reply comes within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        s.close();
    }
}
