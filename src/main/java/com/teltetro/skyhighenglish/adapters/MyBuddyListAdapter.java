/*
 * Extends the plain buddy row with the last message, its time, an unread badge and a mute icon.
 * getView lets the parent inflate or re-bind the row and set the name and photo. It then binds the
 * same root again to reach the extra views and sets each one.
 */
package com.teltetro.skyhighenglish.adapters;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teltetro.skyhighenglish.databinding.BuddyListItemBinding;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The buddies tab list: name, photo, last message with its time, unread count and mute state, as
 * DatabaseJobs.getBuddyList fills them. Callers handle row clicks with positions into their list.
 */
public class MyBuddyListAdapter extends BuddyListAdapter {

    public MyBuddyListAdapter(Activity activity, ArrayList<BuddyData> arrayList) {
        super(activity, arrayList);
    }

    /** The plain row (name and photo), then what the buddies tab adds to it. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Binding the returned root a second time reaches the same views the parent just filled.
        BuddyListItemBinding binding = BuddyListItemBinding.bind(row);
        BuddyData data = getItem(position);

        // Rows are recycled, so every view is set on each bind.
        binding.subTitle.setText(data.getLastMsg());
        binding.timeText.setText(getTime(data.getLastActivityTime()));
        // A zero or negative count hides the badge entirely instead of showing 0.
        if (data.getUnreadCount() > 0) {
            binding.unreadCounter.setText(String.valueOf(data.getUnreadCount()));
            binding.unreadCounter.setVisibility(View.VISIBLE);
        } else {
            binding.unreadCounter.setVisibility(View.GONE);
        }
        binding.muteIconParent.setVisibility(data.isMuted() ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Today's times show the time of day, older ones the date. 0 means no activity yet and shows
     * nothing.
     */
    private String getTime(long time) {
        if (time == 0) return "";
        Date date = new Date(time);
        // Both formats follow the device's default locale; for example, activity from yesterday
        // shows only its short date.
        if (DateUtils.isToday(time))
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }
}
