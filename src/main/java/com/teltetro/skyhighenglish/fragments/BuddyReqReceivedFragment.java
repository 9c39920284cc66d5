/*
 * Lists the buddy requests the user has received and reloads them on every onResume and on
 * pull-to-refresh. populateList fetches them with NetworkJobs.getBuddyRequests(false) on a new
 * thread and posts the result to the UI thread. There, a null list shows a server error, an empty
 * list shows a no-requests message, and otherwise the reused adapter is filled and each row opens
 * ProfileViewerActivity. After each load that reaches the UI thread, the stored pending-request
 * count is reset to zero and the received-request notification is cancelled.
 */
package com.teltetro.skyhighenglish.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.adapters.BuddyListAdapter;
import com.teltetro.skyhighenglish.databinding.FragmentBuddyReqReceivedBinding;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.util.ArrayList;

public class BuddyReqReceivedFragment extends Fragment
{
    /**
     * Created on the first non-empty load and refilled on later ones.
     */
    private BuddyListAdapter adapter;
    private FragmentBuddyReqReceivedBinding binding;

    public BuddyReqReceivedFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentBuddyReqReceivedBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loading happens here rather than in initUI, so both the first display and every return
        // to the fragment fetch fresh requests.
        populateList();
    }

    private void initUI()
    {
        binding.pullToRefresh.setColorSchemeColors(getThemeColor(R.attr.mainUIColor));
        binding.pullToRefresh.setOnRefreshListener(this::populateList);
    }

    /**
     * Resolves a theme colour through the activity's theme, falling back to Color.RED when no
     * activity is attached.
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
        binding.pullToRefresh.setRefreshing(true);
        binding.statusTxt.setText(R.string.loading);
        binding.statusTxt.setVisibility(View.VISIBLE);

        // Clears the old rows so they are not shown while the new load runs.
        if (adapter != null)
        {
            adapter.clearAll();
            binding.buddyReqReceivedList.setAdapter(adapter);
        }
        new Thread(() ->
        {
            NetworkJobs networkJobs = new NetworkJobs();
            // false asks for received requests; the sent-requests screen passes true.
            ArrayList<BuddyData> buddyList = networkJobs.getBuddyRequests(false);

            Activity activity = this.getActivity();
            // A detached fragment or finishing activity drops the result, and then neither the
            // counter reset nor the notification cancel below takes place.
            if (activity==null || activity.isFinishing()) return;

            activity.runOnUiThread(() ->
            {
                // Return if activity is not active anymore
                if (activity.isFinishing()) return;

                String statusMessage = "";
                // null marks a failed fetch, while an empty list is a successful fetch with no
                // requests; each gets its own message.
                if (buddyList==null)
                    statusMessage = activity.getString(R.string.server_error);

                else if (buddyList.size()==0)
                    statusMessage = activity.getString(R.string.no_requests_found);

                binding.pullToRefresh.setRefreshing(false);
                // The list is shown only when no message was set, which here means a non-empty
                // list.
                if (statusMessage.equals("") && buddyList!=null)
                {
                    binding.statusTxt.setVisibility(View.GONE);

                    if (adapter == null)
                        adapter = new BuddyListAdapter(activity, buddyList);

                    else adapter.setArrayList(buddyList);
                    binding.buddyReqReceivedList.setAdapter(adapter);

                    // The click listener captures this load's list.
                    binding.buddyReqReceivedList.setOnItemClickListener((parent, view, position, id) ->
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

                // Runs for success, empty and error results alike; only a load whose activity is
                // gone or finishing skips it.
                resetPendingRequestCounter();
                // Dismiss the pending buddy request notification
                new NotificationHelper(activity).cancelNotification(NotificationHelper.BR_REC_NOTIFICATION_ID);
            });
        }).start();
    }

    /**
     * Writes 0 under the pref_pendingReqCount key in the default shared preferences, and apply
     * saves it asynchronously; does nothing when detached.
     */
    private void resetPendingRequestCounter()
    {
        Activity activity = this.getActivity();
        if (activity==null) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(activity.getString(R.string.pref_pendingReqCount), 0).apply();
    }
}
