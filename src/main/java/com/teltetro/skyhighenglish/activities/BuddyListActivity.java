/*
 * Loads the buddies of the user named by the "userId" extra on a background thread and lists them.
 * Tapping a buddy opens ProfileViewerActivity. populateList clears any old adapter, shows a
 * progress bar and calls NetworkJobs.listUserBuddies. Back on the UI thread, it either fills the
 * list or shows a server error or "nothing found" message in statusTxt.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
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

public class BuddyListActivity extends AppCompatActivity{

    private BuddyListAdapter adapter;

    private ProgressBar busyBar;
    private ImageButton backBtn;
    private ListView bList;
    private TextView statusTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buddy_list);

        backBtn = findViewById(R.id.back_btn_bl);
        busyBar = findViewById(R.id.busy_bar);
        bList = findViewById(R.id.bList);
        statusTxt = findViewById(R.id.statusTxt);

        backBtn.setOnClickListener(v -> finish());

        populateList();

    }

    /*
    ----------------------------------------------------------
    populate list with the given user's buddies
    ----------------------------------------------------------
     */

    private void populateList() {
        // Clearing and reattaching the existing adapter empties the visible list before a new
        // fetch.
        if (adapter != null) {
            adapter.clearAll();
            bList.setAdapter(adapter);
        }

        statusTxt.setText(R.string.loading);
        // The status text is set but kept hidden; it appears only if the result ends in an error.
        statusTxt.setVisibility(View.GONE);
        busyBar.setVisibility(View.VISIBLE);

        String userId = getIntent().getStringExtra("userId");

        new Thread(() -> {
            NetworkJobs networkJobs = new NetworkJobs();
            Pair<ArrayList<BuddyData>, String> resultData = networkJobs.listUserBuddies(userId);

            runOnUiThread(() -> {
                busyBar.setVisibility(View.GONE);

                ArrayList<BuddyData> buddies = null;
                if (resultData != null) {
                    buddies = resultData.first;
                }
                String error = "";
                // A null pair means the request failed; an empty list means nothing to show.
                if (resultData == null) {
                    error = getString(R.string.server_error);
                } else if (buddies.size() == 0) {
                    error = getString(R.string.nothing_found);
                }

                if (error.equals("") && buddies != null) {
                    // The first successful load creates the adapter; later loads replace its data.
                    if (adapter == null) {
                        adapter = new BuddyListAdapter(BuddyListActivity.this, buddies);
                    } else {
                        adapter.setArrayList(buddies);
                    }

                    bList.setAdapter(adapter);
                    // The click listener captures this exact list, so tap positions map to the
                    // rows that were shown.
                    ArrayList<BuddyData> finalBuddies = buddies;
                    bList.setOnItemClickListener((parent, view, position, id) -> {
                        BuddyData buddy = finalBuddies.get(position);
                        // The profile screen receives the buddy's id, name and photo URL under the
                        // keys "userID", "name" and "photo".
                        startActivity(new Intent(BuddyListActivity.this, ProfileViewerActivity.class)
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
