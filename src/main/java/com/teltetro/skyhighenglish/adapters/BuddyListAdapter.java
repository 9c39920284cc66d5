/*
 * Turns a list of BuddyData into ListView rows, setting each row's name and photo on every getView
 * call. The adapter keeps the caller's list by reference, so the caller's own edits to it show
 * only after notifyDataSetChanged, while setArrayList and clearAll swap the list and notify in one
 * step. MyBuddyListAdapter reuses this getView and then fills its extra views.
 */
package com.teltetro.skyhighenglish.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.databinding.BuddyListItemBinding;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.util.ArrayList;

/**
 * A plain list of users, each row showing a name and photo. Callers handle row clicks themselves,
 * with positions into the list they passed in.
 */
public class BuddyListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Not copied; getCount, getItem and getView all read whichever list was set last.
     */
    private ArrayList<BuddyData> arrayList;

    public BuddyListAdapter(Activity activity, ArrayList<BuddyData> arrayList) {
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
        // The position is the id, so a row's id changes whenever rows are added or removed above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is re-bound instead of inflated, so scrolling does not create a new view
        // for every row.
        BuddyListItemBinding binding = convertView == null
                ? BuddyListItemBinding.inflate(activity.getLayoutInflater(), parent, false)
                : BuddyListItemBinding.bind(convertView);
        BuddyData data = arrayList.get(position);

        binding.name.setText(data.getName());
        // An exception while starting the load, such as Glide.with on a destroyed activity, is
        // printed, and the row is still returned with its name set.
        try {
            Glide.with(activity).load(data.getDpUrl()).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(binding.dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binding.getRoot();
    }
}
