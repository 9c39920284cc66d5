/*
 * Shows the local call log in a RecyclerView with a search box. An async Realm query over
 * CallLogModel, opened in setupRealmListener, calls populateList whenever stored logs change.
 * Search text edits, the search key, clearing the log and the back press also call it.
 * populateList reads matching entries through DatabaseJobs on a new thread, trims old logs when
 * there are more than 100, and builds a fresh adapter on the UI thread, dropping results that a
 * newer load has replaced. A back press clears a non-empty search instead of leaving the screen.
 */
package com.teltetro.skyhighenglish.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.AllCallLogActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.adapters.CallLogCardAdapter;
import com.teltetro.skyhighenglish.databinding.FragmentCallLogBinding;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.interfaces.IOnBackPressed;
import com.teltetro.skyhighenglish.models.CallLogData;
import com.teltetro.skyhighenglish.models.CallLogModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class CallLogFragment extends Fragment implements IOnBackPressed
{
    /**
     * Captured once in onCreate and used by the background threads, the UI posts and onResume.
     */
    private Activity activity;
    private CallLogCardAdapter adapter;
    private Realm realm;
    /**
     * Kept in a field so its change listener can be removed before the Realm is closed.
     */
    RealmResults<CallLogModel> callLogs;
    private FragmentCallLogBinding binding;
    // Counts list loads, so a load that finishes after a newer one has started is dropped.
    private int loadCount;

    public CallLogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The realm check also covers callLogs, since setupRealmListener always sets both
        // together.
        if (realm != null) {
            callLogs.removeAllChangeListeners();
            realm.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentCallLogBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    private void setupRealmListener()
    {
        // A recreated view opens its own Realm, so the one the previous view opened is released.
        if (realm != null) {
            callLogs.removeAllChangeListeners();
            realm.close();
        }
        realm = Realm.getDefaultInstance();
        // The query is async, so the listener fires when the first results arrive and again after
        // later writes. Each time it rebuilds the list through DatabaseJobs rather than from these
        // results.
        callLogs = realm.where(CallLogModel.class).findAllAsync();
        callLogs.addChangeListener(callLogModels ->
                populateList()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any selection the adapter holds, but only once a load has created the adapter.
        if (adapter!=null)
            adapter.resetSelection();

        ((HomeActivity) activity).resetMissedCallCount();
    }

    private void initUI()
    {
        // Return if activity is not active anymore
        if (activity==null || activity.isFinishing()) return;

        binding.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a reload, so fast typing starts several loads; loadCount makes
                // sure only the last one updates the list.
                populateList();
            }
        });

        binding.searchBox.setOnEditorActionListener((v, actionId, event) ->
        {
            // The search key also reloads and returns true to consume the action; other editor
            // actions return false for default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                populateList();
                return true;
            }
            return false;
        });

        binding.clearLogBtn.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.clear_call_log_confirmation));
            builder.setNegativeButton(R.string.cancel, null);
            // The log is cleared only after confirmation; the cancel button has no handler and
            // just closes the dialog.
            builder.setPositiveButton(R.string.yes, (dialog, which) -> clearCallLog());
            builder.show();
        });

        binding.otCallsBtn.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                // otOnly set to true is passed to AllCallLogActivity as an extra.
                activity.startActivity(new Intent(activity, AllCallLogActivity.class).putExtra("otOnly", true));
            }
        });


        // The Realm setup comes last, so the change notification that fills the list arrives after
        // the search box and buttons are wired.
        setupRealmListener();
    }

    private void populateList() {
        // Empties the current rows at once, before the background read finishes.
        if (adapter!=null)
            adapter.clearAll();

        // For example, two quick edits give loads 1 and 2. If load 1's result arrives after load 2
        // has started, 1 != 2 and that result is discarded.
        int load = ++loadCount;
        new Thread( () ->
        {
            DatabaseJobs databaseJobs = new DatabaseJobs();
            // Filters by the trimmed search text as it reads when the thread runs.
            ArrayList<CallLogData> callLogList = databaseJobs.getCallLog(binding.searchBox.getText().toString().trim());
            // More than 100 returned entries triggers deleteOldCallLogs: 101 results run it,
            // exactly 100 do not. The list shown is this read's result either way.
            if (callLogList.size()>100) databaseJobs.deleteOldCallLogs();

            // Return if activity is not active anymore
            if (activity==null || activity.isFinishing()) return;

            activity.runOnUiThread(() ->
            {
                if (load != loadCount) return;
                if (callLogList.isEmpty())
                {
                    // The empty-state text depends on the search: with no search text it shows
                    // emptyCallLog, otherwise nothing_found.
                    if (binding.searchBox.getText().toString().trim().isEmpty())
                        binding.emptyCallLogText.setText(R.string.emptyCallLog);
                    else
                        binding.emptyCallLogText.setText(R.string.nothing_found);

                    binding.emptyCallLogText.setVisibility(View.VISIBLE);
                }
                else
                    binding.emptyCallLogText.setVisibility(View.GONE);

                // Each load builds a new adapter and layout manager, replacing the one cleared at
                // the start.
                adapter = new CallLogCardAdapter(activity, callLogList);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                binding.recyclerView.setAdapter(adapter);
            });
        }).start();
    }

    private void clearCallLog()
    {
        new Thread( () ->
        {
            DatabaseJobs databaseJobs = new DatabaseJobs();
            databaseJobs.clearCallLog();

            if (activity==null) return; // If activity not available then we do nothing

            // Reloads after the clear, so the empty log shows its empty-state text.
            activity.runOnUiThread(this::populateList);
        }).start();
    }

    @Override
    public boolean onBackPressed() {
        // Non-empty search text is cleared and the back press consumed (true); otherwise false
        // lets the host handle back. setText also triggers afterTextChanged, so two loads start,
        // and loadCount keeps only the later one.
        if (!binding.searchBox.getText().toString().isEmpty())
        {
            binding.searchBox.setText("");
            populateList();
            return true;
        }
        else {
            return false;
        }
    }
}
