/*
 * Lists the words saved in the local database and lets the user look them up, share, copy or
 * remove them, or start a quiz. The list is rebuilt on a worker thread by showData on every resume
 * and after each change, then bound to the ListView on the UI thread. Leaving the screen syncs the
 * dictionary through NetworkJobs, as does pull-to-refresh, which also reloads the list. Word
 * lookups are handed to LoadingScreenActivity as process text, and the sort order is kept in
 * default shared preferences as a one-letter code.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class MyLearningListActivity extends AppCompatActivity {
    private EditText searchBox;
    private ListView listView;
    private Button quizBtn;
    private ImageButton menuBtn;
    private ImageButton backBtn;
    private SwipeRefreshLayout pullToRefresh;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylearning_list);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        listView = findViewById(R.id.listView);
        quizBtn = findViewById(R.id.startBtn);
        menuBtn = findViewById(R.id.menu_btn);
        backBtn = findViewById(R.id.back_btn);
        searchBox = findViewById(R.id.searchBox);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        // A manual refresh reloads the list after syncing, unlike the sync in onPause.
        pullToRefresh.setOnRefreshListener(() -> {
            sync(true);
        });

        // The spinner uses the theme's mainUIColor so it follows the active theme.
        pullToRefresh.setColorSchemeColors(getThemeColor(R.attr.mainUIColor));
        searchBox.requestFocus();

        View.OnClickListener onClickListener = view -> {
            if(view == menuBtn) showMainMenu(view);
            else if(view == quizBtn) startActivity(new Intent(this, QuizActivity.class));
            else if(view == backBtn) finish();
        };

        menuBtn.setOnClickListener(onClickListener);
        quizBtn.setOnClickListener(onClickListener);
        backBtn.setOnClickListener(onClickListener);

        // Only the search action is handled; returning false for other actions leaves them to
        // default handling, and blank input after trimming is consumed without a lookup.
        searchBox.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String wordStr = searchBox.getText().toString().trim();
                if(wordStr.isEmpty()) return true;
                fetchWord(wordStr);
                return true;
            }
            return false;
        });
    }

    /**
     * With resolveRefs true, a reference attribute is followed to its final value; data then holds
     * the packed ARGB color when the attribute is a color.
     */
    private int getThemeColor(int id){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(id, typedValue, true);
        return  typedValue.data;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //automatically sync dictionary
        sync(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume so the list matches the database whenever the screen comes back.
        showData();
    }

    private void setSortBy(String value){
        prefs.edit().putString(getString(R.string.pref_myLearningSortBy), value).apply();
        showData();
    }

    private void showMainMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.mylearning_menu);
        MenuItem sortByAlphabet = popupMenu.getMenu().findItem(R.id.sort_by_alphabet);
        MenuItem sortByDate = popupMenu.getMenu().findItem(R.id.sort_by_date);
        MenuItem sortByProgress = popupMenu.getMenu().findItem(R.id.sort_by_progress);

        // Codes are "a" alphabet, "d" date and "p" progress; an unset preference counts as "a",
        // and an unknown value checks no item.
        String sortBy = prefs.getString(getString(R.string.pref_myLearningSortBy), "a");
        switch (sortBy){
            case "a":
                sortByAlphabet.setChecked(true);
                break;
            case "d":
                sortByDate.setChecked(true);
                break;
            case "p":
                sortByProgress.setChecked(true);
                break;
            default:
                break;
        }

        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            // No else here: after delete-all the sort checks below still run but match nothing,
            // since that item is none of the three.
            if(item.getItemId() == R.id.item_delete_all){
                deleteAll();
            }

            if(item == sortByAlphabet) setSortBy("a");
            else if(item == sortByDate) setSortBy("d");
            else if(item == sortByProgress) setSortBy("p");
            return true;
        });
        popupMenu.show();
    }

    private void deleteAll(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_all);
        builder.setMessage(R.string.delete_all_dialog_msg);
        // The delete runs only from the positive button, on a worker thread;
        // updateLocalDictionary's boolean picks the done or error toast and the list is reloaded
        // either way.
        builder.setPositiveButton(R.string.delete_all, (DialogInterface dialogInterface, int i) -> {
            new Thread(()->{
                DatabaseJobs dbJobs = new DatabaseJobs();
                boolean result = dbJobs.updateLocalDictionary(null, false);
                if(isFinishing()) return;
                runOnUiThread(() -> {
                    if(result)
                        Toast.makeText(MyLearningListActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(MyLearningListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    showData();
                });
            }).start();
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void removeWord(String word){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(word);
        builder.setMessage(R.string.remove_dialog_msg);
        builder.setPositiveButton(R.string.remove, (DialogInterface dialogInterface, int i) -> {
            new Thread(()->{
                DatabaseJobs dbJobs = new DatabaseJobs();
                boolean result = dbJobs.removeWord(word);
                // Checked on the worker so nothing is posted to a finishing activity; on success
                // the reload alone shows the change.
                if(isFinishing()) return;
                runOnUiThread(() -> {
                    if(!result) showToast(R.string.error, Toast.LENGTH_LONG);
                    showData();
                });
            }).start();
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(true);
        builder.show();
    }

    private void shareWord(String word){
        try {
            // Encodes the word as a query value, e.g. "ice cream" becomes "ice+cream";
            // String.valueOf(UTF_8) yields the charset name "UTF-8". If encoding throws, the raw
            // word is used.
            word = URLEncoder.encode(word,
                    String.valueOf(StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The /word path and word parameter match what LoadingScreenActivity parses from incoming
        // link data.
        String content = "https://dictionary-app.example/word?word=" + word;
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
    }

    private void copyWord(String word){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("word", word);
        clipboard.setPrimaryClip(clip);
        showToast(R.string.copied, Toast.LENGTH_SHORT);
    }

    private void showToast(int text, int duration){
        Toast.makeText(MyLearningListActivity.this, getString(text), duration).show();
    }

    private void showContextMenu(View anchor, String word){
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        // The listener captures the long-pressed row's word, so each popup acts on its own entry.
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if(itemId == R.id.item_share) shareWord(word);
            else if(itemId == R.id.item_delete) removeWord(word);
            else if(itemId == R.id.item_copy) copyWord(word);
            return true;
        });
        popupMenu.inflate(R.menu.mylearning_list_menu);
        popupMenu.show();
    }

    private void sync(boolean showDataAfterwards){
        // The spinner shows even for the sync from onPause, and is cleared only from the posted
        // callback.
        if(!pullToRefresh.isRefreshing()) pullToRefresh.setRefreshing(true);
        new Thread(() -> {
            NetworkJobs networkJobs = new NetworkJobs();
            int resultCode = networkJobs.syncDictionary();
            if(isFinishing()) return;
            runOnUiThread(()->{
                // A result code of 0 is the only one treated as failure; other codes pass
                // silently.
                if(resultCode == 0) showToast(R.string.dictionary_sync_error, Toast.LENGTH_SHORT);
                pullToRefresh.setRefreshing(false);
                if(showDataAfterwards) showData();
            });
        }).start();
    }

    private void showData(){
        new Thread(()->{
            DatabaseJobs dbJobs = new DatabaseJobs();
            String[] myLearningList = dbJobs.getAllFromMyLearning();
            // A null result becomes a single "Sample" entry, which also hides the quiz button
            // because one item is below the two needed.
            if (myLearningList == null) myLearningList = new String[]{"Sample"};
            if(isFinishing()) return;
            String[] finalMyLearningList = myLearningList;
            runOnUiThread(()->{
                // The quiz button shows only with at least two entries.
                quizBtn.setVisibility(finalMyLearningList.length > 1 ? View.VISIBLE : View.GONE);
                // A new adapter and listeners are set on each reload; short taps look the word up,
                // long presses open the share, copy and remove menu.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, R.id.list_item_txt, finalMyLearningList);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    fetchWord(arrayAdapter.getItem(position));
                });
                listView.setOnItemLongClickListener((parent, view, position, id) -> {
                    showContextMenu(view, finalMyLearningList[position]);
                    return true;
                });
            });

        }).start();
    }

    /**
     * Sends only EXTRA_PROCESS_TEXT with no data URI or action, so LoadingScreenActivity takes its
     * process-text branch and runs the network lookup.
     */
    private void fetchWord(String word) {
        startActivity(new Intent(this, LoadingScreenActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT, word));
    }
}
