/*
 * Lists the buddy requests the user has sent and reloads them on every onResume and on
 * pull-to-refresh. populateList fetches them with NetworkJobs.getBuddyRequests(true) on a new
 * thread and hands the list to the UI thread. There a null list shows a server error, an empty
 * list shows a no-requests message, and otherwise the adapter is filled and each row opens
 * ProfileViewerActivity.
 */
package com.teltetro.skyhighenglish.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.adapters.BuddyListAdapter;
import com.teltetro.skyhighenglish.databinding.FragmentBuddyReqSentBinding;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.util.ArrayList;

public class BuddyReqSentFragment extends Fragment
{
    /**
     * Null until the first non-empty load, then reused and refilled by setArrayList on later
     * loads.
     */
    private BuddyListAdapter adapter;
    private FragmentBuddyReqSentBinding binding;

    public BuddyReqSentFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentBuddyReqSentBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    private void initUI() {
        binding.pullToRefresh.setColorSchemeColors(getThemeColor(R.attr.mainUIColor));
        binding.pullToRefresh.setOnRefreshListener(this::populateList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches again, including the first display, because initUI only wires
        // pull-to-refresh.
        populateList();
    }

    /**
     * Falls back to Color.RED when the fragment has no activity; otherwise it resolves the
     * attribute through the theme.
     */
    private int getThemeColor(int id)
    {
        Activity activity = getActivity();
        if (activity==null) return Color.RED;

        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(id, value, true);
        return value.data;
    }

    private void populateList()
    {
        // Puts the screen into its loading state before the fetch starts; setRefreshing(false)
        // below ends it for every outcome that reaches the UI thread.
        binding.pullToRefresh.setRefreshing(true);
        binding.statusTxt.setText(R.string.loading);
        binding.statusTxt.setVisibility(View.VISIBLE);

        if (adapter != null)
        {
            adapter.clearAll();
            binding.buddyReqSentList.setAdapter(adapter);
        }
        new Thread(() ->
        {
            NetworkJobs networkJobs = new NetworkJobs();
            // true selects sent requests; received requests are fetched with false.
            ArrayList<BuddyData> buddyList = networkJobs.getBuddyRequests(true);

            Activity activity = this.getActivity();
            // Nothing is posted if the fragment has detached or its activity is finishing.
            if (activity==null || activity.isFinishing()) return;

            activity.runOnUiThread(() ->
            {
                // Return if activity is not active anymore
                if (activity.isFinishing()) return;

                // An empty message with a non-null list means rows are shown; null gives
                // server_error and size 0 gives no_requests_found.
                String statusMessage = "";
                if (buddyList==null)
                    statusMessage = activity.getString(R.string.server_error);

                else if (buddyList.size()==0)
                    statusMessage = activity.getString(R.string.no_requests_found);

                binding.pullToRefresh.setRefreshing(false);
                if (statusMessage.equals("") && buddyList!=null)
                {
                    binding.statusTxt.setVisibility(View.GONE);

                    if (adapter == null)
                        adapter = new BuddyListAdapter(activity, buddyList);

                    else adapter.setArrayList(buddyList);
                    binding.buddyReqSentList.setAdapter(adapter);

                    // The listener captures this load's list, so row position maps to the same
                    // entries the adapter was given.
                    binding.buddyReqSentList.setOnItemClickListener((parent, view, position, id) ->
                    {
                        BuddyData item = buddyList.get(position);
                        Intent intent = new Intent(activity, ProfileViewerActivity.class)
                                .putExtra("userID", item.getEbUserId())
                                .putExtra("name", item.getName())
                                .putExtra("photo", item.getDpUrl());
                        startActivity(intent);
                    });
                }
                else
                    binding.statusTxt.setText(statusMessage);
            });
        }).start();
    }
}
