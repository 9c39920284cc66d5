/*
 * Drives the app's learning features end to end under Robolectric. Each test signs in, starts
 * screens from the intents that real entry points would send, and checks views, toasts, started
 * intents and the server's copy of the learning list. Every lookup goes through lookUp, which
 * builds the loading screen, waits for it to finish and returns the intent it started. openWord
 * then checks that this intent carries the expected word in its "data" JSON. The local word
 * database is wiped before each test, so word order and progress depend only on what that test
 * adds.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltetro.skyhighenglish.activities.BrowserActivity;
import com.teltetro.skyhighenglish.activities.GrammarActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.LoadingScreenActivity;
import com.teltetro.skyhighenglish.activities.LoginActivity;
import com.teltetro.skyhighenglish.activities.MyLearningListActivity;
import com.teltetro.skyhighenglish.activities.PostsActivity;
import com.teltetro.skyhighenglish.activities.QuizActivity;
import com.teltetro.skyhighenglish.activities.RecommendedWordsActivity;
import com.teltetro.skyhighenglish.activities.SubsActivity;
import com.teltetro.skyhighenglish.activities.WordViewActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.WordQuizGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 35-41 (learning): word lookup from its entry points, hearing a word, word extras, the learning list and
 * its sync, the quiz, grammar lessons and posts, each run from where the user starts it against the stub server.
 */
public class LearningJobsTest extends AppTestBase {

    /**
     * The app's default shared preferences, used to read and clear the dictionary version keys and
     * to read the billing token.
     */
    private SharedPreferences prefs;

