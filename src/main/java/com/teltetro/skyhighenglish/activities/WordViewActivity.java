/*
 * Shows one looked-up word from a JSON string passed in the launching intent's "data" extra. The
 * activity draws the word, its pronunciation and syllables, and one card per result, with
 * definitions, examples and tappable related words. On each resume it builds a new text-to-speech
 * engine and rebuilds the screen from that JSON; on each pause it shuts the engine down and drops
 * it. A bottom button adds the word to, or removes it from, the learning list stored through
 * DatabaseJobs. Database calls run on background threads, and their results are posted back to the
 * UI thread to restyle that button.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.google.android.material.button.MaterialButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the speech init callback so the engine created in onResume can report whether UK
 * English is usable, which decides if the speaker button is enabled.
 */
public class WordViewActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * Raw word from the JSON, not the capitalized display form; it feeds speech, sharing, the menu
     * links and every database call, so it must be set by setupUI before any of those run.
     */
    private CharSequence searchedWord;
    private LinearLayout root;
    private MaterialButton addOrRemoveBtn;
    /**
     * The add and remove listeners are built once and swapped onto the same button by
     * updateAddOrRemoveBtn, so one button serves both actions.
     */
    private View.OnClickListener removeBtnListener;
    private View.OnClickListener addBtnListener;
    /**
     * Parsed copy of the intent's JSON, read again later by showAllPronunciation and addWord.
     */
    private JSONObject wordObj;
    private LayoutInflater inflater;
    private TextToSpeech textToSpeech;
    private ImageButton backBtn;
    private ImageButton audioBtn;
    /**
     * False at start, so the first tap speaks at normal speed and the next one slowly.
     */
    private boolean speechRateFlip = false;
    /**
     * Shared by every related-word chip that the populate methods create.
     */
    private View.OnClickListener wordBoxListener;
    private ImageButton menuBtn;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_view);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        root = findViewById(R.id.root_layout);
        addOrRemoveBtn = findViewById(R.id.add_btn);
        backBtn = findViewById(R.id.back_btn);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        audioBtn = findViewById(R.id.speaker_btn);
        menuBtn = findViewById(R.id.menu_btn);

        removeBtnListener = v -> removeWord();

        addBtnListener = v -> addWord();

        // One listener serves the back, speaker and menu buttons and tells them apart by comparing
        // view identity.
        View.OnClickListener alternateClickListener = v -> {
            if (v == audioBtn) {
                speakWord();
            } else if (v == menuBtn) {
                showContextMenu(v);
            } else if (v == backBtn) {
                finish();
            }
        };

        // Tapping a related word opens a new lookup for it
        wordBoxListener = view -> {
            // The cast holds because every view given this listener is created from an item layout
            // whose root is used as a TextView here.
            TextView wordView = (TextView) view;
            // Sends the chip's text as the new lookup term, so tapping a synonym, for example,
            // opens a fresh lookup for that word.
            startActivity(new Intent(WordViewActivity.this, LoadingScreenActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT, wordView.getText()));
        };

        menuBtn.setOnClickListener(alternateClickListener);
        audioBtn.setOnClickListener(alternateClickListener);
        backBtn.setOnClickListener(alternateClickListener);
    }

    /**
     * Reveals the bottom container first; the button inside it stays hidden until the background
     * database check reports whether the word is already listed.
     */
    private void showAddOrRemoveBtn() {
        findViewById(R.id.bottom_btn_container).setVisibility(View.VISIBLE);
        updateAddOrRemoveBtn();
    }

    private void shareWord(String word) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        try {
            // Percent-encodes the word for the query string, so "ice cream" becomes "ice+cream".
            // If the encoding were rejected, the raw word would be used.
            word = URLEncoder.encode(word, String.valueOf(StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String shareURL = "https://wordshare.example/word?word=" + word;
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
        // Wraps the intent in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    }

    private void showContextMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        // Each menu item passes the raw searched word to its handler. The listener returns true
        // for every item, so the click counts as consumed even when no branch matched.
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.item_share) {
                shareWord(searchedWord.toString());
            } else if (id == R.id.item_cambridge) {
                openCambridge(searchedWord.toString());
            } else if (id == R.id.item_youglish) {
                openYouGlish(searchedWord.toString());
            } else if (id == R.id.item_forvo) {
                openForvo(searchedWord.toString());
            }
            return true;
        });
        popup.inflate(R.menu.word_view);
        popup.show();
    }

    private void openYouGlish(String wordStr) {
        // BrowserActivity gets the full page address in the same extra key that the lookup screen
        // uses for the search term.
        startActivity(new Intent(this, BrowserActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT, "https://youglish.com/pronounce/" + wordStr));
    }

    private void openForvo(String wordStr) {
        startActivity(new Intent(this, BrowserActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT, "https://forvo.com/word/" + wordStr + "/#en"));
    }

    private void openCambridge(String wordStr) {
        startActivity(new Intent(this, BrowserActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT, "https://dictionary.cambridge.org/dictionary/english/" + wordStr));
    }

    private void updateAddOrRemoveBtn() {
        // The list check runs off the UI thread because DatabaseJobs is called directly, and only
        // the styling is posted back.
        new Thread(() -> {
            DatabaseJobs databaseJobs = new DatabaseJobs();
            boolean isInList = databaseJobs.isInList(searchedWord.toString());

            // Skips the UI update when the activity is closing, so the posted work does not touch
            // a screen that is going away.
            if (isFinishing()) return;

            runOnUiThread(() -> {
                addOrRemoveBtn.setVisibility(View.VISIBLE);
                // Re-enables the button that addWord or the remove dialog disabled, which ends the
                // lock against double taps.
                addOrRemoveBtn.setEnabled(true);

                // A listed word gets the delete icon, remove text, remove listener and negative
                // background. Otherwise it gets the add set, so all four properties always change
                // together.
                if (isInList) {
                    addOrRemoveBtn.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_delete_24dp));
                    addOrRemoveBtn.setText(R.string.remove_from_learn);
                    addOrRemoveBtn.setOnClickListener(removeBtnListener);
                    addOrRemoveBtn.setBackground(AppCompatResources.getDrawable(this, R.drawable.ripple_btn_negative));
                } else {
                    addOrRemoveBtn.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_add_24dp));
                    addOrRemoveBtn.setText(R.string.add_to_learn);
                    addOrRemoveBtn.setOnClickListener(addBtnListener);
                    addOrRemoveBtn.setBackground(AppCompatResources.getDrawable(this, R.drawable.ripple_btn_positive));
                }
            });
        }).start();
    }

    /**
     * Called from every onResume, so it must be repeatable: the card area is cleared before cards
     * are added again, and the JSON is parsed again from the same extra.
     */
    private void setupUI() {
        String data = getIntent().getStringExtra("data");
        try {
            wordObj = new JSONObject(data);

            if (wordObj.has("word")) {
                TextView wordTv = findViewById(R.id.word);
                String searchedWordStr = wordObj.getString("word");
                // Keeps the uncapitalized form for lookups and speech, while only the displayed
                // text is changed.
                this.searchedWord = wordObj.getString("word");
                // Uppercases only the first character, so "run" is displayed as "Run".
                searchedWordStr = searchedWordStr.substring(0, 1).toUpperCase() + searchedWordStr.substring(1);
                wordTv.setText(searchedWordStr);
                // Selecting the TextView lets a marquee-style text scroll when it is too long.
                wordTv.setSelected(true);
            }

            if (wordObj.has("results")) {
                JSONArray results = wordObj.optJSONArray("results");
                if (results != null) {
                    // Clears the cards from an earlier resume so they are not duplicated.
                    root.removeAllViews();
                    populateViews(results, true);
                    // The add/remove button appears only when there is at least one result; an
                    // empty array leaves it hidden.
                    if (results.length() > 0) {
                        showAddOrRemoveBtn();
                    }
                }
            }

            // Runs even when "word" or "results" is missing; only a JSON error stops it.
            showAllPronunciation();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void speakWord() {
        try {
            // The engine is null while paused or before onResume, and a tap then does nothing.
            if (textToSpeech == null) return;
            // Alternate between slow and normal speed on each tap
            if (speechRateFlip) {
                textToSpeech.setSpeechRate(0.3f);
            } else {
                textToSpeech.setSpeechRate(1f);
            }
            // QUEUE_FLUSH cuts off any speech still playing. The current time serves as a new
            // utterance id on each call.
            textToSpeech.speak(searchedWord, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.currentTimeMillis()));
            // Flipped only after a call that did not throw, so a failed tap keeps the same speed
            // for the next try.
            speechRateFlip = !speechRateFlip;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.tts_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The engine is created afresh after each pause because onPause shuts it down and
            // nulls it. The button state is set later, in onInit.
            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(this, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilding here means the add/remove state is checked again on every return to the
        // screen, for example after the list was changed elsewhere.
        setupUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (textToSpeech != null) {
                // Stops speech first, then releases the engine, and nulls the field so speakWord
                // and onInit see that it is gone.
                textToSpeech.stop();
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showAllPronunciation() {
        TextView allTips = findViewById(R.id.pronunciation_all);
        StringBuilder allPronunciationStr = new StringBuilder();
        StringBuilder syllables = new StringBuilder();
        try {
            // Each part is optional. With pronunciation "x" and syllables ["hap","py"], the line
            // reads "/x/ hap-py". With only syllables, it begins with a space.
            if (wordObj.has("pronunciation")) {
                JSONObject pronunciation = wordObj.getJSONObject("pronunciation");
                if (pronunciation.has("all")) {
                    String all = pronunciation.getString("all");
                    allPronunciationStr.append("/").append(all).append("/");
                }
            }
            if (wordObj.has("syllables")) {
                JSONArray syllablesArr = wordObj.getJSONObject("syllables").getJSONArray("list");
                for (int i = 0; i < syllablesArr.length(); i++) {
                    if (i == 0) {
                        // The first syllable starts the builder and each later one is joined with
                        // a hyphen, so ["a","bout"] becomes "a-bout".
                        syllables = new StringBuilder(syllablesArr.getString(i));
                    } else {
                        syllables.append("-").append(syllablesArr.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed section is only logged, and whatever was gathered before the error is
            // still shown.
            e.printStackTrace();
        }
        allTips.setText(allPronunciationStr + " " + syllables);
        allTips.setSelected(true);
    }


    // Adds cards with examples first, then the remaining ones in a second pass
    private void populateViews(JSONArray results, boolean showOnlyExamples) {
        // The first pass (true) adds only results that have a non-empty "examples" array, then
        // calls itself once with false to add the rest; the false pass does not recurse. For
        // results [A without examples, B with two], the order on screen is B, then A.
        if (results.length() == 0) return;
        for (int j = 0; j < results.length(); j++) {
            try {
                JSONObject resultObj = results.getJSONObject(j);
                if (showOnlyExamples) {
                    if (resultObj.has("examples") && resultObj.getJSONArray("examples").length() != 0) {
                        addCard(resultObj);
                    }
                } else {
                    // The false pass takes exactly the results the first pass skipped, so every
                    // readable result gets exactly one card.
                    if (!resultObj.has("examples") || resultObj.getJSONArray("examples").length() == 0) {
                        addCard(resultObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (showOnlyExamples) {
            populateViews(results, false);
        }
    }

    private void addCard(JSONObject result) {
        // The card is inflated without attaching it so its sections can be filled first; it is
        // added and animated at the end.
        View cv = inflater.inflate(R.layout.card_item, root, false);
        LinearLayout examplesContainer, synonymContainer, antonymContainer, typeOfContainer, derivationsContainer;
        synonymContainer = cv.findViewById(R.id.synonym_container);
        antonymContainer = cv.findViewById(R.id.antonym_container);
        typeOfContainer = cv.findViewById(R.id.type_of_container);
        derivationsContainer = cv.findViewById(R.id.derivations_container);
        examplesContainer = cv.findViewById(R.id.examples_container);

        if (result.has("partOfSpeech")) {
            TextView textView = cv.findViewById(R.id.part_of_speech);
            // optString turns a JSON null into the text "null", which is swapped for a readable
            // label here.
            String partOfSpeech = result.optString("partOfSpeech");
            if (partOfSpeech.equals("null")) {
                partOfSpeech = "Uncategorized definition";
            }
            textView.setText(partOfSpeech);
        }

        if (result.has("definition")) {
            TextView definitionText = cv.findViewById(R.id.definition_txt);
            definitionText.setText(result.optString("definition"));
        }

        // Each related-word section is filled on its own, so one bad array is logged without
        // losing the rest of the card.
        if (result.has("synonyms")) {
            try {
                JSONArray synonymsArray = result.getJSONArray("synonyms");
                populateSynonyms(synonymContainer, cv, synonymsArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.has("antonyms")) {
            try {
                JSONArray antonymsArray = result.getJSONArray("antonyms");
                populateAntonyms(antonymContainer, cv, antonymsArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.has("typeOf")) {
            try {
                JSONArray typeOfArray = result.getJSONArray("typeOf");
                populateTypeOfItems(typeOfContainer, cv, typeOfArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.has("derivation")) {
            try {
                JSONArray derivationsArray = result.getJSONArray("derivation");
                populateDerivations(derivationsContainer, cv, derivationsArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.has("examples")) {
            try {
                JSONArray examplesArray = result.getJSONArray("examples");
                populateExamples(examplesContainer, examplesArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        root.addView(cv);
        // Every card plays the slide-up animation as it is added, so cards from both passes
        // animate in the order they are added.
        Animation slideUpAnimation = AnimationUtils.loadAnimation(WordViewActivity.this, R.anim.slide_up);
        cv.startAnimation(slideUpAnimation);
    }

    private void populateExamples(LinearLayout examplesContainer, JSONArray examplesArray) {
        // Nothing is added for an empty array, so the container keeps whatever its layout holds.
        if (examplesArray.length() == 0) return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < examplesArray.length(); i++) {

            View exampleBox = inflater.inflate(R.layout.example_item, examplesContainer, false);
            TextView exampleText = exampleBox.findViewById(R.id.example_txt);
            try {
                exampleText.setText(examplesArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            examplesContainer.addView(exampleBox);
            // Stops after index 3, so a card shows at most four examples.
            if (i == 3) break;
        }
    }

    private void populateSynonyms(LinearLayout synonymContainer, View cv, JSONArray synonymsArray) {
        // Each related-word section can be switched off in the default shared preferences. A
        // missing preference counts as on, and an empty array leaves the section title hidden.
        if (!prefs.getBoolean(getString(R.string.pref_showSynonyms), true) || synonymsArray.length() == 0) {
            return;
        }
        // The section title starts hidden in the card layout and is shown only once there is
        // something to list.
        cv.findViewById(R.id.synonym_title).setVisibility(View.VISIBLE);
        // Clears the container so only the chips built here are shown.
        synonymContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < synonymsArray.length(); i++) {
            View synonymBox = inflater.inflate(R.layout.synonym_item, synonymContainer, false);
            TextView synonymText = synonymBox.findViewById(R.id.synonym_txt);
            synonymBox.setOnClickListener(wordBoxListener);
            try {
                synonymText.setText(synonymsArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            synonymContainer.addView(synonymBox);
            // Stops after index 11, so at most twelve synonym chips are shown.
            if (i == 11) {
                break;
            }
        }
    }

    private void populateAntonyms(LinearLayout antonymContainer, View cv, JSONArray antonymsArray) {
        if (!prefs.getBoolean(getString(R.string.pref_showAntonyms), true) || antonymsArray.length() == 0) {
            return;
        }
        cv.findViewById(R.id.antonym_title).setVisibility(View.VISIBLE);
        antonymContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < antonymsArray.length(); i++) {
            View antonymBox = inflater.inflate(R.layout.antonym_item, antonymContainer, false);
            antonymBox.setOnClickListener(wordBoxListener);
            TextView antonymText = antonymBox.findViewById(R.id.antonym_txt);
            try {
                antonymText.setText(antonymsArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            antonymContainer.addView(antonymBox);
            // Same limit as synonyms: at most twelve antonym chips.
            if (i == 11) {
                break;
            }
        }
    }

    private void populateTypeOfItems(LinearLayout typeOfContainer, View cv, JSONArray typeOfArray) {
        if (!prefs.getBoolean(getString(R.string.pref_showTypeOf), true) || typeOfArray.length() == 0) {
            return;
        }
        cv.findViewById(R.id.type_of_title).setVisibility(View.VISIBLE);
        typeOfContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < typeOfArray.length(); i++) {
            View typeOfBox = inflater.inflate(R.layout.type_of_item, typeOfContainer, false);
            typeOfBox.setOnClickListener(wordBoxListener);
            TextView typeOfText = typeOfBox.findViewById(R.id.type_of_txt);
            try {
                typeOfText.setText(typeOfArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            typeOfContainer.addView(typeOfBox);
            // Stops after index 9, so at most ten chips are shown.
            if (i == 9) {
                break;
            }
        }
    }

    private void populateDerivations(LinearLayout derivationsContainer, View cv, JSONArray derivationsArray) {
        if (!prefs.getBoolean(getString(R.string.pref_showDerivations), true) || derivationsArray.length() == 0) {
            return;
        }
        cv.findViewById(R.id.derivation_title).setVisibility(View.VISIBLE);
        derivationsContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < derivationsArray.length(); i++) {
            View derivationBox = inflater.inflate(R.layout.derivation_item, derivationsContainer, false);
            derivationBox.setOnClickListener(wordBoxListener);
            TextView derivationText = derivationBox.findViewById(R.id.derivation_txt);
            try {
                derivationText.setText(derivationsArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            derivationsContainer.addView(derivationBox);
            // Stops after index 9, so at most ten derivation chips are shown.
            if (i == 9) {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Adds the word when the clicked view has the add button's id, and ignores every other
        // view.
        if (v.getId() == R.id.add_btn) {
            addWord();
        }
    }

    private void addWord() {
        // Disabled before the thread starts so repeated taps cannot add the word twice.
        // updateAddOrRemoveBtn re-enables it after a successful add.
        addOrRemoveBtn.setEnabled(false);
        new Thread(() -> {
            DatabaseJobs databaseJobs = new DatabaseJobs();
            boolean canBeAddedToList;
            try {
                JSONArray results = wordObj.getJSONArray("results");
                // Passes the word together with its result count. A false return is shown as the
                // list-full message.
                canBeAddedToList = databaseJobs.addWordFromUI(searchedWord.toString(), results.length());
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing or malformed results array is treated like a refused add, so the user
                // sees the same message.
                canBeAddedToList = false;
            }

            if (isFinishing()) return;

            // Copied into a final local because the lambda cannot capture the reassigned variable.
            final boolean finalCanBeAddedToList = canBeAddedToList;

            runOnUiThread(() -> {
                if (finalCanBeAddedToList) {
                    updateAddOrRemoveBtn();
                } else {
                    showToast(R.string.vocabulary_list_full);
                }
            });

        }).start();
    }

    private void showToast(int message_resource_id) {
        // No toast is shown while the activity is closing.
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, message_resource_id, Toast.LENGTH_SHORT).show();
    }

    private void removeWord() {
        // Asks for confirmation before deleting. The dialog title uses the capitalized display
        // text, while the deletion uses the raw word.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView wordTextView = findViewById(R.id.word);
        builder.setTitle(wordTextView.getText());
        builder.setMessage(R.string.remove_dialog_msg);

        builder.setPositiveButton(R.string.remove, (dialog, which_btn) -> {
            // Disabled for the length of the background delete and re-enabled by the refresh that
            // follows it.
            addOrRemoveBtn.setEnabled(false);
            new Thread(() -> {
                        DatabaseJobs databaseJobs = new DatabaseJobs();
                        databaseJobs.removeWord(searchedWord.toString());

                        if (isFinishing()) return;

                        // Runs the refresh on the UI thread; it starts another background check
                        // and then restyles the button to its add state.
                        runOnUiThread(this::updateAddOrRemoveBtn);
                    }
            ).start();

        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onInit(int status) {
        // The engine may already have been shut down and nulled by onPause before this callback
        // arrives, and then nothing is done.
        if (textToSpeech == null) return;
        try {
            if (status == TextToSpeech.SUCCESS) {
                // Only UK English is tried. Missing data or no support disables the speaker
                // button, as does a failed init.
                int result = textToSpeech.setLanguage(Locale.UK);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    audioBtn.setEnabled(false);
                } else {
                    audioBtn.setEnabled(true);
                }
            } else {
                audioBtn.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
