/*
 * Keeps the app's local data in Realm: chat messages, buddy records for friends and blocked users,
 * call logs and a personal word list for quizzes. It converts those records to JSON or plain list
 * objects for callers. A buddy refresh fetches friends and blocks through NetworkJobs and stamps
 * each record it writes with one refresh time. It then deletes every buddy without that stamp, and
 * a static timestamp limits network refreshes to one per two seconds. Saving or deleting a message
 * also updates the buddy's preview and unread count through a helper that opens its own
 * transaction. Word edits bump a local dictionary version in shared preferences, and a server
 * payload replaces the list and both version numbers.
 */
package com.teltetro.skyhighenglish.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.models.BuddyData;
import com.teltetro.skyhighenglish.models.BuddyModel;
import com.teltetro.skyhighenglish.models.CallLogData;
import com.teltetro.skyhighenglish.models.CallLogModel;
import com.teltetro.skyhighenglish.models.ChatModel;
import com.teltetro.skyhighenglish.models.MyWordsModel;
import com.teltetro.skyhighenglish.models.WordModel;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local storage jobs on the default Realm. Each public method opens its own instance and closes it
 * before returning, except getRandomWords, whose results need it open. Most failures are caught
 * and logged, and the method returns an empty, null or false default.
 */
public class DatabaseJobs
{
    private final String TAG = "DatabaseJobs";
    /**
     * Application context from Realm, used for string resources and preferences.
     */
    private final Context ctx;
    private final SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance. It holds the millisecond time the last network
     * buddy refresh started. It starts at 0, so the first call in a process always fetches.
     */
    private static long lastBuddyListQueryTime;

    public DatabaseJobs()
    {
        ctx = Realm.getApplicationContext();
        // prefs stays null when no context is available; incrementDictionaryVersion and
        // updateLocalDictionary check for that and stop.
        prefs = ctx != null ? PreferenceManager.getDefaultSharedPreferences(ctx):null;
    }

    /**
     * Opens and commits its own transaction on the given instance, so callers must not already be
     * inside one. An unknown buddy ID still commits an empty transaction and changes nothing. When
     * readByMe is false the unread count goes up by one, for example from 3 to 4. The activity
     * time is set to now, and getBuddyList sorts on it, so the buddy moves to the top.
     */
    private void saveLastMessage(Realm realm, String buddyID, String msg, boolean readByMe)
    {
        realm.beginTransaction();
        BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
        if (buddyModel!=null)
        {
            if (!readByMe)
            {
                buddyModel.setUnreadCount(buddyModel.getUnreadCount()+1);
            }

            buddyModel.setLastMessage(msg);
            buddyModel.setLastActivityTime(System.currentTimeMillis());
        }
        realm.commitTransaction();
    }

