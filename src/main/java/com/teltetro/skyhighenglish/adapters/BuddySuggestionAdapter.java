/*
 * Shows suggested buddies as rows with a name and a circle-cropped photo, and opens the profile
 * viewer for the tapped buddy. The adapter holds the caller's list by reference. As a result,
 * shuffle reorders that same list and then rebinds every row.
 */
package com.teltetro.skyhighenglish.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.fragments.HomeFragment;
import com.teltetro.skyhighenglish.models.BuddyData;

import java.util.ArrayList;
import java.util.Collections;

public class BuddySuggestionAdapter extends RecyclerView.Adapter<BuddySuggestionAdapter.ViewHolder>{
    private final ArrayList<BuddyData> arrayList;
    private final Context ctx;

    public BuddySuggestionAdapter(ArrayList<BuddyData> arrayList, Context ctx) {
        this.arrayList = arrayList;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_buddy_suggestion_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BuddyData data = arrayList.get(position);
        holder.name.setText(data.getName());
        // A failure while starting the Glide load is printed, so the name still shows.
        try {
            Glide.with(ctx).load(data.getDpUrl()).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(holder.dp);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView dp;
        TextView name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dp = itemView.findViewById(R.id.dp);
            name = itemView.findViewById(R.id.name);

            // Tapping a row passes the buddy's user id, name and photo URL to the profile viewer.
            itemView.setOnClickListener(view -> {
                // The static HomeFragment flag is set on every tap, before the position check, so
                // it is set even when the tap is then ignored.
                HomeFragment.canShowAd = true;
                int pos = getBindingAdapterPosition();
                if(pos < 0)
                    return;
                BuddyData data = arrayList.get(pos);
                Intent intent = new Intent(ctx, ProfileViewerActivity.class);
                intent.putExtra("userID",data.getEbUserId());
                intent.putExtra("name",data.getName());
                intent.putExtra("photo",data.getDpUrl());
                ctx.startActivity(intent);
            });

        }
    }
    /**
     * Every item may move, so a full data-set change is signalled rather than individual moves.
     */
    public void shuffle(){
        Collections.shuffle(arrayList);
        notifyDataSetChanged();
    }
}
