/*
 * Shows a list of PostData as feed_item rows in a RecyclerView. onCreateViewHolder inflates a row,
 * ViewHolder caches its four views and attaches a click listener, and onBindViewHolder fills in
 * the thumbnail, title, duration and content-type icon. The adapter keeps the caller's list rather
 * than a copy, and the click listener reads it at click time. A click opens BrowserActivity with
 * the post URL and word array, unless MyApplication.isLineBusy reports an active call.
 */
package com.teltetro.skyhighenglish.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.BrowserActivity;
import com.teltetro.skyhighenglish.models.PostData;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * The caller's own list is kept, so clearing it here also empties it for the caller.
     */
    private final ArrayList<PostData> dataArrayList;

    public PostAdapter(Activity activity, ArrayList<PostData> dataArrayList) {
        this.activity = activity;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PostData data = dataArrayList.get(position);

        // Glide is tied to the activity, so loads stop with its lifecycle. DiskCacheStrategy.ALL
        // caches both the source and the resized image.
        Glide.with(activity)
                .load(data.getThumbnailUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
        holder.title.setText(data.getTitle());

        // Turns the duration string into readable text. For example, "PT4M13S" becomes "4M13S",
        // then "4M13 sec", then "4 min 13 sec". S is replaced before M, so the " sec" text added
        // for seconds is never touched by the M step.
        holder.durationTxt.setText(data.getDuration()
                .replace("PT", "")
                .replace("S", " sec")
                .replace("M", " min "));

        String contentType = data.getContentType();
        // Any content type other than "video" or "audio" gets the document icon.
        if (contentType.equals("video")) {
            holder.contentTypeIcon.setImageDrawable(AppCompatResources.getDrawable(
                    activity, R.drawable.ic_video));

        } else if (contentType.equals("audio")) {
            holder.contentTypeIcon.setImageDrawable(AppCompatResources.getDrawable(
                    activity, R.drawable.ic_audio));

        } else {
            holder.contentTypeIcon.setImageDrawable(AppCompatResources.getDrawable(
                    activity, R.drawable.ic_document));
        }
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    /**
     * Empties the list in place and forces a full rebind, since no changed item ranges are known.
     */
    public void clearAll() {
        dataArrayList.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, contentTypeIcon;
        TextView title, durationTxt;

        public ViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.thumbnail);
            contentTypeIcon = view.findViewById(R.id.contentTypeIcon);
            title = view.findViewById(R.id.postTitle);
            durationTxt = view.findViewById(R.id.durationText);

            // The position is read again at click time, because rows get reused. NO_POSITION (item
            // removed, or layout still pending) skips the launch.
            view.setOnClickListener(v -> {
                // Boolean.TRUE.equals treats a null LiveData value as not busy.
                if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())) {
                    Toast.makeText(activity, R.string.disconnect_the_call_first, Toast.LENGTH_SHORT).show();
                } else if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    // directs to the browser to open the post clicked upon
                    activity.startActivity(new Intent(activity, BrowserActivity.class)
                            .putExtra(Intent.EXTRA_PROCESS_TEXT, dataArrayList.get(getBindingAdapterPosition()).getPostUrl())
                            .putExtra("wordsArray", dataArrayList.get(getBindingAdapterPosition()).getWordsArray()));
                }
            });
        }
    }
}
