/*
 * Shows the user's buddy list with a search bar, pull-to-refresh and a tap that opens a chat.
 * Every list load goes through populateList, which fetches on a background thread, either a full
 * repopulate from DatabaseJobs (forced) or a filter by the search text, and then posts the result
 * back to the UI thread. There a single adapter is reused and the saved scroll position is
 * restored. A Realm query on BuddyModel re-runs an unforced load whenever those records change,
 * and onResume forces a full reload when the stored refresh time is over a day old. The click
 * listener built in onCreate is attached to the buttons in initUI, which runs from onViewCreated.
 */
package com.teltetro.skyhighenglish.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.BuddyFinderActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.adapters.MyBuddyListAdapter;
import com.teltetro.skyhighenglish.databinding.FragmentBuddyBinding;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.interfaces.IOnBackPressed;
import com.teltetro.skyhighenglish.models.BuddyData;
import com.teltetro.skyhighenglish.models.BuddyModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class MyBuddiesFragment extends Fragment implements IOnBackPressed {

    /**
     * View binding set in onCreateView; every UI method and background callback reaches the views
     * through it.
     */
    private FragmentBuddyBinding binding;
    /**
     * Created by the first non-empty load and kept afterwards; later loads swap its data with
     * setArrayList.
     */
    private MyBuddyListAdapter adapter;
    /**
     * Shared by all four buttons; it tells them apart by comparing the clicked view with the bound
     * views.
     */
    private View.OnClickListener clickListener;
    /**
     * Scroll state of the list, saved on pause and before Realm-triggered reloads and restored
     * after each non-empty load; set to null on pull-to-refresh so that load is not scrolled back.
     */
    private Parcelable listState;

    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Opened in setupRealmListener and closed there or in onDestroy, always together with removing
     * the listeners on buddyResults.
     */
    private Realm realm;
    RealmResults<BuddyModel> buddyResults;
    // Counts list loads, so a load that finishes after a newer one has started is dropped.
    private int loadCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this returns early, prefs and clickListener stay null.
        if ((this.activity = getActivity()) == null) {
            // Without an activity there is nothing to initialize
            return;
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        clickListener = (View v) -> {
            if (v == binding.searchToggleBtn) {
                showSearchbar();
            } else if (v == binding.searchCloseBtn) {
                hideSearchbar();
            } else if (v == binding.findBuddyBtn || v == binding.buddyRecBtn) {
                startActivity(new Intent(activity, BuddyFinderActivity.class));
            }
        };
    }

    // Remember the list's scroll position
    @Override
    public void onPause() {
        super.onPause();
        // Saved here so a reload started by onResume can put the list back at the same place.
        listState = binding.buddyList.onSaveInstanceState();
    }

    private void setupRealmListener() {
        // A recreated view opens its own Realm, so the one the previous view opened is released.
        if (realm != null) {
            // Listeners come off before the Realm closes so no callback reaches the results of the
            // closed instance.
            buddyResults.removeAllChangeListeners();
            realm.close();
        }
        realm = Realm.getDefaultInstance();
        // findAllAsync runs the query in the background; the listener fires once when it first
        // completes and again on each change to any BuddyModel, so a load always follows view
        // creation.
        buddyResults = realm.where(BuddyModel.class).findAllAsync();
        buddyResults.addChangeListener((buddyModels) -> {
            // populateList clears the adapter, so the position is taken first to restore it
            // afterwards.
            listState = binding.buddyList.onSaveInstanceState();
            populateList(false);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Try to refresh the list here for dynamic updates
        checkIfRefreshRequired();

        ((HomeActivity)activity).resetPendingMessageCount();
    }

    private void checkIfRefreshRequired() {
        // A missing preference reads as 0, so the difference from the epoch is far over a day and
        // the first resume always forces a refresh. Example: a refresh 25 hours ago gives
        // 90,000,000 ms, above 86,400,000, so the list is reloaded.
        long lastTime = prefs.getLong(getString(R.string.pref_buddyListRefreshTime), 0);

        // Get time difference from now in milliseconds
        long diff = System.currentTimeMillis() - lastTime;

        // Refresh the list if time difference is greater than one day
        if (diff > DateUtils.DAY_IN_MILLIS) {
            populateList(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (realm != null) {
            buddyResults.removeAllChangeListeners();
            realm.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the fragment's own inflater and attaches nothing to the container; the fragment
        // adds the returned root itself.
        binding = FragmentBuddyBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();

        // Keep the action bar's layout transition from animating parent views
        View layout = view.findViewById(R.id.action_bar);
        // Casts the action_bar view to ViewGroup, so that id must belong to a ViewGroup in this
        // layout.
        LayoutTransition transition = ((ViewGroup) layout).getLayoutTransition();
        if (transition != null) transition.setAnimateParentHierarchy(false);
    }

    private void showSearchbar() {
        binding.titleBar.setVisibility(View.GONE);
        binding.searchBar.setVisibility(View.VISIBLE);
        // Focus comes first because showSoftInput opens the keyboard for a view that has focus.
        binding.searchBox.requestFocus();
        showKeyboard();
    }

    private void hideSearchbar() {
        binding.searchBar.setVisibility(View.GONE);
        binding.titleBar.setVisibility(View.VISIBLE);
        // Clearing the text fires the TextWatcher, which reloads the unfiltered list.
        binding.searchBox.setText("");
        closeKeyboard();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.searchBox, 0);
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.searchBox.getWindowToken(), 0);
    }

    private void initUI() {
        binding.searchToggleBtn.setOnClickListener(clickListener);
        binding.searchCloseBtn.setOnClickListener(clickListener);
        binding.findBuddyBtn.setOnClickListener(clickListener);
        binding.buddyRecBtn.setOnClickListener(clickListener);
        // Only the IME search action triggers a reload and is consumed; other actions return false
        // and keep their default handling.
        binding.searchBox.setOnEditorActionListener((TextView textView, int actionId, KeyEvent keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                populateList(false);
                return true;
            }
            return false;
        });
        binding.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts a background load with the current text, so typing "ab" starts
                // two loads and loadCount drops whichever is older.
                populateList(false);
            }
        });

        binding.pullToRefresh.setColorSchemeColors(getThemeColor(R.attr.mainUIColor));
        binding.pullToRefresh.setOnRefreshListener(() -> {
            // The flag is cleared right after the load starts; its result arrives later on the UI
            // thread, finds no saved state and leaves the list unscrolled.
            populateList(true);
            listState = null;
        });

        setupRealmListener();
    }

    private int getThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // The true argument resolves references, so a theme attribute that points to a color
        // resource yields the color value in data.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    private void populateList(boolean forceRefresh) {
        // Skip while a refresh is running unless forced
        if (binding.pullToRefresh.isRefreshing() && !forceRefresh) return;

        // The text is read on the UI thread before the worker starts, and the worker uses only
        // this copy.
        String query = binding.searchBox.getText().toString();
        // If adapter is instantiated, clear all before showing results
        if (adapter != null) {
            // Clearing and reattaching empties the visible list at once while the new data loads.
            adapter.clearAll();
            binding.buddyList.setAdapter(adapter);
        }

        if (forceRefresh) {
            binding.pullToRefresh.setRefreshing(true);
        }

        // Each load takes the next number; its UI callback only applies the result if no later
        // load has begun. Example: loads 1 and 2 start, load 1 finishes last, 1 != 2, so it is
        // dropped.
        int load = ++loadCount;
        new Thread(() -> {
            // Do database stuff
            DatabaseJobs db = new DatabaseJobs();
            ArrayList<BuddyData> buddyArrayList;

            if (forceRefresh) {
                buddyArrayList = db.populateBuddyList();
            } else {
                buddyArrayList = db.getBuddyList(query);
            }

            // Retry if the list is empty and there's no query
            if (query.equals("") && (buddyArrayList == null || buddyArrayList.size() == 0)) {
                buddyArrayList = db.populateBuddyList();
            }

            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Pass the list back to the UI thread
            ArrayList<BuddyData> finalBuddyArrayList = buddyArrayList;
            activity.runOnUiThread(() -> {
                // A stale load returns before touching the spinner, leaving the newest load to
                // stop it.
                if (load != loadCount) return;
                if (binding.pullToRefresh.isRefreshing()) {
                    binding.pullToRefresh.setRefreshing(false);
                }

                // Null and empty results both show the empty-state view; the earlier clear has
                // already emptied the list.
                if (finalBuddyArrayList != null && finalBuddyArrayList.size() >= 1) {
                    binding.emptyBuddyListUi.setVisibility(View.GONE);

                    if (adapter == null) {
                        adapter = new MyBuddyListAdapter(activity, finalBuddyArrayList);
                    } else {
                        adapter.setArrayList(finalBuddyArrayList);
                    }

                    binding.buddyList.setAdapter(adapter);
                    // The listener captures this load's list, so position indexes the same list
                    // handed to the adapter.
                    binding.buddyList.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
                        BuddyData buddyData = finalBuddyArrayList.get(position);

                        startActivity(new Intent(activity, ChatActivity.class)
                                .putExtra("friendId", buddyData.getEbUserId())
                                .putExtra("name", buddyData.getName())
                                .putExtra("photo", buddyData.getDpUrl()));
                    });

                    // Restore the previous scroll position
                    if (listState != null) {
                        // Restored after setAdapter, which would otherwise leave the list at the
                        // top.
                        binding.buddyList.onRestoreInstanceState(listState);
                    }
                } else {
                    binding.emptyBuddyListUi.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }

    /**
     * Back first clears any search text and reloads, then a second press hides the empty search
     * bar; false means neither applied and the key is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (!binding.searchBox.getText().toString().isEmpty()) {
            binding.searchBox.setText("");
            populateList(false);
            return true;
        } else if (binding.searchBar.getVisibility() == View.VISIBLE) {
            hideSearchbar();
            return true;
        }

        return false;
    }
}
