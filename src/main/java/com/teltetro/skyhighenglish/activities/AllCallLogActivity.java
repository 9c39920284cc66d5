/*
 * Shows a call log fetched from the server in a pull-to-refresh list, with screenshots blocked by
 * FLAG_SECURE. populateList drives everything: it blocks overlapping loads with isLoading, runs
 * the network call on a background thread, then returns to the UI thread. There it shows a premium
 * upsell, an empty message or the filled list. The first load in onCreate and every swipe both go
 * through this method, so the flag is what keeps two fetches from running at once.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.adapters.AllCallLogAdapter;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.AllCallLogData;

import java.util.ArrayList;

public class AllCallLogActivity extends AppCompatActivity {

    private RecyclerView callList;
    private AllCallLogAdapter adapter;
    private TextView statusTxt;
    private TextView premiumOnlyTxt;
    private Button upgradeBtn;

    private SwipeRefreshLayout refreshLayout;
    /**
     * True from the start of a fetch until its UI-thread callback finishes; populateList returns
     * at once while it is set.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_calllog);

        statusTxt = findViewById(R.id.statusTxt);
        ImageButton backBtn = findViewById(R.id.back_btn);
        upgradeBtn = findViewById(R.id.upgrade_btn);
        premiumOnlyTxt = findViewById(R.id.premium_only_text);
        callList = findViewById(R.id.callList);

        refreshLayout = findViewById(R.id.pullToRefresh);
        // A swipe calls the same loader as the first load, and the loading guard drops swipes made
        // while a fetch is still running.
        refreshLayout.setOnRefreshListener(this::populateList);

        // Ekran görüntüsünü kapatıyoruz
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        populateList();

        backBtn.setOnClickListener(v -> finish());
        upgradeBtn.setOnClickListener(v -> startActivity(new Intent(AllCallLogActivity.this, SubsActivity.class)));
    }

    private void populateList() {
        if (isLoading)
            return;
        isLoading = true;

        // Without the extra the filter defaults to true, so a plain launch asks for the filtered
        // list.
        boolean otOnly = getIntent().getBooleanExtra("otOnly", true);
        statusTxt.setVisibility(View.VISIBLE);
        premiumOnlyTxt.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.GONE);
        // On a swipe the layout is already refreshing; for the first load this turns the spinner
        // on by hand.
        if (!refreshLayout.isRefreshing()) refreshLayout.setRefreshing(true);

        new Thread(() -> {
            // isFinishing is checked again in the UI callback because the activity may close while
            // the request runs.
            if (isFinishing())
                return;

            NetworkJobs networkJobs = new NetworkJobs();
            String userId = getIntent().getStringExtra("userId");
            // An intent user id wins; a missing or empty one falls back to the id stored in
            // default preferences, or "" if none is stored.
            if (userId == null || userId.isEmpty()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                userId = preferences.getString(getString(R.string.pref_userId), "");
            }
            Pair<String, ArrayList<AllCallLogData>> page = networkJobs.getAllCalls(userId, otOnly);

            runOnUiThread(() -> {
                if (isFinishing())
                    return;

                // A null page is treated as a server failure and closes the screen rather than
                // leaving an empty list.
                if (page == null) {
                    Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                ArrayList<AllCallLogData> callLogData = page.second;
                String jobResult = (String) page.first;
                // The "premium_required" result takes precedence over list contents, so no list is
                // shown even if data came back.
                if (jobResult.equals("premium_required")) {
                    premiumOnlyTxt.setVisibility(View.VISIBLE);
                    upgradeBtn.setVisibility(View.VISIBLE);
                    findViewById(R.id.ot_calls_root).setBackground(AppCompatResources.getDrawable(this, R.drawable.subs_activity_bg));
                    statusTxt.setVisibility(View.GONE);
                } else if (callLogData == null || callLogData.size() <= 0) {
                    statusTxt.setText(R.string.ot_calls_list_empty);
                    statusTxt.setVisibility(View.VISIBLE);
                } else {
                    // A new adapter and layout manager are built on each successful load,
                    // replacing any previous list.
                    adapter = new AllCallLogAdapter(this, callLogData);
                    callList.setLayoutManager(new LinearLayoutManager(this));
                    callList.setAdapter(adapter);
                    statusTxt.setVisibility(View.GONE);
                }

                // Reached on all three branches, so the spinner stops and the next refresh is
                // allowed.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            });
        }).start();
    }


}
