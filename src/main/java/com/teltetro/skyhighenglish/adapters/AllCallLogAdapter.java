/*
 * Shows a list of call log entries in a RecyclerView, one row per AllCallLogData item in the list
 * handed to the constructor. Each bind fills in the name and a circle-cropped photo. It also
 * writes a line joining the formatted call time and duration, adds a buddy suffix when the call
 * type matches, and draws an outgoing or incoming icon. getTime and getCallDuration turn the raw
 * millisecond values into that text. A tap on the card opens the profile viewer for that entry's
 * buddy.
 */
package com.teltetro.skyhighenglish.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.models.AllCallLogData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AllCallLogAdapter extends RecyclerView.Adapter<AllCallLogAdapter.ViewHolder>{
    private final Activity activity;
    /**
     * The caller's list is kept by reference, so changes made to it elsewhere show here once the
     * adapter is notified.
     */
    private final ArrayList<AllCallLogData> arrayList;

    public AllCallLogAdapter(Activity activity, ArrayList<AllCallLogData> list) {
        this.activity = activity;
        arrayList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_call_log_list_item , parent , false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AllCallLogData data = arrayList.get(position);

        holder.name.setText(data.getName());
        // Any exception thrown while starting the image load is printed and ignored, so the rest
        // of the row is still bound.
        try {
            Glide.with(activity).load(data.getPhoto()).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(holder.dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The string resource receives two arguments: the day-and-time text from getTime and the
        // duration text from getCallDuration.
        String text = activity.getString(R.string.timeAndDurationText, getTime(data.getTime()),getCallDuration(data.getDuration()));

        // Buddy calls get a suffix appended after the formatted resource text; other call types
        // keep the text unchanged.
        if(data.getCallType().equals(AllCallLogData.CALL_TYPE_BUDDY))
            text = text +",   Buddy call";
        holder.time_text.setText(text);

        // Only the answered-call icon pair is used here; the call direction alone selects which
        // one is drawn at the start of the text.
        if(data.isOutgoing()){
            setCompoundDrawable(holder.time_text,R.drawable.ic_call_outgoing_answered_18dp);
        }
        else{
            setCompoundDrawable(holder.time_text,R.drawable.ic_call_incoming_answered_18dp);
        }

    }

    /**
     * Splits milliseconds into hours, minutes within the hour and seconds within the minute, then
     * drops a leading zero hour. For example 3,725,000 ms gives 01:02:05, while 65,000 ms gives
     * 00:01:05 and is shortened to 01:05; 0 gives 00:00.
     */
    private String getCallDuration(long duration) {
        String timer = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
        );
        if (timer.startsWith("00:"))
            timer = timer.replaceFirst("00:","");
        return timer;
    }

    /**
     * Places the drawable on the left of the text at its own intrinsic size, clearing the other
     * three compound drawables.
     */
    private void setCompoundDrawable(TextView textView, int id) {
        Drawable img = AppCompatResources.getDrawable(activity, id);
        textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    /**
     * Formats the timestamp as a medium date with a short time. If the medium date of now, or of
     * exactly 24 hours ago, appears in that text, the date part is swapped for Today or Yesterday.
     * Any other date is returned as formatted.
     */
    private String getTime(long time) {
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        Date callDate = new Date(time);
        Date today = new Date();
        String dateTime = dateTimeFormat.format(callDate);
        String match = DateFormat.getDateInstance(DateFormat.MEDIUM).format(today);
        if (dateTime.contains(match))
            return dateTime.replace(match,"Today");
        else {
            // Yesterday is taken as the current moment minus 86,400,000 ms, not as the previous
            // calendar date.
            Date yesterday = new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000));
            match = DateFormat.getDateInstance(DateFormat.MEDIUM).format(yesterday);
            if (dateTime.contains(match))
                return dateTime.replace(match,"Yesterday");
        }

        return dateTime;
    }

    /**
     * Opens the profile viewer with the buddy id and name as extras.
     */
    private void showProfile(AllCallLogData data){
        Intent intent = new Intent(activity, ProfileViewerActivity.class);
        intent.putExtra("userID",data.getBuddy_id());
        intent.putExtra("name",data.getName());
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView dp;
        TextView name;
        CardView card;
        TextView time_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dp = itemView.findViewById(R.id.dp);
            name = itemView.findViewById(R.id.name);
            card = itemView.findViewById(R.id.card);
            time_text = itemView.findViewById(R.id.sub_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A negative position means the holder is no longer tied to an adapter item, for
            // example while it is being removed, so the tap is ignored.
            int pos = getBindingAdapterPosition();
            if(pos < 0)
                return;

            AllCallLogData data = arrayList.get(pos);
            if(view == card)
                showProfile(data);

        }
    }
}
