/*
 * Gives a ViewPager2 one fragment per tag. The mode picks the fragment class used for every page:
 * 1 for phrasal verbs, 2 for idioms, 3 for irregular verbs. The page count is the length of tags,
 * and each fragment gets its tag through its constructor.
 */
package com.teltetro.skyhighenglish.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.teltetro.skyhighenglish.fragments.IdiomsFragment;
import com.teltetro.skyhighenglish.fragments.IrregularVerbsFragment;
import com.teltetro.skyhighenglish.fragments.PhrasalVerbsFragment;

public class TabFragmentAdapter extends FragmentStateAdapter {

    private final String[] tags;
    /**
     * Fixed at construction, so every page in one adapter has the same fragment type.
     */
    private final int mode;

    public TabFragmentAdapter(@NonNull FragmentActivity fragmentActivity, int mode, String[] tags) {
        super(fragmentActivity);
        this.tags = tags;
        this.mode = mode;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return getFragment(position);
    }

    private Fragment getFragment(int position) {
        // Any mode outside 1 to 3 returns null.
        if(mode == 1) {
            return new PhrasalVerbsFragment(tags[position]);
        } else if (mode == 2) {
            return new IdiomsFragment(tags[position]);
        } else if (mode == 3) {
            return new IrregularVerbsFragment(tags[position]);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return tags.length;
    }

}