    /**
     * Runs before each test so that words and progress left by an earlier test cannot change list
     * order, quiz choice or sync results.
     */
    @Before
    public void clearLocalWords() {
        new DatabaseJobs().deleteAllData();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- 35. Look up a word -------------------------------------------------------------------------

    @Test
    public void lookUpWordFromSelectedTextLinkSearchAndChips() throws Exception {
        signInApp("lena@example.com", "Lena");
        // text selected in any app ("process text"): trimmed and lower-cased before the lookup
        WordViewActivity happy = openWord(lookUp(selected(" Happy ")), "happy");
        assertEquals("Happy", text(happy.findViewById(R.id.word)));
        assertEquals("/ˈhæpi/ hap-py", text(happy.findViewById(R.id.pronunciation_all)));
        ViewGroup cards = happy.findViewById(R.id.root_layout);
        // Two children in the card container means two definitions came back for "happy". Only the
        // first card's text is checked.
        assertEquals(2, cards.getChildCount());
        assertEquals("feeling or showing pleasure or contentment", text(cards.getChildAt(0).findViewById(R.id.definition_txt)));

        // a synonym chip looks that word up
        find(cards, "glad").performClick();
        WordViewActivity glad = openWord(lookUp(shadowOf(happy).getNextStartedActivity()), "glad");
        assertEquals("Glad", text(glad.findViewById(R.id.word)));

        // a shared word link
        openWord(lookUp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://dictionary-app.example/word?word=journey"))), "journey");

        // the learning list's search box: a blank search does nothing, a word is looked up
        MyLearningListActivity list = Robolectric.buildActivity(MyLearningListActivity.class).setup().get();
        EditText box = list.findViewById(R.id.searchBox);
        // A box holding only spaces must start nothing, so the queue of started intents stays
        // empty.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(list).getNextStartedActivity());
        box.setText("Candid");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "Candid" goes through the loading screen and comes back lower-cased as "candid".
        openWord(lookUp(shadowOf(list).getNextStartedActivity()), "candid");
    }

    @Test
    public void lookUpAnswersSignedOutCachedNotFoundServerDownAndBlank() throws Exception {
        // Before sign-in, the loading screen sends the lookup to the login screen instead of
        // opening a word.
        assertEquals(LoginActivity.class.getName(), lookUp(selected("apple")).getComponent().getClassName());

        signInApp("lena@example.com", "Lena");
        openWord(lookUp(selected("apple")), "apple");
        // With the server marked down, "APPLE" still opens because it was stored on the first
        // lookup. "run" was never fetched, so it ends with no started screen and the 503 title
        // toast.
        http("POST", "/_stub/home", "{\"serverStatus\":\"down\",\"error\":\"maintenance\"}");
        openWord(lookUp(selected("APPLE")), "apple"); // kept from the first lookup
        assertNull(lookUp(selected("run")));
        assertEquals(context.getString(R.string.error503_title), ShadowToast.getTextOfLatestToast());

        http("POST", "/_stub/home", "{\"serverStatus\":\"up\"}");
        // Once the server is back up, an unknown word gives the not-found toast and a blank
        // selection gives the no-data toast, both with no screen started.
        assertNull(lookUp(selected("xyzzy")));
        assertEquals(context.getString(R.string.word404), ShadowToast.getTextOfLatestToast());
        assertNull(lookUp(selected("  ")));
        assertEquals(context.getString(R.string.no_data_received), ShadowToast.getTextOfLatestToast());
    }

    // ---- 36. Hear a word ----------------------------------------------------------------------------

    @Test
    public void hearWordOnWordAndQuizScreens() throws Exception {
        signInApp("lena@example.com", "Lena");
        // The controller is kept so the word screen can later be paused and resumed, which makes
        // it replace its speech engine.
        ActivityController<WordViewActivity> word = Robolectric.buildActivity(WordViewActivity.class, lookUp(selected("apple"))).setup();
        ImageButton speaker = word.get().findViewById(R.id.speaker_btn);
        TextToSpeech tts = engineReady(); // the host's engine has no British voice
        assertFalse(speaker.isEnabled());

        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        // UK English is now available. Pausing shuts the old engine down and resuming creates a
        // new one, which must be readied again before the speaker turns on.
        word.pause().resume(); // a new engine on return
        assertTrue(shadowOf(tts).isShutdown());
        tts = engineReady();
        assertTrue(speaker.isEnabled());
        speaker.performClick();
        assertEquals("apple", shadowOf(tts).getLastSpokenText());
        // rate reads the engine's stored speech rate. The first tap gives 100 and the second gives
        // 30, so taps alternate between normal and slow speed, and both taps land in the spoken
        // list.
        assertEquals(100, rate(tts));
        speaker.performClick(); // every other tap is slow
        assertEquals(30, rate(tts));
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());

        // the quiz says each new word by itself, and on the speaker button
        DatabaseJobs db = new DatabaseJobs();
        db.addWordFromUI("candid", 1);
        db.addWordFromUI("brave", 1);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        String asked = waitForQuiz(quiz);
        // The quiz creates its own engine, now the newest instance. It has already spoken the
        // question word before anyone taps the speaker.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(asked, shadowOf(tts).getLastSpokenText());
        engineReady();
        ImageButton quizSpeaker = quiz.findViewById(R.id.speaker_btn);
        assertTrue(quizSpeaker.isEnabled());
        quizSpeaker.performClick();
        assertEquals(100, rate(tts));
        quizSpeaker.performClick();
        assertEquals(30, rate(tts));
        // Three spoken texts: the automatic one plus the two taps.
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
    }

    // ---- 37. Word extras ----------------------------------------------------------------------------

    @Test
    public void wordExtrasShareAndDictionaries() throws Exception {
        signInApp("lena@example.com", "Lena");
        WordViewActivity apple = openWord(lookUp(selected("apple")), "apple");
        View menu = apple.findViewById(R.id.menu_btn);

        // The popup menu is opened again before each item, because clickPopupItem taps the latest
        // popup window on screen.
        menu.performClick();
        clickPopupItem(R.id.item_share);
        Intent chooser = shadowOf(apple).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is the word
        // link. Feeding that link back to lookUp shows the manifest routes it to the loading
        // screen too.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("https://wordshare.example/word?word=apple", link);
        openWord(lookUp(new Intent(Intent.ACTION_VIEW, Uri.parse(link))), "apple"); // the link opens in the app

        // items and urls are parallel arrays: the i-th menu item must open a browser screen whose
        // EXTRA_PROCESS_TEXT and loaded page both equal the i-th address.
        int[] items = {R.id.item_cambridge, R.id.item_youglish, R.id.item_forvo};
        String[] urls = {"https://dictionary.cambridge.org/dictionary/english/apple", "https://youglish.com/pronounce/apple",
                "https://forvo.com/word/apple/#en"};
        for (int i = 0; i < items.length; i++) {
            menu.performClick();
            clickPopupItem(items[i]);
            Intent open = shadowOf(apple).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(urls[i], open.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString());
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
            assertEquals(urls[i], shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
            // On these outside dictionary pages the recommended-words button is gone. The posts
            // test shows it visible on a post page.
            assertEquals(View.GONE, browser.findViewById(R.id.word_recommendation_btn).getVisibility());
        }
    }

    @Test
    public void browserBackFirstLeavesAFullscreenVideo() throws Exception {
        // The browser screen takes its page address from EXTRA_PROCESS_TEXT. Here it is the same
        // post that the posts tests open.
        Intent open = new Intent(context, BrowserActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT, SERVER + "/posts/6");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        WebView web = browser.findViewById(R.id.web_view);
        shadowOf(web).setCanGoBack(true);                      // the page has history
        View video = new View(browser);
        boolean[] hidden = {false};
        // The callback lambda sets hidden[0], so the test can see whether the browser called
        // onCustomViewHidden.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);   // a video goes fullscreen
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On the first back press the fullscreen view is detached and its callback fires, while
        // page history is left alone.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);        // then back steps back in the page
        // The page reports that it can go back, so the second press calls goBack exactly once and
        // the screen stays open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    // ---- 38. Learning list --------------------------------------------------------------------------

    @Test
    public void learningListAddBrowseSortRemoveAndDeleteAll() throws Exception {
        signInApp("lena@example.com", "Lena");
        // Each word is looked up and added from its own screen, in this order, which is also the
        // order the server list keeps.
        for (String w : new String[]{"journey", "apple", "happy"}) {
            WordViewActivity screen = openWord(lookUp(selected(w)), w);
            tapAddOrRemove(screen, R.string.add_to_learn, R.string.remove_from_learn);
            // Waits a few milliseconds between adds so that sorting by date added has a definite
            // order.
            Thread.sleep(5); // distinct "date added"
        }
        assertEquals(Arrays.asList("journey", "apple", "happy"), serverWords());
        assertTrue(new DatabaseJobs().isInList("Apple")); // stored lower-cased

        ActivityController<MyLearningListActivity> c = Robolectric.buildActivity(MyLearningListActivity.class).setup();
        MyLearningListActivity list = c.get();
        // The list starts in alphabetical order. After sort_by_date it is newest first: happy,
        // apple, journey.
        waitForList(list, "apple", "happy", "journey");
        assertEquals(View.VISIBLE, list.findViewById(R.id.startBtn).getVisibility());
        list.findViewById(R.id.menu_btn).performClick();
        clickPopupItem(R.id.sort_by_date);
        waitForList(list, "happy", "apple", "journey");

        // a row's menu: remove
        ListView rows = list.findViewById(R.id.listView);
        // A long click on row 0 ("happy") opens that row's menu. Delete asks for confirmation
        // before the row goes.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        clickPopupItem(R.id.item_delete);
        confirmDialog();
        waitForList(list, "apple", "journey");

        // a row opens the word, whose screen removes it too
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WordViewActivity apple = openWord(lookUp(shadowOf(list).getNextStartedActivity()), "apple");
        // Removing asks for confirmation, so tapAddOrRemove does not wait for the label to change.
        // The test confirms the dialog and then waits itself.
        tapAddOrRemove(apple, R.string.remove_from_learn, R.string.add_to_learn);
        confirmDialog();
        waitFor(() -> text(apple.findViewById(R.id.add_btn)).equals(context.getString(R.string.add_to_learn)));
        assertEquals(Arrays.asList("journey"), serverWords());

        // Pausing and resuming reloads the list from the database, which now holds only "journey".
        c.pause().resume();
        waitForList(list, "journey");
        list.findViewById(R.id.menu_btn).performClick();
        clickPopupItem(R.id.item_delete_all);
        confirmDialog();
        // Deleting everything is confirmed, then the test waits for the "done" toast before
        // checking the list.
        waitFor(() -> context.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        waitForList(list, "Sample"); // what the screen shows for an empty list
        c.pause(); // leaving the screen syncs
        waitFor(() -> serverWords().isEmpty());
    }

    @Test
    public void learningListSyncKeepsTheNewerCopy() throws Exception {
        signInApp("lena@example.com", "Lena");
        DatabaseJobs db = new DatabaseJobs();
        // After these two adds the server's version is 2, so each synced add raised it by one.
        assertTrue(db.addWordFromUI("apple", 2)); // each change is synced at once
        assertTrue(db.addWordFromUI("happy", 2));
        assertEquals(2, serverDictionary().getInt("version"));

        // the same account on a fresh install: pull to refresh brings the server's copy
        db.deleteAllData();
        // Clearing both version keys makes the app look like a fresh install with nothing synced,
        // so the server's copy counts as the newer one.
        prefs.edit().remove(context.getString(R.string.pref_localDictionaryVersion))
                .remove(context.getString(R.string.pref_lastSyncedDictionaryVersion)).apply();
        MyLearningListActivity list = Robolectric.buildActivity(MyLearningListActivity.class).setup().get();
        waitForList(list, "Sample");
        SwipeRefreshLayout pull = list.findViewById(R.id.pullToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitForList(list, "apple", "happy");
        assertFalse(pull.isRefreshing());
        // After the pull, the local version matches the server's 2.
        assertEquals(2, prefs.getInt(context.getString(R.string.pref_localDictionaryVersion), 0));

        // a change made on an older copy loses to the server's copy
        db.deleteAllData();
        prefs.edit().remove(context.getString(R.string.pref_localDictionaryVersion))
                .remove(context.getString(R.string.pref_lastSyncedDictionaryVersion)).apply();
        // With the versions cleared, adding "book" syncs against server version 2. The server copy
        // replaces the local one, so "book" is gone and only apple and happy remain.
        db.addWordFromUI("book", 2);
        assertEquals(Arrays.asList("apple", "happy"), Arrays.asList(db.getAllFromMyLearning()));

        // a change on the current copy is the newer one: the server takes it
        assertTrue(db.removeWord("apple"));
        assertEquals(3, serverDictionary().getInt("version"));
        assertEquals(Arrays.asList("happy"), serverWords());
        assertEquals(3, prefs.getInt(context.getString(R.string.pref_lastSyncedDictionaryVersion), 0));
    }

    // ---- 39. Quiz -----------------------------------------------------------------------------------

    @Test
    public void quizRightAndWrongAnswersUpdateProgress() throws Exception {
        signInApp("lena@example.com", "Lena");
        DatabaseJobs db = new DatabaseJobs();
        db.addWordFromUI("candid", 1);
        // The pause makes "candid" older than "brave".
        Thread.sleep(5);
        db.addWordFromUI("brave", 1);
        MyLearningListActivity list = Robolectric.buildActivity(MyLearningListActivity.class).setup().get();
        // The default list order is alphabetical.
        waitForList(list, "brave", "candid");
        list.findViewById(R.id.startBtn).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), start.getComponent().getClassName());
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, start).setup().get();

        // the least recently practised word comes next
        assertEquals("candid", answer(quiz, true));
        assertEquals("brave", answer(quiz, true));
        assertEquals("candid", answer(quiz, true)); // its only definition answered again: one round done
        assertEquals(1, progress("candid").getInt("repeatCount"));
        // brave was answered right once but still has repeatCount 0, so it has not finished a
        // round.
        assertEquals(0, progress("brave").getInt("repeatCount"));

        // A wrong answer opens the definition screen with the word in EXTRA_PROCESS_TEXT. It
        // resets lastShowedDef to 0 and leaves repeatCount at 0.
        assertEquals("brave", answer(quiz, false));
        Intent definition = shadowOf(quiz).getNextStartedActivity();
        assertEquals("brave", definition.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString());
        openWord(lookUp(definition), "brave");
        assertEquals(0, progress("brave").getInt("repeatCount"));
        assertEquals(0, progress("brave").getInt("lastShowedDef"));

        list.findViewById(R.id.menu_btn).performClick(); // the list sorted by progress
        clickPopupItem(R.id.sort_by_progress);
        // Sorting by progress puts candid (one round) before brave (none).
        waitForList(list, "candid", "brave");
    }

    @Test
    public void quizMenuWaitsForTheFirstWord() throws Exception {
        signInApp("lena@example.com", "Lena");
        new DatabaseJobs().addWordFromUI("candid", 1);
        Thread.sleep(5);
        new DatabaseJobs().addWordFromUI("brave", 1);
        // the screen on its way up, its first quiz still loading: the user opens the menu and shares
        ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class).create().start().resume();
        QuizActivity quiz = c.get();
        quiz.findViewById(R.id.menu_btn).performClick();
        // The share item is tapped by hand, because clickPopupItem idles the main looper before
        // and after its tap. Here the tap happens without idling.
        ListView menu = findList(shadowOf(context()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.item_share) menu.performItemClick(null, i, 0);
        // Sharing before a quiz is shown starts nothing.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        c.visible();
        // Once the screen is visible, the first quiz is candid, the older word.
        assertEquals("candid", waitForQuiz(quiz));
    }

    @Test
    public void quizPicksLeastPractisedStaleWordAndNextDefinition() throws Exception {
        signInApp("lena@example.com", "Lena");
        long now = System.currentTimeMillis();
        // Four rows go straight into the local dictionary. apple and happy were last touched 6
        // hours ago, run 10 minutes ago and book 1 second ago. row's arguments are word,
        // repeatCount, lastUpdated (also used as dateAdded), numberOfDefs and lastShowedDef.
        JSONObject dict = new JSONObject().put("version", 1).put("words", new JSONArray()
                .put(row("apple", 2, now - 6 * 3600_000L, 2, -1))
                .put(row("happy", 1, now - 6 * 3600_000L, 2, 1))
                .put(row("run", 0, now - 10 * 60_000L, 3, 0))
                .put(row("book", 0, now - 1000, 2, -1)));
        DatabaseJobs db = new DatabaseJobs();
        assertTrue(db.updateLocalDictionary(dict, false));
        WordQuizGenerator quizzes = new WordQuizGenerator();

        JSONObject q = quizzes.getQuiz(); // untouched for 5 h, lowest progress first
        assertEquals("happy", q.getString("title"));
        assertEquals(0, q.getInt("showedDef")); // after its last definition, the first again
        // This right answer on definition 0 raises happy's repeatCount from 1 to 2, whereas
        // apple's stays at 2 on the same kind of answer below.
        db.updateRepeatCount("happy", 0, true);
        assertEquals(2, progress("happy").getInt("repeatCount"));

        q = quizzes.getQuiz();
        // apple comes next. It has the same 6-hour age but repeatCount 2 against happy's original
        // 1, and its lastShowedDef of -1 gives definition 0.
        assertEquals("apple", q.getString("title"));
        assertEquals(0, q.getInt("showedDef"));
        db.updateRepeatCount("apple", 0, true); // first definition: no round done yet
        assertEquals(2, progress("apple").getInt("repeatCount"));

        q = quizzes.getQuiz(); // then untouched for 5 min
        // run, touched 10 minutes ago, comes after the 6-hour pair. Its lastShowedDef of 0 gives
        // definition 1.
        assertEquals("run", q.getString("title"));
        assertEquals(1, q.getInt("showedDef"));
        db.updateRepeatCount("run", 1, false); // a wrong answer steps back
        assertEquals(0, progress("run").getInt("lastShowedDef"));

        assertEquals("book", quizzes.getQuiz().getString("title")); // else the oldest update
    }

    // ---- 40. Grammar lessons (P) --------------------------------------------------------------------

    @Test
    public void grammarLessonOpensItsPageThenThePremiumPrompt() throws Exception {
        signInApp("lena@example.com", "Lena");
        HomeActivity home = launchHome();
        waitFor(() -> "null".equals(prefs.getString(context.getString(R.string.pref_pToken), ""))); // billing: unpaid
        // The grammar card lives in the home screen's first tab, which homeCard waits for before
        // returning the card.
        homeCard(home, R.id.grammarCard).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(GrammarActivity.class.getName(), open.getComponent().getClassName());
        GrammarActivity grammar = Robolectric.buildActivity(GrammarActivity.class, open).setup().get();
        ExpandableListView lessons = grammar.findViewById(R.id.grammar_list_view);

        Intent lesson = null;
        String[][] picks = {{"Tenses", "Simple past"}, {"Common Mistakes", "Effect and Affect"}};
        for (String[] pick : picks) {
            // Each pick taps a topic row to expand it, then a lesson row under it. The lesson
            // intent carries a path inside the app's assets.
            tapRow(lessons, pick[0]);
            tapRow(lessons, pick[1]);
            lesson = shadowOf(grammar).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), lesson.getComponent().getClassName());
            String url = lesson.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString();
            assertTrue(url, url.startsWith("file:android_asset/Grammar/"));
            // The substring drops the "file:android_asset/" prefix to get the path
            // AssetManager.open expects. Opening it throws if the lesson file is missing.
            context.getAssets().open(url.substring("file:android_asset/".length())).close();
        }
        // Opening the second topic collapsed the first.
        assertEquals(1, expandedGroups(lessons)); // one group open at a time
        assertEquals("file:android_asset/Grammar/Common Mistakes/Effect and Affect.html",
                lesson.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString());

        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, lesson).setup().get();
        assertEquals(lesson.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString(),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A lesson page hides the menu button.
        assertEquals(View.GONE, page.findViewById(R.id.menu_btn).getVisibility());
        // idleFor moves the main looper's clock forward. After 4 seconds the page is still open;
        // by 5 seconds it has shown the premium toast, started the subscription screen and
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(context.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast());
        assertEquals(SubsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    // ---- 41. Posts ----------------------------------------------------------------------------------

    @Test
    public void postsPageSearchOpenAndLookUpARecommendedWord() throws Exception {
        signInApp("lena@example.com", "Lena");
        HomeActivity home = launchHome();
        homeCard(home, R.id.podcastsCard).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), open.getComponent().getClassName());
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class, open).setup().get();
        RecyclerView rows = posts.findViewById(R.id.recyclerView);
        // The first page holds 15 posts.
        waitFor(() -> rows.getAdapter().getItemCount() == 15); // first page, newest first
        NestedScrollView scroll = posts.findViewById(R.id.nestedScrollView);
        // Idling first lets layout run, so the measured heights are real before the scroll offset
        // is computed.
        shadowOf(Looper.getMainLooper()).idle();
        // The child's height minus the scroll view's own height is the largest scroll offset, i.e.
        // the very bottom. Scrolling there makes the screen fetch the next page, which brings the
        // count to 16.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> rows.getAdapter().getItemCount() == 16); // the next page at the bottom

