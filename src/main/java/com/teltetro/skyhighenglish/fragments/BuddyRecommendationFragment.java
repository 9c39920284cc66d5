/*
 * Shows a pull-to-refresh list of recommended buddies fetched from the network. populateList puts
 * the screen into a loading state, calls NetworkJobs.getBuddyRecommendations on a new thread, then
 * returns to the UI thread. There it shows either the list or a status message chosen from the
 * result's status string. The adapter is kept across reloads and refilled. The settings button,
 * shown only for the "private_user" status, opens SettingsActivity and sets a flag so that the
 * next onResume reloads the list.
 */
package com.teltetro.skyhighenglish.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.activities.SettingsActivity;
import com.teltetro.skyhighenglish.adapters.BuddyListAdapter;
import com.teltetro.skyhighenglish.databinding.FragmentBuddyRecommendationBinding;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.util.ArrayList;

public class BuddyRecommendationFragment extends Fragment
{
    /**
     * Created on the first load that reaches the list branch and refilled on later ones; null
     * until then.
     */
    private BuddyListAdapter adapter;
    /**
     * Set when the settings screen is opened, so that the next onResume reloads the list and
     * clears the flag.
     */
    private boolean settingsOpened = false;
    private FragmentBuddyRecommendationBinding binding;

    public BuddyRecommendationFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without the container; the fragment manager attaches the returned root.
        binding = FragmentBuddyRecommendationBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs here because it reads views from binding, which onCreateView has just
        // assigned, and it starts the first load.
        initUI();
    }

    private void initUI()
    {
        binding.pullToRefresh.setColorSchemeColors(getThemeColor(R.attr.mainUIColor));
        // A swipe and the initial call below share populateList, so a refresh repeats the whole
        // load.
        binding.pullToRefresh.setOnRefreshListener(this::populateList);

        binding.settingsBtn.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            settingsOpened = true;
        });

        populateList();
    }

    /**
     * Resolves a theme attribute to a colour through the activity's theme; without an attached
     * activity it falls back to Color.RED.
     */
    private int getThemeColor(int id)
    {
        Activity activity = getActivity();
        if (activity==null) return Color.RED;

        TypedValue value = new TypedValue();
        // Passing true follows attribute references, so value.data holds the final colour value.
        activity.getTheme().resolveAttribute(id, value, true);
        return value.data;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only after a return from the settings screen opened by settingsBtn; other
        // resumes keep the current list.
        if (settingsOpened) {
            populateList();
            settingsOpened = false;
        }
    }

    private void populateList()
    {
        // The settings button is hidden at the start of every load and shown again only when the
        // result status is "private_user".
        binding.settingsBtn.setVisibility(View.GONE);
        binding.pullToRefresh.setRefreshing(true);
        binding.statusTxt.setText(R.string.buddy_rec_loading_txt);
        binding.statusTxt.setVisibility(View.VISIBLE);

        // Clears the existing adapter's rows and sets it again, so old recommendations are not
        // shown while loading.
        if (adapter != null)
        {
            adapter.clearAll();
            binding.buddyRecList.setAdapter(adapter);
        }
        new Thread(() ->
        {
            NetworkJobs networkJobs = new NetworkJobs();
            // The network call runs off the UI thread; a null result is reported as a server error
            // below.
            Pair<ArrayList<BuddyData>,String> buddyRecommendationResult = networkJobs.getBuddyRecommendations();

            Activity activity = this.getActivity();
            // If the fragment has detached or its activity is finishing, the result is dropped
            // without touching any views.
            if (activity==null || activity.isFinishing()) return;

            activity.runOnUiThread(() ->
            {
                // Return if activity is not active anymore
                if (activity.isFinishing()) return;

                ArrayList<BuddyData> buddyList = null;

                if (buddyRecommendationResult != null) {
                    buddyList = buddyRecommendationResult.first;
                }

                // An empty message means the list is shown, and any branch that sets a message
                // shows that text instead. For example, a non-null result with some other status
                // and three buddies leaves the message empty and fills the adapter.
                String statusMessage = "";
                if (buddyRecommendationResult == null)
                    statusMessage = activity.getString(R.string.server_error);
                else if (buddyRecommendationResult.second.equals("no_data")) {
                    // The "no_data" status is treated as an update requirement: showUpdate sends
                    // the user to the store listing and finishes the activity, and the message
                    // stays empty.
                    showUpdate();
                }
                else if (buddyRecommendationResult.second.equals("private_user")) {
                    statusMessage = activity.getString(R.string.private_user_error);
                    binding.settingsBtn.setVisibility(View.VISIBLE);
                }
                else if (buddyList.size()==0)
                    statusMessage = activity.getString(R.string.buddy_no_rec_text);

                binding.pullToRefresh.setRefreshing(false);
                if (statusMessage.equals("") && buddyList!=null)
                {
                    binding.statusTxt.setVisibility(View.GONE);

                    if (adapter == null)
                        adapter = new BuddyListAdapter(activity, buddyList);

                    else adapter.setArrayList(buddyList);
                    binding.buddyRecList.setAdapter(adapter);

                    // buddyList is reassigned above, so the lambda cannot capture it; this final
                    // copy is captured instead.
                    ArrayList<BuddyData> finalBuddyList = buddyList;
                    // The listener is replaced on every load, so position indexes this load's
                    // list. It passes the buddy's user ID, name and photo URL to
                    // ProfileViewerActivity.
                    binding.buddyRecList.setOnItemClickListener((parent, view, position, id) ->
                    {
                        BuddyData item = finalBuddyList.get(position);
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

    /**
     * Shows an update-required toast and opens the Play Store page for this package, with a second
     * toast if no app can handle the link. It then finishes the activity whether or not the store
     * opened.
     */
    private void showUpdate() {
        Activity activity = getActivity();
        if (activity==null || activity.isFinishing()) return;

        Toast.makeText(activity, R.string.updateRequired, Toast.LENGTH_LONG).show();
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())
            ));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, R.string.playstore_not_found, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
