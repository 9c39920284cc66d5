/*
 * Shows call log entries as expandable cards. Tapping a card expands it to reveal the message,
 * call-back, info and remove buttons; tapping it again, or tapping another card, collapses it. The
 * expanded row index lives in a static field, so it is shared by every instance of this adapter,
 * and resetSelection, clearAll and removals set it back to -1. Binding picks the call-back icon
 * from the call type, and the time text and direction icon from whether the call was answered and
 * outgoing. Removing a log deletes it from the database on a worker thread before the list and
 * rows are updated on the UI thread.
 */
package com.teltetro.skyhighenglish.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.CallScreenActivity;
import com.teltetro.skyhighenglish.activities.ChatActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.models.CallLogData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CallLogCardAdapter extends RecyclerView.Adapter<CallLogCardAdapter.ViewHolder>{
    /**
     * -1 means no card is expanded; any other value is the adapter position of the expanded card.
     */
    private static int selectedItem = -1;
    private final Activity activity;
    /**
     * Background color for the expanded card, read once from the theme when the adapter is built.
     */
    private final int selectedCardColor;
    private final ArrayList<CallLogData> arrayList;

    public CallLogCardAdapter(Activity activity, ArrayList<CallLogData> list) {
        this.activity = activity;
        arrayList = list;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // With resolveRefs true, a reference in the attribute is followed, and the final value's
        // data field is kept as the card color.
        theme.resolveAttribute(R.attr.callLogCardColor, typedValue,true);
        selectedCardColor = typedValue.data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_list_item , parent , false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CallLogData data = arrayList.get(position);

        holder.name.setText(data.getName());
        try {
            Glide.with(activity).load(data.getPhoto()).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(holder.dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every bind sets both states, because a recycled holder may still carry the expanded look
        // of another card.
        if(selectedItem == position){
            holder.expandedView.setVisibility(View.VISIBLE);
            holder.card.setCardBackgroundColor(selectedCardColor);
            holder.card.setElevation(2.5f);
        }
        else {
            holder.expandedView.setVisibility(View.GONE);
            holder.card.setCardBackgroundColor(activity.getColor(android.R.color.transparent));
            holder.card.setElevation(0f);
        }

        // Video calls show a camera icon on the call-back button; any other type shows a phone
        // icon.
        if(data.getCallType().equals(CallLogData.CALL_TYPE_VIDEO))
            holder.callBackBtn.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_videocam_24dp));
        else
            holder.callBackBtn.setImageDrawable(AppCompatResources.getDrawable(activity,R.drawable.ic_call_24dp));

        // Answered calls show time and duration with the answered icons, and missed calls show
        // only the time with the missed icons. Together with the direction, this gives four icon
        // cases.
        if(data.isAnswered()){
            String text = activity.getString(R.string.timeAndDurationText, getTime(data.getTime()),getCallDuration(data.getDuration()));
            holder.time_text.setText(text);

            if(data.isOutgoing()){
                setCompoundDrawable(holder.time_text,R.drawable.ic_call_outgoing_answered_18dp);
            }
            else{
                setCompoundDrawable(holder.time_text,R.drawable.ic_call_incoming_answered_18dp);
            }
        }
        else {
            holder.time_text.setText(getTime(data.getTime()));

            if(data.isOutgoing()){
                setCompoundDrawable(holder.time_text,R.drawable.ic_call_outgoing_missed_18dp);
            }
            else{
                setCompoundDrawable(holder.time_text,R.drawable.ic_call_incoming_missed_18dp);
            }
        }

    }

    /**
     * Same conversion as a clock string: 3,725,000 ms becomes 01:02:05, and 65,000 ms becomes
     * 01:05 once the zero hour is dropped.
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
     * Collapses any expanded card and rebinds every row.
     */
    public void resetSelection(){
        selectedItem = -1;
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list itself, then clears the selection; the full rebind in
     * resetSelection also tells the RecyclerView that the list is now empty.
     */
    public void clearAll(){
        arrayList.clear();
        resetSelection();
    }

    private void setCompoundDrawable(TextView textView, int id) {
        Drawable img = AppCompatResources.getDrawable(activity, id);
        textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    /**
     * Medium date plus short time. The date part is replaced with Today or Yesterday when it
     * matches the date of now or of 24 hours ago; otherwise the text is returned unchanged.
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
            // Yesterday is the current moment minus 86,400,000 ms rather than the previous
            // calendar date.
            Date yesterday = new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000));
            match = DateFormat.getDateInstance(DateFormat.MEDIUM).format(yesterday);
            if (dateTime.contains(match))
                return dateTime.replace(match,"Yesterday");
        }

        return dateTime;
    }

    /**
     * A null value in isLineBusy counts as not busy, since only Boolean.TRUE stops the call. When
     * the line is busy, a toast is shown and no screen is opened. Otherwise the call screen starts
     * in outgoing mode with the buddy id, the logged call type, the photo and the name.
     */
    private void startCall(CallLogData data){
        if(Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())){
            Toast.makeText(activity, R.string.busy_on_call_txt, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, CallScreenActivity.class);
        intent.putExtra("friends_ID",data.getBuddy_id());
        intent.putExtra("mode", "outgoing");
        intent.putExtra("callType",data.getCallType());
        intent.putExtra("photo",data.getPhoto());
        intent.putExtra("name",data.getName());
        activity.startActivity(intent);
    }

    /**
     * Opens the profile viewer with the buddy id and name as extras.
     */
    private void showProfile(CallLogData data){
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
        Button messageBtn,infoBtn,removeLogBtn;
        ImageButton callBackBtn;
        View expandedView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dp = itemView.findViewById(R.id.dp);
            name = itemView.findViewById(R.id.name);
            card = itemView.findViewById(R.id.card);
            expandedView = itemView.findViewById(R.id.expanded_view);
            callBackBtn = itemView.findViewById(R.id.call_back_btn);
            time_text = itemView.findViewById(R.id.sub_title);
            removeLogBtn = itemView.findViewById(R.id.remove_log_button);
            messageBtn = itemView.findViewById(R.id.message_button);
            infoBtn = itemView.findViewById(R.id.info_button);

            itemView.setOnClickListener(this);
            messageBtn.setOnClickListener(this);
            removeLogBtn.setOnClickListener(this);
            callBackBtn.setOnClickListener(this);
            infoBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A negative position means the holder has no current adapter item, so the tap is
            // dropped.
            int pos = getBindingAdapterPosition();
            if(pos < 0)
                return;

            CallLogData data = arrayList.get(pos);
            // A card tap collapses the card if it was the expanded one. Otherwise it moves the
            // selection and rebinds both the old and the new row, so only one card is expanded.
            // For example, with card 2 expanded, tapping card 5 sets the selection to 5 and
            // rebinds rows 2 and 5.
            if(view == card){
                if(pos == selectedItem){
                    selectedItem = -1;
                    notifyItemChanged(pos);
                }
                else {
                    int prev = selectedItem;
                    selectedItem = pos;
                    notifyItemChanged(prev);
                    notifyItemChanged(selectedItem);
                }
            }
            else if(view == messageBtn){
                // Opens the chat screen with the buddy's id, name and photo.
                activity.startActivity(new Intent(activity, ChatActivity.class)
                    .putExtra("friendId",data.getBuddy_id()).putExtra("name",data.getName()).putExtra("photo",data.getPhoto()));
            }
            else if(view == removeLogBtn){
                // The database deletion runs on a new thread, and the list is changed only inside
                // runOnUiThread, because RecyclerView updates must happen on the main thread.
                DatabaseJobs databaseJobs = new DatabaseJobs();
                new Thread(() -> {
                    databaseJobs.removeCallLog(data.getCallId());
                    activity.runOnUiThread(() -> {
                        // The item's index is looked up now rather than taken at tap time, because
                        // the list may have changed while the thread ran. An item already gone (a
                        // second tap, or a reload) needs no removal.
                        int at = arrayList.indexOf(data);
                        if (at < 0) return;
                        arrayList.remove(at);
                        // Positions after the removed row shift down by one, so the stored
                        // selection is cleared rather than left pointing at a different card.
                        selectedItem = -1;
                        notifyItemRemoved(at);
                        // Rows from that index onward are rebound so their stored positions match
                        // the shortened list.
                        notifyItemRangeChanged(at,arrayList.size());
                    });
                }).start();

            }
            else if(view == callBackBtn){
                // Placing the call goes through startCall, which checks the busy line first.
                startCall(data);
            }
            else if(view == infoBtn){
                showProfile(data);
            }
        }
    }
}
