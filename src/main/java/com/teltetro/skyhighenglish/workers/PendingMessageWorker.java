/*
 * Resends messages that the local database records as failed, making one API call per message, and
 * stores a server receipt for each one the server confirms. doWork reads the failed list, sends
 * each object and passes each response to handleServerResponse. That method extracts a message ID
 * and receive time and hands them to markAsServerReceived for storage. The work reports success
 * whether or not the individual sends succeed.
 */
package com.teltetro.skyhighenglish.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingMessageWorker extends Worker {
    public PendingMessageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public @NonNull
    Result doWork() {
        final DatabaseJobs databaseJobs = new DatabaseJobs();
        final NetworkJobs networkJobs = new NetworkJobs();

        final JSONArray messagesList = databaseJobs.getFailedMessages();
        if (messagesList == null || messagesList.length() == 0)
            return Result.success();

        for (int i = 0; i < messagesList.length(); i++) {
            JSONObject messageJSON = messagesList.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (messageJSON == null) continue;
            JSONObject response = networkJobs.sendMessageToApi(messageJSON);
            handleServerResponse(databaseJobs, response);
        }
        return Result.success();
    }

    private void handleServerResponse(DatabaseJobs databaseJobs, JSONObject response) {
        if (response == null) return;
        // A duplicate_key error means the server already holds the message, so it is marked
        // received using the local clock instead of a server time.
        if (response.has("error") && response.optString("error").equals("duplicate_key")) {
            JSONObject messageResponseJSON = response.optJSONObject("msg");
            if (messageResponseJSON == null) return;
            final String messageID = messageResponseJSON.optString("messageID");
            markAsServerReceived(databaseJobs, messageID, System.currentTimeMillis());
        } else if (response.has("serverReportObj")) {
            final JSONObject serverResponseJSON = response.optJSONObject("serverReportObj");
            if (serverResponseJSON == null) return;
            final String messageID = serverResponseJSON.optString("messageID");
            // optLong yields 0 when the field is absent or not numeric, so such a receipt is
            // stored with time 0.
            final long timeServerReceived = serverResponseJSON.optLong("timeServerReceived");
            markAsServerReceived(databaseJobs, messageID, timeServerReceived);
        }
    }

    private void markAsServerReceived(DatabaseJobs databaseJobs, String messageID, Long timeServerReceived) {
        try {
            final JSONObject receiptJSON = new JSONObject();
            receiptJSON.put("messageID", messageID);
            receiptJSON.put("timeServerReceived", timeServerReceived);
            databaseJobs.markAsServerReceived(receiptJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
