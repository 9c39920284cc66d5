/*
 * Supplies the three pages of a ViewPager2: recommendations, received requests and sent requests.
 */
package com.teltetro.skyhighenglish.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.teltetro.skyhighenglish.fragments.BuddyRecommendationFragment;
import com.teltetro.skyhighenglish.fragments.BuddyReqReceivedFragment;
import com.teltetro.skyhighenglish.fragments.BuddyReqSentFragment;

public class BuddyFinderFragAdapter extends FragmentStateAdapter {
    public BuddyFinderFragAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int index) {
        // Indexes 0 and 1 pick the first two pages; every other index, which with a count of three
        // can only be 2, builds the sent-requests page. A new fragment is created on each call,
        // and FragmentStateAdapter keeps and restores page state itself.
        if(index == 0)
            return new BuddyRecommendationFragment();
        else if(index == 1)
            return new BuddyReqReceivedFragment();
        else
            return new BuddyReqSentFragment();
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
