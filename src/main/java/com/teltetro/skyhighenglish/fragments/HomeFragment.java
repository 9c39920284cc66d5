/*
 * Home screen fragment that turns taps on its feature cards into activity launches, runs a buddy
 * search from its text box, and shows a horizontal list of buddy suggestions fetched on a
 * background thread. onCreate builds one shared click listener and reads the default preferences.
 * onViewCreated then wires the views through initUI and loads suggestions, so both rely on what
 * onCreate set up. The static canShowAd flag joins the two halves of the ad logic: a tap through
 * the shared listener sets it, and the next onResume shows a fullscreen ad once and clears it.
 * onResume also refreshes the request icon from a pending-count preference.
 */
package com.teltetro.skyhighenglish.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.BuddyFinderActivity;
import com.teltetro.skyhighenglish.activities.BuddySearchActivity;
import com.teltetro.skyhighenglish.activities.GrammarActivity;
import com.teltetro.skyhighenglish.activities.MyLearningListActivity;
import com.teltetro.skyhighenglish.activities.OpenTalkActivity;
import com.teltetro.skyhighenglish.activities.PostsActivity;
import com.teltetro.skyhighenglish.activities.SubsActivity;
import com.teltetro.skyhighenglish.adapters.BuddySuggestionAdapter;
import com.teltetro.skyhighenglish.databinding.FragmentHomeBinding;
import com.teltetro.skyhighenglish.helpers.AdLoader;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.interfaces.IOnBackPressed;

public class HomeFragment extends Fragment implements IOnBackPressed {
    private FragmentHomeBinding binding;
    private View.OnClickListener clickListener;
    private SharedPreferences prefs;
    private BuddySuggestionAdapter adapter;

    /**
     * Static, so the flag is shared by every instance of this fragment and outlives a recreated
     * view; it is cleared only in onResume, right after an ad is shown.
     */
    public static boolean canShowAd = false;

    private AdLoader adLoader;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One listener serves every clickable view and matches the tapped view by identity against
        // the binding fields, so it depends on binding having been set in onCreateView.
        clickListener = view -> {
            if (view == binding.myVocabularyCard) {
                startActivity(new Intent(getActivity(), MyLearningListActivity.class));
            } else if (view == binding.grammarCard) {
                startActivity(new Intent(getActivity(), GrammarActivity.class));
            } else if (view == binding.premiumCard) {
                startActivity(new Intent(getActivity(), SubsActivity.class));
            } else if (view == binding.podcastsCard) {
                startActivity(new Intent(getActivity(), PostsActivity.class));
            } else if (view == binding.buddyFinderCard || view == binding.buddySuggestionViewAll) {
                startActivity(new Intent(getActivity(), BuddyFinderActivity.class));
            } else if (view == binding.letsTalkCard) {
                launchOpenTalk();
            } else if (view == binding.requestReceivedBtn) {
                showRequestReceived();
            } else if (view == binding.searchBtn) {
                performSearch();
            }


            // Runs after every branch, including a view that matches none of them, so the next
            // onResume will show a fullscreen ad.
            canShowAd = true;
        };

        // Later reads of prefs in loadBuddySuggestions and updateUI assume it was set here.
        if (getActivity() != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
    }

