/*
 * Supplies HomeActivity's ViewPager2 with a new fragment for each of its four positions whenever
 * the pager asks for one. FragmentStateAdapter owns the fragments it creates and can destroy them
 * and later ask again, so createFragment may be called more than once for the same position.
 */
package com.teltetro.skyhighenglish.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.teltetro.skyhighenglish.fragments.CallLogFragment;
import com.teltetro.skyhighenglish.fragments.HomeFragment;
import com.teltetro.skyhighenglish.fragments.MyAccountFragment;
import com.teltetro.skyhighenglish.fragments.MyBuddiesFragment;

/**
 * Backs HomeActivity's four-page ViewPager2: home, buddies, call log and account. Item ids are
 * left at their defaults, because HomeActivity finds a page by the tag "f" plus its position.
 */
public class MainPagerFragmentAdapter extends FragmentStateAdapter {
    public MainPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int index) {
        // The order here must match HomeActivity's page indices.
        if(index == 0)
            return new HomeFragment();
        else if(index == 1)
            return new MyBuddiesFragment();
        else if(index == 2)
            return new CallLogFragment();
        else
            return new MyAccountFragment();
    }

    @Override
    public int getItemCount() {
        // Four pages, indices 0 to 3; index 3, and any index above it, gets MyAccountFragment in
        // createFragment.
        return 4;
    }
}
