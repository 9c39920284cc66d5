/*
 * Shows one conversation and keeps it in step with the local database. onCreate reads the buddy
 * from the intent, sets up the views and starts background loads of the buddy's details and draft.
 * It then opens a Realm query whose change listener, together with onResume, calls loadMessages.
 * loadMessages runs on the single-thread dbExecutor: it builds the rows to show, with day
 * separators and reply previews, marks unread incoming messages read while the screen is visible,
 * and hands the rows to ChatAdapter on the UI thread. Sending, deleting and clearing only write to
 * the database; the list refreshes when the Realm listener sees the change.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.databinding.ActivityChatBinding;
import com.teltetro.skyhighenglish.databinding.DeleteMsgDialogBinding;
import com.teltetro.skyhighenglish.databinding.ReceivedTxtItem2Binding;
import com.teltetro.skyhighenglish.databinding.ReceivedTxtItemBinding;
import com.teltetro.skyhighenglish.databinding.SentTxtItem2Binding;
import com.teltetro.skyhighenglish.databinding.SentTxtItemBinding;
import com.teltetro.skyhighenglish.databinding.SystemTxtItemBinding;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.helpers.NotificationHelper;
import com.teltetro.skyhighenglish.models.ChatModel;
import com.teltetro.skyhighenglish.broadcastReceivers.NotificationActionReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat with one buddy (extras friendId, name, photo). The list is read from the local
 * database and re-read whenever a stored message of this buddy changes (a push saved by the
 * messaging service, a receipt, a send or a delete), through a Realm async query listener.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Item ids given to PopupMenu.add in showMenu and matched in its click listener, so they must
     * stay distinct.
     */
    private static final int MENU_PROFILE = 1, MENU_MUTE = 2, MENU_CLEAR = 3;

    private ActivityChatBinding binding;
    private String friendId, friendName, friendPhoto;
    /**
     * Written on the dbExecutor thread in loadBuddyDetails and read on the UI thread in
     * loadMessages, hence volatile; 0 means not yet known, and then no notification is cancelled.
     */
    private volatile int notificationId;
    /**
     * Used only on the UI thread; it stays false until loadBuddyDetails has returned, so the menu
     * offers "mute" until then.
     */
    private boolean isMuted;
    /**
     * True between onResume and onPause; loadMessages reads it to decide whether loading the chat
     * also marks messages read.
     */
    private boolean isOnScreen;
    /**
     * Id of the message being answered, or "" for none; sendMessage stores it as is, and the rows
     * test it with isEmpty, so "" must mean no reply.
     */
    private String replyTo = "";

    /**
     * Rows the adapter draws: stored messages plus unstored system day rows, replaced as a whole
     * on each load and touched only on the UI thread.
     */
    private final ArrayList<JSONObject> messages = new ArrayList<>();
    private final ChatAdapter adapter = new ChatAdapter();
    // Local database jobs run one after another, off the UI thread.
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    /**
     * Opened in setupRealmListener on the UI thread and closed in onDestroy.
     */
    private Realm realm;
    /**
     * Held in a field because Realm delivers change notifications only while the RealmResults is
     * still referenced.
     */
    private RealmResults<ChatModel> chatResults;

    /**
     * One listener serves every button by comparing the clicked view with the bound views.
     */
    private final View.OnClickListener clickListener = (View v) -> {
        if (v == binding.backBtn) {
            finish();
        } else if (v == binding.profileBtn) {
            openProfile();
        } else if (v == binding.callBtn) {
            startVoiceCall();
        } else if (v == binding.menuBtn) {
            showMenu();
        } else if (v == binding.sendBtn) {
            sendMessage();
        } else if (v == binding.replyCloseBtn) {
            // Closing the reply bar also clears replyTo, so the next send is not a reply.
            setReplyTo(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChatBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        friendId = getIntent().getStringExtra("friendId");
        friendName = getIntent().getStringExtra("name");
        friendPhoto = getIntent().getStringExtra("photo");

        // Views and the adapter are set up before any load starts, because the background loads
        // post their results into binding and the adapter.
        initUI();
        showHeader();
        loadBuddyDetails();
        loadDraft();
        // The listener fires when the async query is ready, and onResume also loads, so the first
        // screen may be loaded twice.
        setupRealmListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before loadMessages so that the load made on resume marks the buddy's messages read.
        isOnScreen = true;
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnScreen = false;
        // The unsent text is kept for this buddy until the chat is opened again.
        String draft = binding.msgBox.getText().toString();
        // The text is read on the UI thread and only the string goes to the executor; an empty box
        // is saved too, which replaces any earlier draft.
        dbExecutor.execute(() -> new DatabaseJobs().saveToClipboard(friendId, draft));
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the realm is closed so no callback runs against a closed
        // instance.
        if (realm != null) {
            chatResults.removeAllChangeListeners();
            realm.close();
        }
        // shutdown still runs jobs already queued, such as the draft saved in onPause, but accepts
        // no new ones.
        dbExecutor.shutdown();
        super.onDestroy();
    }

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input box.
        layoutManager.setStackFromEnd(true);
        binding.chatList.setLayoutManager(layoutManager);
        binding.chatList.setAdapter(adapter);

        binding.backBtn.setOnClickListener(clickListener);
        binding.profileBtn.setOnClickListener(clickListener);
        binding.callBtn.setOnClickListener(clickListener);
        binding.menuBtn.setOnClickListener(clickListener);
        binding.sendBtn.setOnClickListener(clickListener);
        binding.replyCloseBtn.setOnClickListener(clickListener);
    }

    private void showHeader() {
        binding.nameTxt.setText(friendName);
        // The placeholder shows while loading and stays when the photo is null or empty.
        Glide.with(this).load(friendPhoto).placeholder(R.drawable.circle)
                .apply(RequestOptions.circleCropTransform()).into(binding.dp);
    }

    /**
     * The notification id and mute state come from the stored buddy; so do the name and photo
     * when the extras lack them (a notification or reply may pass only friendId).
     */
    private void loadBuddyDetails() {
        dbExecutor.execute(() -> {
            JSONObject details = new DatabaseJobs().getBuddyDetails(friendId);
            // An unknown buddy leaves everything unchanged, including notificationId at 0.
            if (details == null) return;
            // Set directly on the worker thread so that a load already queued behind this job sees
            // it.
            notificationId = details.optInt("notificationID");
            runOnUiThread(() -> {
                // The activity may be gone by the time this runs; nothing is written to its views
                // then.
                if (isDestroyed()) return;
                isMuted = details.optBoolean("isMuted");
                // Values from the intent win; stored ones fill in only when the extra is missing
                // or empty.
                if (friendName == null || friendName.isEmpty()) friendName = details.optString("name");
                if (friendPhoto == null || friendPhoto.isEmpty()) friendPhoto = details.optString("photo");
                showHeader();
            });
        });
    }

    /**
     * Text shared into the app (MyApplication.shareText) becomes the draft once; otherwise the
     * draft kept for this buddy is restored.
     */
    private void loadDraft() {
        String sharedText = MyApplication.shareText;
        if (sharedText != null && !sharedText.isEmpty()) {
            // Cleared before use, so shared text fills the box of only the first chat opened.
            MyApplication.shareText = "";
            binding.msgBox.setText(sharedText);
            // The stored draft is not loaded at all in this case.
            return;
        }
        dbExecutor.execute(() -> {
            String draft = new DatabaseJobs().getClipboard(friendId);
            runOnUiThread(() -> {
                // A draft arriving after the user has already typed does not overwrite the box.
                if (isDestroyed() || draft.isEmpty() || binding.msgBox.length() > 0) return;
                binding.msgBox.setText(draft);
                // The cursor goes to the end of the restored text.
                binding.msgBox.setSelection(draft.length());
            });
        });
    }

    /**
     * The listener runs once the query is ready and again after every committed change to stored
     * messages, so pushes saved by MyFirebaseMessagingService show up while the chat is open.
     */
    private void setupRealmListener() {
        realm = Realm.getDefaultInstance();
        // findAllAsync returns at once; the rows arrive later through the change listener.
        chatResults = realm.where(ChatModel.class).equalTo(ChatModel.PROPERTY_USER_ID, friendId).findAllAsync();
        // The Realm results themselves are not read; loadMessages rereads the conversation through
        // DatabaseJobs.
        chatResults.addChangeListener(results -> loadMessages());
    }

    /**
     * Reads the conversation and, while the screen is shown, marks the buddy's unread messages
     * read (locally and with a read receipt to the server) and removes the buddy's notification.
     */
    private void loadMessages() {
        // Captured on the UI thread when the load is requested, not when the queued job later
        // runs.
        final boolean markRead = isOnScreen;
        dbExecutor.execute(() -> {
            DatabaseJobs dbj = new DatabaseJobs();
            JSONArray array = dbj.getMessages(friendId);
            // Indexes this conversation by id so a reply can tell whether the answered message
            // belongs here and who sent it.
            HashMap<String, JSONObject> byId = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject msg = array.optJSONObject(i);
                if (msg != null) byId.put(msg.optString("messageID"), msg);
            }

            ArrayList<JSONObject> list = new ArrayList<>();
            ArrayList<String> readIds = new ArrayList<>();
            // Days are compared by their formatted text in the default locale, so messages at
            // 09:00 and 21:00 on one day share one separator, and a message the next morning adds
            // a second.
            DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String lastDay = "";
            for (int i = 0; i < array.length(); i++) {
                JSONObject msg = array.optJSONObject(i);
                if (msg == null) continue;
                try {
                    // A system row (never stored) separates the days.
                    String day = dayFormat.format(new Date(msg.optLong("timeSent")));
                    if (!day.equals(lastDay)) {
                        // A system row carries only fromUser and content; getItemViewType maps
                        // fromUser "system" to SYSTEM.
                        list.add(new JSONObject().put("fromUser", "system").put("content", day));
                        lastDay = day;
                    }
                    String replyId = msg.optString("replyTo");
                    if (!replyId.isEmpty()) {
                        // The answered text is looked up by id in the whole database; when it is
                        // gone the preview says the message was deleted.
                        JSONObject replied = dbj.getMessage(replyId);
                        JSONObject repliedRow = byId.get(replyId);
                        msg.put("replyContent", replied != null ? replied.optString("content") : getString(R.string.message_deleted));
                        // The name is blank when the answered message is not in this conversation,
                        // "you" for one's own and the buddy's name otherwise.
                        msg.put("replyName", repliedRow == null ? "" :
                                repliedRow.optBoolean("fromMe") ? getString(R.string.chat_you) : friendName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only incoming messages with no read time count as unread; a missing timeRead
                // reads as 0.
                if (markRead && !msg.optBoolean("fromMe") && msg.optLong("timeRead") == 0) {
                    readIds.add(msg.optString("messageID"));
                }
                list.add(msg);
            }

            if (markRead) {
                // The chat is marked opened on every visible load, even with nothing unread.
                dbj.markAsChatOpened(friendId);
                for (String id : readIds) {
                    try {
                        JSONObject msgObject = new JSONObject();
                        // Each message gets its own read time, taken as it is marked.
                        msgObject.put("timeRead", System.currentTimeMillis());
                        msgObject.put("messageID", id);
                        dbj.markAsRead(msgObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!readIds.isEmpty()) {
                    // Receipts go on their own thread, one request per message, so network calls
                    // do not hold up the dbExecutor queue.
                    new Thread(() -> {
                        NetworkJobs networkJobs = new NetworkJobs();
                        for (String id : readIds) networkJobs.sendReadReceipt(friendId, id);
                    }).start();
                }
            }

            runOnUiThread(() -> {
                if (isDestroyed()) return;
                messages.clear();
                messages.addAll(list);
                // The whole list is rebound because every row may have changed.
                adapter.notifyDataSetChanged();
                // Each load scrolls to the newest row.
                if (!messages.isEmpty()) binding.chatList.scrollToPosition(messages.size() - 1);
                // The buddy's notification is removed only on a visible load and once its id is
                // known.
                if (markRead && notificationId != 0) {
                    new NotificationHelper(this).cancelNotification(notificationId);
                }
            });
        });
    }

    /**
     * The same record and path as a reply from the notification: stored first, then sent; the
     * server's report marks it received, and a failure leaves it to PendingMessageWorker.
     */
    private void sendMessage() {
        // Trimmed text: a blank or whitespace-only message sends nothing and the box keeps its
        // text.
        String content = binding.msgBox.getText().toString().trim();
        if (content.isEmpty()) return;

        JSONObject msgObject = new JSONObject();
        try {
            msgObject.put("type", "text");
            // The id is made here, so the stored copy and the one sent to the server share it.
            msgObject.put("messageID", UUID.randomUUID().toString());
            msgObject.put("content", content);
            msgObject.put("timeSent", System.currentTimeMillis());
            msgObject.put("toUser", friendId);
            // Read before setReplyTo(null) below clears the field.
            msgObject.put("replyTo", replyTo);
            msgObject.put("fromMe", true);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The box clears at once; the new row appears when the save commits and the Realm listener
        // reloads.
        binding.msgBox.setText("");
        setReplyTo(null);

        new Thread(() -> {
            // Stored before sending, so the message is kept and shown even if the network call
            // fails.
            new DatabaseJobs().saveMessage(msgObject);
            JSONObject serverResponse = new NetworkJobs().sendMessageToApi(msgObject);
            // Both a null response and one without serverReportObj count as a failed send.
            JSONObject serverReport = serverResponse == null ? null : serverResponse.optJSONObject("serverReportObj");
            if (serverReport == null) {
                showToast(R.string.msg_sending_failed);
                NotificationActionReceiver.retryPendingMessages(getApplicationContext());
            } else {
                // The database change this makes reaches the list through the Realm listener.
                new DatabaseJobs().markAsServerReceived(serverReport);
            }
        }).start();
    }

    private void showToast(int msgId) {
        // Safe to call from worker threads because the toast is posted to the UI thread with the
        // application context.
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), msgId, Toast.LENGTH_SHORT).show());
    }

    /**
     * A null message closes the reply bar.
     */
    private void setReplyTo(JSONObject msg) {
        if (msg == null) {
            replyTo = "";
            binding.replyBar.setVisibility(View.GONE);
            return;
        }
        // Only the id is kept; the bar shows the sender and text of the message passed in.
        replyTo = msg.optString("messageID");
        binding.replyBarName.setText(msg.optBoolean("fromMe") ? getString(R.string.chat_you) : friendName);
        binding.replyBarTxt.setText(msg.optString("content"));
        binding.replyBar.setVisibility(View.VISIBLE);
        // Focus moves to the box so the answer can be typed at once.
        binding.msgBox.requestFocus();
    }

    private void showMessageOptions(JSONObject msg) {
        CharSequence[] options = {getString(R.string.reply), getString(R.string.chat_delete)};
        new AlertDialog.Builder(this)
                .setItems(options, (dialog, which) -> {
                    // which follows the options order: 0 is reply, 1 is delete.
                    if (which == 0) setReplyTo(msg);
                    else showDeleteDialog(msg);
                })
                .show();
    }

    /**
     * "For everyone" is offered only on one's own messages.
     */
    private void showDeleteDialog(JSONObject msg) {
        boolean fromMe = msg.optBoolean("fromMe");
        DeleteMsgDialogBinding dialogBinding = DeleteMsgDialogBinding.inflate(getLayoutInflater());
        // The checkbox is hidden for received messages, and the fromMe test below also keeps a
        // hidden box from asking for a remote delete.
        dialogBinding.remoteDeleteCheckbox.setVisibility(fromMe ? View.VISIBLE : View.GONE);
        new AlertDialog.Builder(this)
                .setTitle(R.string.chat_delete_title)
                .setView(dialogBinding.getRoot())
                .setPositiveButton(R.string.chat_delete, (dialog, which) -> deleteMessage(
                        msg.optString("messageID"), fromMe && dialogBinding.remoteDeleteCheckbox.isChecked()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Deleted here first; for everyone, the server then pushes message_delete_request to the
     * buddy. The local delete passes false: true is the receiving side's (it raises the unread
     * count).
     */
    private void deleteMessage(String messageId, boolean forEveryone) {
        // Deleting the message being answered also closes the reply bar, so the next send does not
        // point at it.
        if (messageId.equals(replyTo)) setReplyTo(null);
        new Thread(() -> {
            // The local delete always happens; a failed remote delete only shows a toast.
            new DatabaseJobs().deleteMessage(messageId, false);
            if (forEveryone) {
                JSONObject response = new NetworkJobs().deleteMessageForEveryone(friendId, messageId);
                // No response and a response with an "error" key are both reported as failure.
                if (response == null || response.has("error")) showToast(R.string.chat_delete_remote_failed);
            }
        }).start();
    }

    private void showMenu() {
        PopupMenu popupMenu = new PopupMenu(this, binding.menuBtn);
        popupMenu.getMenu().add(0, MENU_PROFILE, 0, R.string.chat_view_profile);
        // The label offers the opposite of the current state.
        popupMenu.getMenu().add(0, MENU_MUTE, 0, isMuted ? R.string.chat_unmute : R.string.chat_mute);
        popupMenu.getMenu().add(0, MENU_CLEAR, 0, R.string.chat_clear);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == MENU_PROFILE) openProfile();
            else if (item.getItemId() == MENU_MUTE) toggleMute();
            else if (item.getItemId() == MENU_CLEAR) confirmClearChat();
            return true;
        });
        popupMenu.show();
    }

    private void toggleMute() {
        // The on-screen state flips at once; the database write is queued behind other jobs.
        isMuted = !isMuted;
        final boolean muteState = isMuted;
        dbExecutor.execute(() -> new DatabaseJobs().setMuteState(friendId, muteState));
        Toast.makeText(this, muteState ? R.string.chat_muted : R.string.chat_unmuted, Toast.LENGTH_SHORT).show();
    }

    private void confirmClearChat() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.chat_clear_confirmation)
                .setPositiveButton(R.string.chat_clear, (dialog, which) -> {
                    setReplyTo(null);
                    // The cleared chat reaches the screen through the Realm listener.
                    dbExecutor.execute(() -> new DatabaseJobs().clearChat(friendId));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void openProfile() {
        startActivity(new Intent(this, ProfileViewerActivity.class)
                .putExtra("userID", friendId)
                .putExtra("name", friendName)
                .putExtra("photo", friendPhoto));
    }

    private void startVoiceCall() {
        // Only a true value blocks the call.
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())) {
            Toast.makeText(this, R.string.busy_on_call_txt, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, CallScreenActivity.class);
            intent.putExtra("friends_ID", friendId);
            intent.putExtra("mode", "outgoing");
            intent.putExtra("callType", "voice_call");
            intent.putExtra("photo", friendPhoto);
            intent.putExtra("name", friendName);
            startActivity(intent);
        }
    }

    /**
     * Short time in the default locale, shown on every message row.
     */
    private String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    /**
     * Pending until the server has it, sent after that, read once the buddy read it.
     */
    private void setTick(ImageView tick, JSONObject msg) {
        // Checked from strongest to weakest, so a message with a read time shows as read even
        // without a server-received time.
        if (msg.optLong("timeRead") > 0) {
            tick.setImageResource(R.drawable.ic_mark_chat_read_24dp);
            tick.setContentDescription(getString(R.string.chat_tick_read));
        } else if (msg.optLong("timeServerReceived") > 0) {
            tick.setImageResource(R.drawable.ic_done_green_48dp);
            tick.setContentDescription(getString(R.string.chat_tick_sent));
        } else {
            tick.setImageResource(R.drawable.ic_hold_24dp);
            tick.setContentDescription(getString(R.string.chat_tick_pending));
        }
    }

    private void setReplyUI(View replyUI, TextView replyToName, TextView replyToTxt, JSONObject msg) {
        // The texts come from replyName and replyContent set in loadMessages and are blank when
        // those are absent.
        boolean isReply = !msg.optString("replyTo").isEmpty();
        replyUI.setVisibility(isReply ? View.VISIBLE : View.GONE);
        replyToName.setText(msg.optString("replyName"));
        replyToTxt.setText(msg.optString("replyContent"));
    }

    /**
     * Rows: a system line, and sent or received messages, the "2" layouts for those that reply
     * to another message.
     */
    private class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
        /**
         * SYSTEM is also the default branch of onCreateViewHolder, so any unknown type gets a
         * system row.
         */
        static final int SYSTEM = 0, SENT = 1, SENT_REPLY = 2, RECEIVED = 3, RECEIVED_REPLY = 4;

        class Holder extends RecyclerView.ViewHolder {
            /**
             * Kept as a plain ViewBinding; onBindViewHolder finds the layout by its binding class.
             */
            final ViewBinding rowBinding;

            Holder(ViewBinding rowBinding) {
                super(rowBinding.getRoot());
                this.rowBinding = rowBinding;
            }
        }

        @Override
        public int getItemViewType(int position) {
            JSONObject msg = messages.get(position);
            // System rows are made only in loadMessages and are checked before fromMe.
            if (msg.optString("fromUser").equals("system")) return SYSTEM;
            boolean isReply = !msg.optString("replyTo").isEmpty();
            if (msg.optBoolean("fromMe")) return isReply ? SENT_REPLY : SENT;
            return isReply ? RECEIVED_REPLY : RECEIVED;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case SENT:
                    return new Holder(SentTxtItemBinding.inflate(inflater, parent, false));
                case SENT_REPLY:
                    return new Holder(SentTxtItem2Binding.inflate(inflater, parent, false));
                case RECEIVED:
                    return new Holder(ReceivedTxtItemBinding.inflate(inflater, parent, false));
                case RECEIVED_REPLY:
                    return new Holder(ReceivedTxtItem2Binding.inflate(inflater, parent, false));
                default:
                    return new Holder(SystemTxtItemBinding.inflate(inflater, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject msg = messages.get(position);
            String content = msg.optString("content");
            String time = formatTime(msg.optLong("timeSent"));
            View chatParent = null;

            // Each branch fills its own layout's fields; all message layouts share the reply
            // preview and chatParent.
            if (holder.rowBinding instanceof SentTxtItemBinding) {
                SentTxtItemBinding b = (SentTxtItemBinding) holder.rowBinding;
                b.sentTxt.setText(content);
                b.timeStamp.setText(time);
                setTick(b.tick, msg);
                setReplyUI(b.replyUI, b.replyToName, b.replyToTxt, msg);
                chatParent = b.chatParent;
            } else if (holder.rowBinding instanceof SentTxtItem2Binding) {
                SentTxtItem2Binding b = (SentTxtItem2Binding) holder.rowBinding;
                b.sentTxt.setText(content);
                b.timeStamp.setText(time);
                setReplyUI(b.replyUI, b.replyToName, b.replyToTxt, msg);
                chatParent = b.chatParent;
            } else if (holder.rowBinding instanceof ReceivedTxtItemBinding) {
                ReceivedTxtItemBinding b = (ReceivedTxtItemBinding) holder.rowBinding;
                b.receivedTxt.setText(content);
                b.timeStamp.setText(time);
                setReplyUI(b.replyUI, b.replyToName, b.replyToTxt, msg);
                chatParent = b.chatParent;
            } else if (holder.rowBinding instanceof ReceivedTxtItem2Binding) {
                ReceivedTxtItem2Binding b = (ReceivedTxtItem2Binding) holder.rowBinding;
                b.receivedTxt.setText(content);
                b.timeStamp.setText(time);
                setReplyUI(b.replyUI, b.replyToName, b.replyToTxt, msg);
                chatParent = b.chatParent;
            } else {
                ((SystemTxtItemBinding) holder.rowBinding).systemTxt.setText(content);
            }

            // System rows have no chatParent and so no long-press menu.
            if (chatParent != null) {
                // The listener is set on every bind, so a recycled row acts on the message it now
                // shows.
                chatParent.setOnLongClickListener(v -> {
                    showMessageOptions(msg);
                    return true;
                });
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