    private void showRequestReceived() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        Intent intent = new Intent(getActivity(), BuddyFinderActivity.class);
        // The target screen learns which view to open from a flag extra whose key and value are
        // both string resources.
        intent.putExtra(getString(R.string.SH_ACTIVITY_FLAG), getString(R.string.SH_ACTIVITY_FLAG_SHOW_REQUEST_RECEIVED));
        getActivity().startActivity(intent);
    }

    private void loadBuddySuggestions() {
        // The whole suggestion box is hidden when share text is pending, a call is in progress
        // (only an exact TRUE counts; null is treated as not busy), or the private-account
        // preference is set.
        if (
            (MyApplication.shareText != null && !MyApplication.shareText.isEmpty())
            || Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())
            || prefs.getBoolean(getString(R.string.pref_privateAccount), false)
        ) {
            binding.suggestionBoxParent.setVisibility(View.GONE);
            return;
        }

        // Once the adapter holds items, the network fetch is skipped and a recreated view shows
        // the loaded suggestions.
        if (adapter != null && adapter.getItemCount() > 0) {
            binding.homeShimmerLayout.stopShimmer();
            binding.homeShimmerLayout.setVisibility(View.GONE);
            // A new layout manager is attached on reuse because the recycler view belongs to the
            // freshly inflated binding, not the one the adapter was first shown in.
            binding.suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.suggestionRecyclerView.setAdapter(adapter);
            binding.suggestionRecyclerView.setVisibility(View.VISIBLE);
            return;
        }

        binding.homeShimmerLayout.startShimmer();
        // getActivity is read before the network call, so the result is posted to the activity
        // captured here; only a null at that moment drops it.
        new Thread(() -> {
            var activity = getActivity();
            var suggestions = new NetworkJobs().getHomeBuddySuggestions();
            if (activity == null) return;

            activity.runOnUiThread(() -> {
                // A finishing activity discards the result, and the shimmer is left as it was.
                if (activity.isFinishing()) return;
                clearCurrentFocus();
                binding.homeShimmerLayout.stopShimmer();
                binding.homeShimmerLayout.setVisibility(View.GONE);

                // A null or empty list hides the whole suggestion box instead of leaving an empty
                // row.
                if (suggestions == null || suggestions.isEmpty()) {
                    binding.suggestionBoxParent.setVisibility(View.GONE);
                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    binding.suggestionRecyclerView.setHasFixedSize(true);
                    binding.suggestionRecyclerView.setLayoutManager(layoutManager);
                    // Keeping the adapter in a field lets a later onViewCreated reuse these
                    // suggestions through the early branch above without another request.
                    adapter = new BuddySuggestionAdapter(suggestions, getContext());
                    binding.suggestionRecyclerView.setAdapter(adapter);
                    binding.suggestionRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }

    private void launchOpenTalk() {
        // Only an exact TRUE in the shared isLineBusy value blocks the launch; null or false lets
        // it through.
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())) {
            showToast(getString(R.string.busy_on_call_txt));
            return;
        }

        var intent = new Intent(getActivity(), OpenTalkActivity.class);
        // The autoStart value is read from the OpenTalkActivity companion object at launch time.
        intent.putExtra("autoStart", OpenTalkActivity.Companion.getOtAutoStart());
        startActivity(intent);
    }

    private void showToast(String msg) {
        if (getActivity() != null && !getActivity().isFinishing())
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the fragment's own inflater and no parent, so the passed inflater and
        // container are not used.
        binding = FragmentHomeBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        var cardContainer = (ViewGroup) view.findViewById(R.id.cardContainer);
        // setAnimateParentHierarchy(false) keeps the card container's layout animations inside the
        // container, so its ancestors, such as the scroll view, are not animated when cards appear
        // or disappear.
        LayoutTransition transition = cardContainer.getLayoutTransition();
        if (transition != null) {
            transition.setAnimateParentHierarchy(false);
        }
        // initUI runs first so listeners and the ad are in place before the suggestion load, which
        // may start a thread that writes into the same binding.
        initUI();
        loadBuddySuggestions();
    }

    @Override public void onStart() {
        super.onStart();
    }

    private void performSearch() {
        var text = binding.searchBox.getText().toString();

        // An empty box still searches, with "premium" as the query; typing "travel" sends
        // q="travel".
        if (text.isEmpty()) text = "premium";

        startActivity(new Intent(getActivity(), BuddySearchActivity.class).putExtra("q", text));

        // The box is cleared after launching, so onBackPressed finds it empty when the user
        // returns.
        binding.searchBox.setText("");
    }

    private void initUI() {
        clearCurrentFocus();

        // Children of the card grid and the ad view cannot take focus, so tapping or loading them
        // never moves focus into them.
        binding.cardContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        binding.adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Only the keyboard's search action starts a search; false for any other action leaves it
        // to default handling.
        binding.searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }

            return false;
        });

        // keep the outer scroll view from stealing horizontal swipes on the suggestion list
        binding.suggestionRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Touch down tells the scroll view not to intercept and touch up lifts that again;
                // returning false means the list itself still receives every event and scrolls.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        binding.homeScroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        binding.homeScroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }

            @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        });


        binding.searchBtn.setOnClickListener(clickListener);
        binding.myVocabularyCard.setOnClickListener(clickListener);
        binding.grammarCard.setOnClickListener(clickListener);
        binding.podcastsCard.setOnClickListener(clickListener);
        binding.premiumCard.setOnClickListener(clickListener);
        binding.buddyFinderCard.setOnClickListener(clickListener);
        binding.letsTalkCard.setOnClickListener(clickListener);
        binding.buddySuggestionViewAll.setOnClickListener(clickListener);
        binding.requestReceivedBtn.setOnClickListener(clickListener);

        // The loader is built for the home screen and loads the banner into adView at once; its
        // isPro field then decides whether the premium card is shown.
        adLoader = new AdLoader(getActivity(), AdLoader.AD_SCREEN_HOME);
        adLoader.loadBannerAd(binding.adView);

        if (adLoader.isPro) {
            binding.premiumCard.setVisibility(View.GONE);
        }
    }

    private void clearCurrentFocus() {
        // Clears focus from whatever view the activity currently has focused, such as the search
        // box.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        var focus = activity.getCurrentFocus();
        if (focus != null) focus.clearFocus();
    }

    @Override public boolean onBackPressed() {
        // A non-empty search box absorbs the back press by being cleared; true reports the press
        // was handled, false that nothing was done here.
        if (!binding.searchBox.getText().toString().isEmpty()) {
            binding.searchBox.setText("");
            return true;
        }

        return false;
    }

    @Override public void onResume() {
        super.onResume();

        // At most one fullscreen ad per tap: the flag is reset right after, so a later resume
        // without a new tap shows nothing.
        if (canShowAd) {
            adLoader.showFullscreenAd();
            canShowAd = false;
        }

        updateUI();
    }

    private void updateUI() {
        if (getActivity() == null) return;

        clearCurrentFocus();
        // A stored pending count of 3 selects the active person-add icon; 0 or a missing key
        // (default 0) selects the plain one.
        if (prefs.getInt(getString(R.string.pref_pendingReqCount), 0) > 0) {
            var drawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_person_add_active_24dp);
            binding.requestReceivedBtn.setImageDrawable(drawable);
        } else {
            var drawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_person_add_24dp);
            binding.requestReceivedBtn.setImageDrawable(drawable);
        }
    }
}
