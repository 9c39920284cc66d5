/*
 * Searches for buddies by a typed query, or fetches recommendations when the query is empty, and
 * lists the results. Tapping a result opens ProfileViewerActivity. A search starts from the search
 * button, the keyboard's search action, or on launch when a "q" or "uniqueDeviceId" extra is
 * passed. populateList runs the request on a background thread, then on the UI thread fills the
 * shared adapter or shows an error in statusTxt. A device id extra turns one search into a device
 * lookup and is then cleared, so later searches use the typed text.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.adapters.BuddyListAdapter;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.util.ArrayList;

public class BuddySearchActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backBtn;
    private ImageButton searchBtn;
    private ListView resultList;
    private EditText searchBox;
    private BuddyListAdapter adapter;
    private TextView statusTxt;
    private ProgressBar busyBar;
    /**
     * Set from the intent in onCreate; populateList consumes it once and sets it back to null.
     */
    String uniqueDeviceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buddy_search);

        backBtn = findViewById(R.id.back_btn);
        searchBtn = findViewById(R.id.search_btn);
        resultList = findViewById(R.id.resultList);
        searchBox = findViewById(R.id.search_box);
        statusTxt = findViewById(R.id.statusTxt);
        busyBar = findViewById(R.id.busy_bar);

        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action starts a search; other editor actions return false and
            // get default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                populateList();
                return true;
            }
            return false;
        });


        // With a "q" extra the query is filled in and searched at once; otherwise the box just
        // gets focus.
        String query = getIntent().getStringExtra("q");
        if (query == null) {
            searchBox.requestFocus();
        } else {
            searchBox.setText(query);
            populateList();
        }
        uniqueDeviceId = getIntent().getStringExtra("uniqueDeviceId");
        // uniqueDeviceId is read only after the "q" search has started, so if both extras are
        // given two requests run: first the typed query, then the device lookup. Whichever result
        // arrives last is the one shown.
        if (uniqueDeviceId != null){
            populateList();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == searchBtn) {
            populateList();
        }
    }


    /*
    ----------------------------------------------------------
    populate list with search results, or recommendations
    when the query is empty
    ----------------------------------------------------------
     */

    private void populateList() {
        if (adapter != null) {
            adapter.clearAll();
            resultList.setAdapter(adapter);
        }

        String query = searchBox.getText().toString().trim();
        if (uniqueDeviceId != null && !uniqueDeviceId.isEmpty()){
            // The lookup goes through the normal search call as the literal prefix
            // "uniqueDeviceId" followed directly by the id.
            query = "uniqueDeviceId" + uniqueDeviceId;
            // The device lookup runs once; later searches use the typed query.
            uniqueDeviceId = null;
        }

        statusTxt.setText(R.string.buddy_rec_loading_txt);
        statusTxt.setVisibility(View.GONE);
        busyBar.setVisibility(View.VISIBLE);

        String finalQuery = query;

        new Thread(() -> {
            NetworkJobs networkJobs = new NetworkJobs();
            final Pair<ArrayList<BuddyData>, String> resultData;

            // An empty trimmed query asks for recommendations instead of searching.
            if (finalQuery.isEmpty()) {
                resultData = networkJobs.getBuddyRecommendations();
            } else {
                resultData = networkJobs.buddySearch(finalQuery);
            }

            runOnUiThread(() -> {
                busyBar.setVisibility(View.GONE);

                ArrayList<BuddyData> buddies = null;
                if (resultData != null) {
                    buddies = resultData.first;
                }
                String error = "";
                // A null pair is a server error, and an empty list shows "nothing found".
                if (resultData == null) {
                    error = getString(R.string.server_error);
                } else if (buddies.size() == 0) {
                    error = getString(R.string.nothing_found);
                }

                if (error.equals("") && buddies != null) {
                    if (adapter == null) {
                        adapter = new BuddyListAdapter(BuddySearchActivity.this, buddies);
                    } else {
                        adapter.setArrayList(buddies);
                    }

                    resultList.setAdapter(adapter);

                    // The captured list keeps tap positions tied to the rows shown by this result.
                    ArrayList<BuddyData> finalBuddies = buddies;
                    resultList.setOnItemClickListener((parent, view, position, id) -> {
                        BuddyData buddy = finalBuddies.get(position);
                        startActivity(new Intent(BuddySearchActivity.this, ProfileViewerActivity.class)
                                .putExtra("userID", buddy.getEbUserId())
                                .putExtra("name", buddy.getName())
                                .putExtra("photo", buddy.getDpUrl()));
                    });
                } else {
                    statusTxt.setText(error);
                    statusTxt.setVisibility(View.VISIBLE);
                }
            });

        }).start();
    }
}