        EditText box = posts.findViewById(R.id.searchBox);
        box.setText("brave");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Three posts match "brave".
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i).findViewById(R.id.postTitle)).equals("Stories of brave travellers")) row = rows.getChildAt(i);
        assertNotNull(row);
        row.performClick();
        Intent post = shadowOf(posts).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), post.getComponent().getClassName());
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, post).setup().get();
        // The row opens the browser on that post's page on the server.
        assertEquals(SERVER + "/posts/6", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        View recommended = page.findViewById(R.id.word_recommendation_btn);
        assertEquals(View.VISIBLE, recommended.getVisibility());
        recommended.performClick();
        Intent words = shadowOf(page).getNextStartedActivity();
        RecommendedWordsActivity wordList = Robolectric.buildActivity(RecommendedWordsActivity.class, words).setup().get();
        ListView list = wordList.findViewById(R.id.listView);
        // This is the post's recommended list. Tapping position 1 looks up "journey".
        assertEquals(Arrays.asList("brave", "journey", "explore"), items(list));
        list.performItemClick(list.getChildAt(1), 1, 1);
        openWord(lookUp(shadowOf(wordList).getNextStartedActivity()), "journey");

        box.setText("brave & travellers"); // the whole text is searched, and no title holds it
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test waits for the progress bar to hide, because an item count of 0 is also what the
        // adapter shows before results arrive.
        waitFor(() -> posts.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, rows.getAdapter().getItemCount());

        posts.getOnBackPressedDispatcher().onBackPressed(); // back first clears the search
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
        assertFalse(posts.isFinishing());
    }

    @Test
    public void postsSearchWhileTheNextPageLoadsShowsOnlyTheSearch() throws Exception {
        signInApp("lena@example.com", "Lena");
        // Built with no intent, straight from sign-in, without the home screen.
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        RecyclerView rows = posts.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
        NestedScrollView scroll = posts.findViewById(R.id.nestedScrollView);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());   // the next page is asked for
        EditText box = posts.findViewById(R.id.searchBox);
        box.setText("brave");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);                                             // before it arrives
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        Thread.sleep(300);                                                                            // both replies are in
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the late page reply is processed, the adapter still holds only the 3 search
        // results.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private static Intent selected(String text) {
        // Builds the ACTION_PROCESS_TEXT intent another app sends for selected text. The text is
        // passed exactly as given, so the tests exercise the app's own trimming and lower-casing.
        return new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text);
    }

    /** Starts the loading screen on an intent (an outside one only if the manifest sends it there); returns what it opened. */
    private Intent lookUp(Intent intent) throws Exception {
        // Only intents without an explicit component are resolved through the package manager.
        // Explicit ones from the app's own screens go straight to the loading screen.
        if (intent.getComponent() == null) {
            ResolveInfo to = context.getPackageManager().resolveActivity(intent, 0);
            assertEquals(LoadingScreenActivity.class.getName(), to.activityInfo.name);
        }
        LoadingScreenActivity screen = Robolectric.buildActivity(LoadingScreenActivity.class, intent).setup().get();
        // The screen finishes after deciding where to go. The returned intent can be a word
        // screen, the login screen, or null when only a toast was shown.
        waitFor(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    private WordViewActivity openWord(Intent intent, String word) throws Exception {
        assertEquals(WordViewActivity.class.getName(), intent.getComponent().getClassName());
        // The word screen's intent carries its lookup result as a JSON string under "data", and
        // its "word" field must equal the expected word.
        assertEquals(word, new JSONObject(intent.getStringExtra("data")).getString("word"));
        return Robolectric.buildActivity(WordViewActivity.class, intent).setup().get();
    }

    /** Waits for the add/remove button to show `from`, taps it, and (for add) waits for `to`. */
    private void tapAddOrRemove(WordViewActivity screen, int from, int to) throws Exception {
        TextView btn = screen.findViewById(R.id.add_btn);
        // Shown, enabled and the expected label are all checked, so a tap never lands on a button
        // that is not ready.
        waitFor(() -> btn.isShown() && btn.isEnabled() && text(btn).equals(context.getString(from)));
        btn.performClick();
        // Removing opens a confirmation dialog, so only adding waits here for the label to switch
        // to `to`.
        if (from == R.string.add_to_learn) waitFor(() -> btn.isEnabled() && text(btn).equals(context.getString(to)));
    }

    private void waitForList(MyLearningListActivity list, String... words) throws Exception {
        ListView rows = list.findViewById(R.id.listView);
        // The adapter is null until the list has loaded, so that is checked before comparing its
        // items in order. The idle then lets pending UI work run, so row views exist for later
        // clicks.
        waitFor(() -> rows.getAdapter() != null && items(rows).equals(Arrays.asList(words)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(ListView rows) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns each adapter item into text whatever its type; a null item becomes
        // "null".
        for (int i = 0; i < rows.getAdapter().getCount(); i++) out.add(String.valueOf(rows.getAdapter().getItem(i)));
        return out;
    }

    /** The text of a quiz once it is loaded, lower-cased as the word. */
    private String waitForQuiz(QuizActivity quiz) throws Exception {
        TextView title = quiz.findViewById(R.id.title);
        waitFor(() -> quiz.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        // Lower-casing with Locale.ROOT keeps the word equal to the stored lower-case word
        // whatever the default locale is.
        return text(title).toLowerCase(Locale.ROOT);
    }

    /** Answers the shown quiz right or wrong, waits for the progress to be saved and the animation to end. */
    private String answer(QuizActivity quiz, boolean right) throws Exception {
        String word = waitForQuiz(quiz);
        // lastUpdated is recorded before answering; a larger value afterwards shows the answer
        // reached the database.
        long before = progress(word).getLong("lastUpdated");
        // The word's definitions are fetched from the server to tell right options from wrong: an
        // option is right when its text is one of them.
        JSONArray defs = new NetworkJobs().fetchWord(word).getJSONArray("results");
        List<String> meanings = new ArrayList<>();
        for (int i = 0; i < defs.length(); i++) meanings.add(defs.getJSONObject(i).getString("definition"));
        int[] cards = {R.id.option_a, R.id.option_b, R.id.option_c};
        int[] texts = {R.id.option_a_txt, R.id.option_b_txt, R.id.option_c_txt};
        for (int i = 0; i < 3; i++) {
            // Picks the first of the three options whose rightness matches `right`. If none
            // matches, the AssertionError below is thrown.
            if (meanings.contains(text(quiz.findViewById(texts[i]))) == right) {
                long start = System.nanoTime();
                quiz.findViewById(cards[i]).performClick();
                waitFor(() -> progress(word).getLong("lastUpdated") > before);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // After 500 ms of looper time, the real time since the tap must stay under 600 ms
                // (600_000_000 ns), so saving the answer did not block the test thread.
                assertTrue("the answer held the screen", System.nanoTime() - start < 600_000_000L);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the pause before the next step
                return word;
            }
        }
        throw new AssertionError("no such option");
    }

    private static JSONObject progress(String word) throws Exception {
        // Scans the whole dictionary for an exact match, so the word must be lower-case as stored.
        // An absent word fails the test.
        JSONArray all = new DatabaseJobs().getAllFromDictionary();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("word").equals(word)) return all.getJSONObject(i);
        throw new AssertionError(word + " not in the list");
    }

    private static JSONObject row(String word, int repeatCount, long lastUpdated, int defs, int lastShowed) throws Exception {
        // dateAdded is set equal to lastUpdated, so the rows sort the same by either.
        return new JSONObject().put("word", word).put("repeatCount", repeatCount).put("lastUpdated", lastUpdated)
                .put("dateAdded", lastUpdated).put("numberOfDefs", defs).put("lastShowedDef", lastShowed);
    }

    /** The server's copy of this user's learning list, read as an out-of-date client (version -1) gets it. */
    private static JSONObject serverDictionary() throws Exception {
        // The request is the user's credentials plus an empty dictionary at version -1, so the
        // server treats the client as behind and returns its own copy under remoteDictionary.
        JSONObject req = new NetworkJobs().getMyCredentials()
                .put("dictionary", new JSONObject().put("version", -1).put("words", new JSONArray()));
        return new JSONObject(http("POST", "/api/user/sync_dictionary", req.toString())).getJSONObject("remoteDictionary");
    }

    private static List<String> serverWords() throws Exception {
        JSONArray words = serverDictionary().getJSONArray("words");
        List<String> out = new ArrayList<>();
        // Keeps the server's order, which the tests compare against insertion order.
        for (int i = 0; i < words.length(); i++) out.add(words.getJSONObject(i).getString("word"));
        return out;
    }

    /** Lets the host's speech engine finish starting (what the system does): onInit on the newest engine. */
    private static TextToSpeech engineReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the newest engine's registered init listener with SUCCESS, so the app's onInit
        // setup runs right away on the test thread.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static int rate(TextToSpeech tts) {
        // Reads the engine's private mParams bundle, where KEY_PARAM_RATE holds the rate set last.
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
    }

    /** Taps an item of the popup menu on screen. */
    private static void clickPopupItem(int itemId) {
        // Idling first makes sure the popup from the previous click is shown and counted as the
        // latest. Items are matched by id through the adapter's MenuItem entries.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(context()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                // A null view still reaches the menu's item click listener, with the adapter's own
                // item id passed along.
                menu.performItemClick(null, i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static android.app.Application context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static ListView findList(View v) {
        // Depth-first search returning the first ListView found, or null if there is none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private static void confirmDialog() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Depth-first search for the first TextView with exactly this text, or null. Callers click
        // the result directly, so a missing text ends in a NullPointerException.
        if (v instanceof TextView && text(v).equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static String text(View v) {
        // Casts to TextView, so passing any other view throws ClassCastException.
        return ((TextView) v).getText().toString();
    }

    private HomeActivity launchHome() throws Exception {
        // setClass makes the launcher intent explicit for the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The home screen's first tab is the fragment tagged "f0"; it must be attached before
        // homeCard can use it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("f0") != null);
        return home;
    }

    private static View homeCard(HomeActivity home, int id) throws Exception {
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("f0");
        // The fragment can be attached before its view exists, so the wait comes before
        // requireView.
        waitFor(() -> tab.getView() != null);
        return tab.requireView().findViewById(id);
    }

    /** Taps the grammar list's row (a topic or a lesson) showing this label. */
    private static void tapRow(ExpandableListView list, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        // Flat positions cover group rows and the child rows of expanded groups. A lesson row only
        // appears once its topic is expanded, so the topic is tapped first.
        for (int pos = 0; pos < list.getCount(); pos++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(pos)))) {
                list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static int expandedGroups(ExpandableListView list) {
        int n = 0;
        // Counts expanded groups across every group the adapter reports.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) if (list.isGroupExpanded(g)) n++;
        return n;
    }
}
