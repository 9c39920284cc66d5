package com.teltetro.skyhighenglish.adapters;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.databinding.BuddyListItemBinding;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The buddies tab list: name, photo, last message with its time, unread count and mute state, as
 * DatabaseJobs.getBuddyList fills them. Callers handle row clicks with positions into their list.
 */
public class MyBuddyListAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<BuddyData> arrayList;

    public MyBuddyListAdapter(Activity activity, ArrayList<BuddyData> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    /**
     * Shows no rows until setArrayList is called. The caller's list is left as it is.
     */
    public void clearAll() {
        arrayList = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setArrayList(ArrayList<BuddyData> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public BuddyData getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuddyListItemBinding binding = convertView == null
                ? BuddyListItemBinding.inflate(activity.getLayoutInflater(), parent, false)
                : BuddyListItemBinding.bind(convertView);
        BuddyData data = arrayList.get(position);

        binding.name.setText(data.getName());
        try {
            Glide.with(activity).load(data.getDpUrl()).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(binding.dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows are recycled, so every view is set on each bind.
        binding.subTitle.setText(data.getLastMsg());
        binding.timeText.setText(getTime(data.getLastActivityTime()));
        if (data.getUnreadCount() > 0) {
            binding.unreadCounter.setText(String.valueOf(data.getUnreadCount()));
            binding.unreadCounter.setVisibility(View.VISIBLE);
        } else {
            binding.unreadCounter.setVisibility(View.GONE);
        }
        binding.muteIconParent.setVisibility(data.isMuted() ? View.VISIBLE : View.GONE);
        return binding.getRoot();
    }

    /**
     * Today's times show the time of day, older ones the date. 0 means no activity yet and shows
     * nothing.
     */
    private String getTime(long time) {
        if (time == 0) return "";
        Date date = new Date(time);
        if (DateUtils.isToday(time))
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }
}