    /**
     * Needs fromMe, content, messageID, type, replyTo, timeSent and the sender or recipient key. A
     * missing one throws JSONException, which is logged, and no message is stored.
     */
    public void saveMessage(JSONObject msg)
    {
        try
        {
            // Messages from the literal sender system are dropped before any other key is read.
            if (msg.optString("fromUser").equals("system"))
            {
                return;
            }
            boolean byMe = msg.getBoolean("fromMe");
            String content = msg.getString("content");
            // The stored user ID is always the other party: the recipient of my messages, or the
            // sender of incoming ones.
            String buddyID = byMe? msg.getString("toUser"): msg.getString("fromUser");
            Realm realm = Realm.getDefaultInstance();
            ChatModel chatModel = new ChatModel();
            chatModel.setMessageID(msg.getString("messageID"));
            chatModel.setType(msg.getString("type"));
            chatModel.setContent(content);
            chatModel.setReplyTo(msg.getString("replyTo"));
            chatModel.setTimeSent(msg.getLong("timeSent"));
            // optLong gives 0 when the key is absent, and the read and delivery code treats 0 as
            // not yet happened.
            chatModel.setTimeDelivered(msg.optLong("timeDelivered"));
            chatModel.setTimeRead(msg.optLong("timeRead"));
            chatModel.setFromMe(byMe);
            chatModel.setEbUserID(buddyID);
            chatModel.setDateAdded(System.currentTimeMillis());

            // The message is written in its own transaction, and it must close before
            // saveLastMessage begins another on the same instance.
            realm.executeTransaction(realm1 -> realm1.copyToRealm(chatModel));
            saveLastMessage(realm, buddyID, content, byMe);
            realm.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "saveMessage: "+e.getMessage());
        }
    }

    /**
     * Sets the read time only once. A message that already has a non-zero read time keeps it, so
     * repeated receipts don't move it.
     */
    public void markAsRead(JSONObject msg)
    {
        try
        {
            if (msg.optString("fromUser").equals("system"))
            {
                return;
            }
            String messageID = msg.getString("messageID");
            Realm realm = Realm.getDefaultInstance();
            ChatModel chatModel = realm.where(ChatModel.class).equalTo("messageID", messageID).findFirst();
            if (chatModel!=null && chatModel.getTimeRead()==0)
            {
                realm.beginTransaction();
                long timeRead = msg.optLong("timeRead");
                // A receipt without timeRead, which optLong reads as 0, is stamped with the device
                // clock instead.
                timeRead = timeRead==0? System.currentTimeMillis():timeRead;
                chatModel.setTimeRead(timeRead);
                realm.commitTransaction();
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Records when the server acknowledged one of my messages, only the first time.
     * getFailedMessages selects on a zero value, so this takes the message out of the resend set.
     */
    public void markAsServerReceived(JSONObject msg)
    {
        try
        {
            String messageID = msg.getString("messageID");
            // Read before the instance opens, so a receipt without it leaves no transaction open.
            long timeServerReceived = msg.getLong("timeServerReceived");
            Realm realm = Realm.getDefaultInstance();
            ChatModel chatModel = realm.where(ChatModel.class).equalTo("messageID", messageID).findFirst();

            if (chatModel!=null && chatModel.getTimeServerReceived()==0)
            {
                realm.beginTransaction();
                chatModel.setTimeServerReceived(timeServerReceived);
                realm.commitTransaction();
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("DatabaseJobs markAsServerReceived", e.toString());
        }
    }

    /**
     * Returns the highest notificationID among all buddies, or 0 when there are none, since max
     * returns null on an empty table. With stored IDs 1, 2 and 5 it returns 5.
     */
    private int getLastNotificationId(Realm realm)
    {
        Number maxValue = realm.where(BuddyModel.class).max("notificationID");
        if (maxValue == null) return 0;
        else return maxValue.intValue();
    }

    /**
     * Replaces the blocked entries wholesale. All blocked buddies are deleted, then each entry is
     * written. copyToRealmOrUpdate replaces any stored buddy with the same primary key, friend or
     * not, with this new blocked record, so fields set only for friends go back to their defaults.
     */
    private void populateBlockList(Realm realm, JSONArray blockList, long refreshTimestamp)
    {
        //Delete previous block list entries
        realm.executeTransaction(realm1 ->
        {
            realm1.where(BuddyModel.class).equalTo("isBlocked", true).findAll().deleteAllFromRealm();
        });

        // The delete above runs first, so an empty block list still clears every old block.
        if (blockList.length()==0) return;
        for (int i=0; i<blockList.length(); i++)
        {
            JSONObject buddyProfile = blockList.optJSONObject(i);
            // An empty photo leaves the model's default value rather than storing an empty string.
            String currentPhoto = buddyProfile.optString("photo");
            BuddyModel blockedBuddy = new BuddyModel();
            blockedBuddy.setBuddyID(buddyProfile.optString("_id"));
            blockedBuddy.setName(buddyProfile.optString("name"));
            if (!currentPhoto.isEmpty())
            {
                blockedBuddy.setPhoto(currentPhoto);
            }
            blockedBuddy.setGender(buddyProfile.optString("gender"));
            blockedBuddy.setBlocked(true);
            blockedBuddy.setTimestamp(refreshTimestamp);
            // Each blocked buddy is committed in its own transaction.
            realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(blockedBuddy));
        }
    }

    /**
     * Updates known buddies in place and creates new ones. Unread count, last message, mute state
     * and notification ID of a known buddy are kept. New buddies take IDs after the current
     * maximum, counted locally through the loop: with a maximum of 5, two new friends get 6 and 7.
     */
    private void populateFriendsList(Realm realm, JSONArray friendsArray, long refreshTimestamp)
    {
        if (friendsArray.length()==0) return;
        int lastNotificationId = getLastNotificationId(realm);
        for (int i=0; i<friendsArray.length(); i++)
        {
            JSONObject buddyProfile = friendsArray.optJSONObject(i);
            // Array elements that are not objects are skipped.
            if (buddyProfile==null) continue;
            String userID = buddyProfile.optString("_id");
            String name = buddyProfile.optString("name");
            String photoUrl = buddyProfile.optString("photo");
            String gender = buddyProfile.optString("gender");

            // This lookup also finds blocked records. A user in both lists, already written by
            // populateBlockList, is updated here but keeps its blocked flag.
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", userID).findFirst();
            if(buddyModel!=null)
            {
                //Update existing
                realm.beginTransaction();
                buddyModel.setName(name);
                // An empty photo keeps the previously stored photo.
                if (!photoUrl.isEmpty())
                {
                    buddyModel.setPhoto(photoUrl);
                }
                buddyModel.setGender(gender);
                // Stamping the refresh time keeps this buddy out of the deleteOldBuddies pass.
                buddyModel.setTimestamp(refreshTimestamp);
                realm.commitTransaction();
            }
            else
            {
                //Create new
                lastNotificationId++;
                BuddyModel newBuddy = new BuddyModel();
                newBuddy.setBuddyID(buddyProfile.optString("_id"));
                newBuddy.setName(buddyProfile.optString("name"));
                if (!photoUrl.isEmpty())
                {
                    newBuddy.setPhoto(photoUrl);
                }
                newBuddy.setGender(buddyProfile.optString("gender"));
                newBuddy.setBlocked(false);
                newBuddy.setNotificationID(lastNotificationId);
                // New buddies get the current time as activity time, so they sort at the top of
                // getBuddyList.
                newBuddy.setLastActivityTime(System.currentTimeMillis());
                newBuddy.setMuted(false);
                newBuddy.setTimestamp(refreshTimestamp);
                realm.executeTransaction(realm1 -> realm1.copyToRealm(newBuddy));
            }
        }
    }

    /**
     * Deletes every buddy whose timestamp differs from this refresh's, meaning the friends and
     * blocks the server no longer returned. It must run after both populate steps, with the same
     * time value they used.
     */
    private void deleteOldBuddies(Realm realm, long currentTime)
    {
        realm.executeTransaction(realm1 ->
        {
            realm1.where(BuddyModel.class).notEqualTo("timestamp", currentTime).findAll().deleteAllFromRealm();
        });
    }

    /**
     * Returns the local buddy list after an optional network refresh. A call within 2000 ms of the
     * last fetch start skips the network: a fetch at 10000 ms and a call at 11500 ms give 1500 <
     * 2000, so the cached list is returned. It returns null only when the friends request returns
     * null.
     */
    public ArrayList<BuddyData> populateBuddyList()
    {
        if (System.currentTimeMillis() - lastBuddyListQueryTime<2000)
        {
            return getBuddyList("");
        }
        // Recorded before the request, so a failed or null fetch still throttles the next two
        // seconds.
        lastBuddyListQueryTime = System.currentTimeMillis();
        //Get the entire friend list
        NetworkJobs networkJobs = new NetworkJobs();
        JSONObject friendListResponse = networkJobs.getFriends();
        // A null response leaves the stored buddies untouched.
        if (friendListResponse==null) return null;

        try
        {
            Realm realm = Realm.getDefaultInstance();
            // One time value is shared by the block writes, the friend writes, the stale delete
            // and the saved preference.
            long currentTime = System.currentTimeMillis();

            //Block list
            if(friendListResponse.has("blockList"))
            {
                populateBlockList(realm, friendListResponse.getJSONArray("blockList"), currentTime);
            }
            //Friends list
            if(friendListResponse.has("friends"))
            {
                populateFriendsList(realm, friendListResponse.getJSONArray("friends"), currentTime);
            }
            // Neither key present still runs the delete, and then every stored buddy is removed.
            deleteOldBuddies(realm, currentTime);
            realm.close();

            // The refresh time is saved only after the whole pass succeeds; an exception above
            // skips it.
            prefs.edit().putLong(ctx.getString(R.string.pref_buddyListRefreshTime), currentTime).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return getBuddyList("");
    }

    /**
     * Updates only the buddy's preview and unread count; the call entry itself is written by
     * writeCallLog.
     */
    public void writeCallLogAsLastMessage(CallLogModel callLogModel, String buddyID)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();

            // Only incoming calls that were not answered are missed: they write the missed-call
            // text and raise the unread count. Answered or outgoing calls skip this.
            if(!callLogModel.isAnswered() && !callLogModel.isOutgoing())
            {
                if (callLogModel.isVideo())
                {
                    // The video and voice cases differ only in the preview text.
                    saveLastMessage(realm, buddyID, ctx.getString(R.string.missed_call_video), false);
                }
                else
                {
                    saveLastMessage(realm, buddyID, ctx.getString(R.string.missed_call_voice), false);
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Links the call to its buddy when one is stored. An unknown ID leaves the link unset, and
     * getCallLog then shows the entry with placeholder values. copyToRealmOrUpdate replaces an
     * entry with the same primary key.
     */
    public void writeCallLog(CallLogModel callLogModel, String buddyID)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
            if (buddyModel!=null)
            {
                callLogModel.setBuddy(buddyModel);
            }

            realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(callLogModel));

            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Unlike the refresh path, the photo is written as given, even when it is empty.
     */
    public void updatePhotoAndName(String buddyID, String name, String photo)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();

            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
            if (buddyModel != null)
            {
                realm.beginTransaction();
                buddyModel.setName(name);
                buddyModel.setPhoto(photo);
                realm.commitTransaction();
            }

            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Removes every object of every model, including words and call logs. Shared preferences such
     * as the refresh time and dictionary versions are left as they are. Exceptions are not caught
     * here.
     */
    public void deleteAllData()
    {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(Realm::deleteAll);
        realm.close();
    }

    /**
     * Gives false both for unknown IDs and on any error.
     */
    public boolean isInBlockList(String buddyID)
    {
        boolean blocked = false;
        try
        {
            Realm realm = Realm.getDefaultInstance();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
           if (buddyModel!=null)
           {
               blocked = buddyModel.isBlocked();
           }
            realm.close();
        }
        catch (Exception ignored) {}
        return blocked;
    }

    /**
     * Gives true when either the blocked or the muted flag is set; unknown IDs and errors give
     * false.
     */
    public boolean isBlockedOrMuted(String buddyID)
    {
        boolean blockedOrMuted = false;
        try
        {
            Realm realm = Realm.getDefaultInstance();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
            if (buddyModel!=null)
            {
                blockedOrMuted = buddyModel.isBlocked() || buddyModel.isMuted();
            }
            realm.close();
        }
        catch (Exception ignored) {}
        return blockedOrMuted;
    }

    /**
     * Returns null for an unknown ID or on error, otherwise a JSON snapshot of the buddy's display
     * fields.
     */
    public JSONObject getBuddyDetails(String buddyID)
    {
        JSONObject response = null;
        try
        {
            Realm realm= Realm.getDefaultInstance();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
            if (buddyModel!=null)
            {
                response = new JSONObject();
                response.put("name", buddyModel.getName());
                response.put("photo", buddyModel.getPhoto());
                response.put("gender", buddyModel.getGender());
                response.put("lastMessage", buddyModel.getLastMessage());
                response.put("lastActivityTime", buddyModel.getLastActivityTime());
                response.put("notificationID", buddyModel.getNotificationID());
                response.put("isMuted", buddyModel.isMuted());
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Lists only non-blocked buddies, most recent activity first. An empty search returns all of
     * them. Otherwise the name is matched case-insensitively with like and * on both sides, so
     * "an" matches both "Anna" and "Dan". Wildcard characters typed into the search act as
     * wildcards.
     */
    public ArrayList<BuddyData> getBuddyList(String searchString)
    {
        ArrayList<BuddyData> response = new ArrayList<>();
        try
        {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<BuddyModel> filtered = searchString.equals("") ?
                    realm.where(BuddyModel.class).equalTo("isBlocked", false).sort("lastActivityTime", Sort.DESCENDING).findAll() :
                    realm.where(BuddyModel.class).equalTo("isBlocked", false).like("name", "*"+searchString+"*", Case.INSENSITIVE).sort("lastActivityTime", Sort.DESCENDING).findAll();

            // Each record is copied into plain BuddyData, so the list stays readable after the
            // instance closes.
            for(BuddyModel buddyModel : filtered)
            {
                response.add(new BuddyData().setName(buddyModel.getName())
                        .setDpUrl(buddyModel.getPhoto()).setLastMsg(buddyModel.getLastMessage())
                        .setUnreadCount(buddyModel.getUnreadCount())
                        .setLastActivityTime(buddyModel.getLastActivityTime())
                        .setMuted(buddyModel.isMuted())
                        .setEbUserId(buddyModel.getBuddyID()));
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Collects the IDs of every stored buddy, blocked ones included.
     */
    public Set<String> getAllUserIDs()
    {
        Set<String> response = new HashSet<>();
        try
        {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<BuddyModel> filtered = realm.where(BuddyModel.class).sort("lastActivityTime", Sort.DESCENDING).findAll();

            for(BuddyModel buddyModel : filtered)
            {
                response.add(buddyModel.getBuddyID());
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * An unknown call ID runs an empty transaction and deletes nothing.
     */
    public void removeCallLog(String callID)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            CallLogModel callLog = realm.where(CallLogModel.class).equalTo("callId", callID).findFirst();
            realm.executeTransaction(realm1 ->
            {
                if(callLog !=null) callLog.deleteFromRealm();
            });
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every call entry; buddies and messages stay.
     */
    public void clearCallLog()
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 -> realm1.delete(CallLogModel.class));
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Filters on the linked buddy's name with the same substring match as getBuddyList, newest
     * call first.
     */
    public ArrayList<CallLogData> getCallLog(String searchString)
    {
        ArrayList<CallLogData> response = new ArrayList<>();
        try
        {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<CallLogModel> filtered = realm.where(CallLogModel.class).like("buddy.name", "*"+searchString+"*", Case.INSENSITIVE).sort("time", Sort.DESCENDING).findAll();
            for (CallLogModel entry : filtered)
            {
                // Placeholder values for an entry with no linked buddy. The ID placeholder is the
                // four-letter string "null", not a null reference.
                String buddyName = "- Unknown user -";
                String photoUrl = "";
                String buddyId = "null";
                BuddyModel buddyModel = entry.getBuddy();
                if (buddyModel!=null)
                {
                    buddyName= buddyModel.getName();
                    photoUrl = buddyModel.getPhoto();
                    buddyId = buddyModel.getBuddyID();
                }

                // The video flag is turned into one of the two CallLogData call-type constants.
                CallLogData callLogData = new CallLogData(entry.getCallId(), buddyName, photoUrl, buddyId, entry.isVideo()? CallLogData.CALL_TYPE_VIDEO:CallLogData.CALL_TYPE_VOICE, entry.getTime(), entry.getDuration(), entry.isOutgoing(), entry.isAnswered());

                response.add(callLogData);
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return response;
    }

    /**
     * Gives only the ID and content of one message, or null when it isn't stored.
     */
    public JSONObject getMessage(String messageID)
    {
        JSONObject response = null;
        try
        {
            Realm realm= Realm.getDefaultInstance();

            ChatModel chatModel = realm.where(ChatModel.class).equalTo("messageID", messageID).findFirst();

            if (chatModel!=null)
            {
                response = new JSONObject();
                response.put("messageID", chatModel.getMessageID());
                response.put("content", chatModel.getContent());
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Finds the newest message for the buddy by timeSent. It returns null when there is none.
     */
    public JSONObject getLastMessage(String buddyID)
    {
        JSONObject response = null;
        try
        {
            Realm realm= Realm.getDefaultInstance();

            ChatModel chatModel = realm.where(ChatModel.class).equalTo("userID", buddyID).sort("timeSent", Sort.DESCENDING).findFirst();

            if (chatModel!=null)
            {
                response = new JSONObject();
                response.put("messageID", chatModel.getMessageID());
                response.put("content", chatModel.getContent());
                response.put("replyTo", chatModel.getReplyTo());
                response.put("timeServerReceived", chatModel.getTimeServerReceived());
                response.put("timeRead", chatModel.getTimeRead());
                response.put("fromMe", chatModel.isFromMe());
                response.put("timeSent", chatModel.getTimeSent());
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns every message of one buddy, oldest first. fromUser carries the buddy's ID for
     * messages in both directions, and fromMe tells them apart.
     */
    public JSONArray getMessages(String buddyID)
    {
        JSONArray response = new JSONArray();
        try
        {
            Realm realm= Realm.getDefaultInstance();
            RealmResults<ChatModel> chatModels = realm.where(ChatModel.class).equalTo("userID", buddyID).sort("timeSent", Sort.ASCENDING).findAll();

            for (ChatModel chatItem : chatModels)
            {
                JSONObject itemJSON = new JSONObject();
                itemJSON.put("messageID", chatItem.getMessageID());
                itemJSON.put("type", chatItem.getType());
                itemJSON.put("content", chatItem.getContent());
                itemJSON.put("replyTo", chatItem.getReplyTo());
                itemJSON.put("timeSent", chatItem.getTimeSent());
                itemJSON.put("timeDelivered", chatItem.getTimeDelivered());
                itemJSON.put("timeRead", chatItem.getTimeRead());
                itemJSON.put("timeServerReceived", chatItem.getTimeServerReceived());
                itemJSON.put("fromMe", chatItem.isFromMe());
                itemJSON.put("fromUser", chatItem.getEbUserId());
                response.put(itemJSON);
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return response;
    }

    /**
     * Selects my messages the server never acknowledged, meaning a zero timeServerReceived. Each
     * is shaped as an outgoing message with toUser, so it can be sent again. No order is applied.
     */
    public JSONArray getFailedMessages()
    {
        JSONArray response = new JSONArray();
        try
        {
            Realm realm= Realm.getDefaultInstance();
            RealmResults<ChatModel> chatModels = realm.where(ChatModel.class).equalTo("timeServerReceived", 0).equalTo("fromMe", true).findAll();

            for (ChatModel chatItem : chatModels)
            {
                JSONObject itemJSON = new JSONObject();
                itemJSON.put("messageID", chatItem.getMessageID());
                itemJSON.put("toUser", chatItem.getEbUserId());
                itemJSON.put("type", chatItem.getType());
                itemJSON.put("content", chatItem.getContent());
                itemJSON.put("replyTo", chatItem.getReplyTo());
                itemJSON.put("timeSent", chatItem.getTimeSent());
                itemJSON.put("fromMe", true);
                response.put(itemJSON);
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return response;
    }

    private long getTimeStamp()
    {
        return System.currentTimeMillis();
    }

    /**
     * The word is lowercased, matching the lowercased lookups in isInList, removeWord and
     * updateRepeatCount. Each call commits its own transaction.
     */
    private void copyWordToDb(Realm realm, String word, int repeatCount, long lastUpdated, int numOfDefs, int lastShowedDefIndex, long dateAdded)
    {
        MyWordsModel myWordsModel = new MyWordsModel();
        myWordsModel.setWord(word.toLowerCase());
        myWordsModel.setRepeatCount(repeatCount);
        myWordsModel.setLastUpdated(lastUpdated);
        myWordsModel.setNumberOfDefs(numOfDefs);
        myWordsModel.setLastShowedDef(lastShowedDefIndex);
        myWordsModel.setDateAdded(dateAdded);
        realm.executeTransaction(realm1 -> realm1.copyToRealm(myWordsModel));
    }

    /**
     * The check lets a write through while the count is at most 100, so the list can reach 101
     * words. With 100 stored the add succeeds; with 101 it returns false. A new word starts with
     * repeat count 0 and last shown definition -1.
     */
    public boolean addWordFromUI(String word, int numOfDefs)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            boolean success;
            long currentWords = realm.where(MyWordsModel.class).count();
            if (currentWords<=100)
            {
                copyWordToDb(realm, word, 0, getTimeStamp(), numOfDefs, -1, getTimeStamp());
                // Bumps the local version before the sync request is made.
                incrementDictionaryVersion(false);
                syncWithServer();
                success = true;
            }
            else
            {
                success = false;
            }
            realm.close();
            return success;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Case-insensitive, because the stored words and the lookup are both lowercased.
     */
    public boolean isInList(String word)
    {
        Realm realm= Realm.getDefaultInstance();
        MyWordsModel wordModel = realm.where(MyWordsModel.class).equalTo("word", word.toLowerCase()).findFirst();
        realm.close();
        return wordModel != null;
    }

    /**
     * The sort comes from a preference: "a" is alphabetical, "d" is newest added first, "p" is
     * highest repeat count first. Any other value, or an empty list, returns null rather than an
     * empty array.
     */
    public String[] getAllFromMyLearning()
    {
        String sortBy = prefs.getString(ctx.getString(R.string.pref_myLearningSortBy), "a");
        Realm realm= Realm.getDefaultInstance();

        RealmResults<MyWordsModel> results = null;
        switch (sortBy)
        {
            case "a":
                results = realm.where(MyWordsModel.class).sort("word").findAll();
                break;
            case "d":
                results = realm.where(MyWordsModel.class).sort("dateAdded", Sort.DESCENDING).findAll();
                break;
            case "p":
                results = realm.where(MyWordsModel.class).sort("repeatCount", Sort.DESCENDING).findAll();
                break;
        }
        String[] wordList = null;

        if(results != null && results.size()>0)
        {
            wordList = new String[results.size()];
            for(int i=0; i<results.size(); i++)
            {
                MyWordsModel wordModel = results.get(i);
                String wordString = null;
                if (wordModel != null) {
                    wordString = wordModel.getWord();
                }
                if (wordString != null) {
                    wordList[i] = wordString;
                }
            }
        }
        realm.close();
        return wordList;
    }

    /**
     * Exports every saved word with the same six keys that updateLocalDictionary reads back, so
     * the output can be fed back in. No order is applied. The fallback values are used only when
     * an element is null.
     */
    public JSONArray getAllFromDictionary()
    {
        Realm realm= Realm.getDefaultInstance();

        RealmResults<MyWordsModel> results = realm.where(MyWordsModel.class).findAll();
        JSONArray wordList = new JSONArray();

        if(results != null && results.size()>0)
        {
            for(int i=0; i<results.size(); i++)
            {
                JSONObject singleWord = new JSONObject();
                String wordString = null;
                int repeatCount = 0;
                long lastUpdated = System.currentTimeMillis();
                long dateAdded = System.currentTimeMillis();
                int numberOfDefs = 0;
                int lastShowedDef = 0;
                MyWordsModel wordModel = results.get(i);
                if (wordModel != null)
                {
                    wordString = wordModel.getWord();
                    repeatCount = wordModel.getRepeatCount();
                    lastUpdated = wordModel.getLastUpdated();
                    dateAdded = wordModel.getDateAdded();
                    numberOfDefs = wordModel.getNumberOfDefs();
                    lastShowedDef = wordModel.getLastShowedDef();
                }

                if (wordString != null)
                {
                    try
                    {
                        singleWord.put("word", wordString);
                        singleWord.put("repeatCount", repeatCount);
                        singleWord.put("lastUpdated", lastUpdated);
                        singleWord.put("dateAdded", dateAdded);
                        singleWord.put("numberOfDefs", numberOfDefs);
                        singleWord.put("lastShowedDef", lastShowedDef);

                        wordList.put(singleWord);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        realm.close();
        return wordList;
    }

    private void syncWithServer()
    {
        NetworkJobs networkJobs = new NetworkJobs();
        networkJobs.syncDictionary();
    }

    /**
     * The version is bumped before the delete. The method returns true even when the word was not
     * stored.
     */
    public boolean removeWord(String word)
    {

        try
        {
            incrementDictionaryVersion(false);
            Realm realm = Realm.getDefaultInstance();
            MyWordsModel wordModel = realm.where(MyWordsModel.class).equalTo("word", word.toLowerCase()).findFirst();
            realm.executeTransaction(realm1 ->
            {
                if (wordModel!=null) wordModel.deleteFromRealm();
            });
            realm.close();
            syncWithServer();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks a quiz word in widening time windows. It takes the lowest repeat count among words not
     * updated for 5 hours (18,000,000 ms), then 5 minutes, then 1 minute. Failing those it takes
     * the least recently updated word. With words updated 2 hours and 10 minutes ago, only the
     * 5-minute window matches, and the lower repeat count wins. It returns null when the list is
     * empty.
     */
    public JSONObject getQuizWord()
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();

            //First, get words which were not updated last for 5 hours (max)
            MyWordsModel wordModel = realm.where(MyWordsModel.class).lessThan("lastUpdated", getTimeStamp()- 5*60*60*1000).sort("repeatCount").findFirst();
            if (wordModel == null)
            {
                wordModel = realm.where(MyWordsModel.class).lessThan("lastUpdated", getTimeStamp()- 5*60*1000).sort("repeatCount").findFirst();
            }

            if (wordModel == null)
            {
                wordModel = realm.where(MyWordsModel.class).lessThan("lastUpdated", getTimeStamp()- 60*1000).sort("repeatCount").findFirst();
            }

            if (wordModel == null)
            {
                wordModel = realm.where(MyWordsModel.class).sort("lastUpdated", Sort.ASCENDING).findFirst();
            }

            if (wordModel!=null)
            {
                //Retrieve the rest of the data
                WordModel dbData = realm.where(WordModel.class).equalTo("word", wordModel.getWord()).findFirst();
                JSONObject response;
                if (dbData==null)
                {
                    NetworkJobs networkJobs = new NetworkJobs();
                    response = networkJobs.fetchWord(wordModel.getWord());
                }
                else
                {
                    response = new JSONObject(dbData.getData());
                }
                //Reset num of defs
                if (response.has("results"))
                {
                    JSONArray jsonArray = response.getJSONArray("results");
                    if (jsonArray.length() != wordModel.getNumberOfDefs())
                    {
                        resetNumOfDefs(realm, wordModel, jsonArray.length());
                    }
                }
                // Adds the stored index of the last shown definition, so the caller can continue
                // from there.
                response.put("lastShowed", wordModel.getLastShowedDef());
                realm.close();
                return response;
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the new definition count and bumps the local dictionary version, so the change is
     * included in the next sync. A null model skips the write.
     */
    private void resetNumOfDefs(Realm realm, MyWordsModel wordModel, int numOfResults)
    {
        try
        {
            Log.e(TAG, "Resetting quizWord numOfDefs due to server data change");
            realm.executeTransaction(realm1 ->
            {
                if (wordModel==null) return;
                wordModel.setNumberOfDefs(numOfResults);
                realm1.insertOrUpdate(wordModel);
            });
            incrementDictionaryVersion(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * At most 30 words, none equal to skipWord, newest first. The results are read by the caller
     * after this returns, so their instance is left open: results of a closed instance throw.
     */
    public RealmResults<WordModel> getRandomWords(String skipWord)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            return realm.where(WordModel.class).notEqualTo("word", skipWord).limit(30).sort("dateAdded", Sort.DESCENDING).findAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On increase it stores lastDefInd as the last shown index. If the previously stored index was
     * the last definition, the repeat count goes up by one. With 3 definitions and a stored index
     * of 2, the count rises even if lastDefInd is 0. On decrease it stores lastDefInd - 1 when
     * lastDefInd is above 0 and leaves the count alone.
     */
    public void updateRepeatCount(String word, int lastDefInd, boolean increase)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 ->
            {
                MyWordsModel wordModel = realm.where(MyWordsModel.class).equalTo("word", word.toLowerCase()).findFirst();
                if (wordModel==null)
                {
                    return;
                }
                int repeatCount = wordModel.getRepeatCount();
                int numberOfDefs = wordModel.getNumberOfDefs();
                int lastShowedDef = wordModel.getLastShowedDef();

                if (increase)
                {
                    wordModel.setLastShowedDef(lastDefInd);
                    // The pre-decrement changes only the local copy; with numberOfDefs 3 the last
                    // index compared is 2, and the stored count stays 3.
                    if (lastShowedDef==--numberOfDefs)
                    {
                        repeatCount++;
                    }
                }
                else
                {
                    if (lastDefInd>0) wordModel.setLastShowedDef(lastDefInd - 1);
                }

                // Clamps a negative count to 0 before storing.
                repeatCount = repeatCount<0?0:repeatCount;

                wordModel.setRepeatCount(repeatCount);
                // Updating the time to now keeps this word out of getQuizWord's first window for
                // the next 5 hours.
                wordModel.setLastUpdated(getTimeStamp());
                realm1.insertOrUpdate(wordModel);
            });
            realm.close();
            incrementDictionaryVersion(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * With reset, both the local and the last-synced version are set to 0. Otherwise the local
     * version goes one past the synced version only when the two are equal. With both at 4, the
     * first edit makes local 5, and later edits leave it at 5 until a sync changes the synced
     * value.
     */
    private void incrementDictionaryVersion(boolean reset)
    {
        if (prefs==null)
        {
            Log.e(TAG, "Prefs is null");
            return;
        }
        if (reset)
        {
            prefs.edit().putInt(ctx.getString(R.string.pref_localDictionaryVersion), 0).apply();
            prefs.edit().putInt(ctx.getString(R.string.pref_lastSyncedDictionaryVersion), 0).apply();
        }
        else
        {
            int localV = prefs.getInt(ctx.getString(R.string.pref_localDictionaryVersion), 0);
            int remoteV = prefs.getInt(ctx.getString(R.string.pref_lastSyncedDictionaryVersion), 0);
            if (localV ==remoteV)
            {
                prefs.edit().putInt(ctx.getString(R.string.pref_localDictionaryVersion), remoteV +1).apply();
            }
            Log.e(TAG, "remoteV "+remoteV+" localV "+ prefs.getInt(ctx.getString(R.string.pref_localDictionaryVersion), 0));
        }
    }

    /**
     * Replaces the whole word list; every saved word is deleted first. Null data writes no words
     * and only updates versions: isSame resets both to 0, otherwise the local one is bumped. With
     * a words array, each element needs all six keys, and both versions take the payload's
     * version. A missing key throws, and the method returns false.
     */
    public boolean updateLocalDictionary(JSONObject data, boolean isSame)
    {
        if (prefs==null)
        {
            Log.e(TAG, "Prefs is null");
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        try
        {
            Realm realm = Realm.getDefaultInstance();

            //First, clear all data
            realm.executeTransaction(realm1 -> realm1.delete(MyWordsModel.class));

            boolean response;
            if (data==null)
            {
                incrementDictionaryVersion(isSame);
                response = true;
            }
            else if (!data.has("words"))
            {
                response = false;
            }
            else
            {
                JSONArray wordsList = data.getJSONArray("words");

                //Add each word iterating each element in the array
                for (int i=0; i<wordsList.length(); i++)
                {
                    copyWordToDb(realm, wordsList.getJSONObject(i).getString("word"),
                            wordsList.getJSONObject(i).getInt("repeatCount"),
                            wordsList.getJSONObject(i).getLong("lastUpdated"),
                            wordsList.getJSONObject(i).getInt("numberOfDefs"),
                            wordsList.getJSONObject(i).getInt("lastShowedDef"),
                            wordsList.getJSONObject(i).getLong("dateAdded"));
                }
                // Both keys are written only after every word has been copied.
                editor.putInt(ctx.getString(R.string.pref_localDictionaryVersion), data.getInt("version")).apply();
                editor.putInt(ctx.getString(R.string.pref_lastSyncedDictionaryVersion), data.getInt("version")).apply();
                response = true;
            }

            realm.close();
            return response;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "updateLocalDictionary: "+e.getMessage());
        }
        return false;
    }

    /**
     * Resets the unread count to zero. It skips the write when the count is already zero.
     */
    public void markAsChatOpened(String buddyID)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
            if (buddyModel != null && buddyModel.getUnreadCount()!=0)
            {
                realm.beginTransaction();
                buddyModel.setUnreadCount(0);
                realm.commitTransaction();
            }
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The transaction opens before the lookup, so an unknown ID commits an empty transaction.
     * isBlockedOrMuted reads the flag stored here.
     */
    public void setMuteState(String buddyID, boolean muteState)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyID).findFirst();
            if (buddyModel!=null) buddyModel.setMuted(muteState);
            realm.commitTransaction();
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores one piece of text per buddy. An unknown ID commits an empty transaction.
     */
    public void saveToClipboard(String buddyId, String textToCopy)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyId).findFirst();
            if (buddyModel!=null) buddyModel.setClipboard(textToCopy);
            realm.commitTransaction();
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for an unknown buddy, for a buddy with no stored text, or on error.
     */
    public String getClipboard(String buddyId)
    {
        String response = "";
        try
        {
            Realm realm = Realm.getDefaultInstance();
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyId).findFirst();
            response = buddyModel !=null ? buddyModel.getClipboard():"";
            response = response == null ? "":response;
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Deletes up to the 10 oldest messages of one buddy by timeSent, or fewer when fewer exist.
     * The buddy's preview is left as it was.
     */
    public void deleteOldMessages(String buddyID)
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 ->
            {
                RealmResults<ChatModel> chatModels = realm1.where(ChatModel.class).equalTo("userID", buddyID).sort("timeSent", Sort.ASCENDING).limit(10).findAll();
                if (chatModels!=null) chatModels.deleteAllFromRealm();
            });
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes up to the 30 oldest call entries by time, across all buddies.
     */
    public void deleteOldCallLogs()
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 ->
            {
                RealmResults<CallLogModel> callLogModels = realm1.where(CallLogModel.class).sort("time", Sort.ASCENDING).limit(30).findAll();
                if (callLogModels!=null) callLogModels.deleteAllFromRealm();
            });
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every message of the buddy, then sets the preview to an empty string with readByMe
     * true. The unread count is not raised, but the activity time becomes now, so the buddy moves
     * to the top.
     */
    public void clearChat(String buddyID)
    {
        if (buddyID==null || buddyID.isEmpty()) return;
        try
        {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 ->
            {
                RealmResults<ChatModel> chatModels = realm1.where(ChatModel.class).equalTo("userID", buddyID).findAll();
                if (chatModels!=null) chatModels.deleteAllFromRealm();
            });
            saveLastMessage(realm, buddyID, "", true);
            realm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the notification ID of the deleted message's buddy, or 0 when the ID is blank, the
     * message or buddy is not stored, or an error occurs. Deleting for everyone sets the preview
     * to the deleted-message string and raises unread by one. A plain delete sets an empty preview
     * with no unread change.
     */
    public int deleteMessage(String messageID, boolean deleteForEveryone)
    {
        if (messageID==null || messageID.trim().isEmpty()) return 0;

        String deletedMsg = "";
        // A holder object is used because the transaction lambda cannot assign a local variable.
        AtomicReference<String> buddyIDRef = new AtomicReference<>("");
        try
        {
            Realm realm = Realm.getDefaultInstance();
            ChatModel chatModel = realm.where(ChatModel.class).equalTo("messageID", messageID).findFirst();
            realm.executeTransaction(realm1 ->
            {
                if(chatModel!=null)
                {
                    buddyIDRef.set(chatModel.getEbUserId());
                    chatModel.deleteFromRealm();
                }
            });
            deletedMsg = deleteForEveryone ? ctx.getString(R.string.message_deleted):deletedMsg;
            // When the message was not found the buddy ID stays empty, no buddy matches, and only
            // an empty transaction commits.
            saveLastMessage(realm, buddyIDRef.get(), deletedMsg, !deleteForEveryone);
            // The buddy is looked up after the preview update and read before the instance closes.
            BuddyModel buddyModel = realm.where(BuddyModel.class).equalTo("buddyID", buddyIDRef.get()).findFirst();
            int notificationID = buddyModel!=null?buddyModel.getNotificationID():0;
            realm.close();
            return notificationID;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
}
