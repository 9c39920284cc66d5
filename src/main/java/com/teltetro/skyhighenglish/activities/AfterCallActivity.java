/*
 * Shows the feedback flow after a call with another user. The name, photo, user id, call id and
 * call length come from the launching Intent. A three-page pager walks from a like/dislike choice,
 * to advice and compliment chips, to a buddy-request page. onCreate reads the extras and builds
 * the chip toggle listeners. updateUI then checks on a background thread whether the user is
 * already a buddy and builds the pages on the UI thread. Feedback and buddy requests go out
 * through NetworkJobs on their own threads, and each result returns through runOnUiThread behind
 * an isFinishing guard.
 */
package com.teltetro.skyhighenglish.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.adapters.WelcomePagerAdapter;
import com.teltetro.skyhighenglish.custom_views.MyViewPager;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.models.FeedbackData;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterCallActivity extends AppCompatActivity implements View.OnClickListener {

    // FIELDS
    private LayoutInflater inflater;
    private ImageButton closeBtn, profileBtn;
    private String userId, callId;
    private FlexboxLayout adviceBox, complimentsBox;
    private Button actionBtn;
    /**
     * Call length in milliseconds from the "callDuration" extra, 0 when missing. It drives both
     * the shown duration and the two-minute checks in setInitialPageUI.
     */
    private long callDuration = 0;
    private ProgressBar loadingBar;
    private View.OnClickListener adviceClickListener, complimentsClickListener;
    private LinearLayout likeBtn, dislikeBtn;
    private ImageView likeIcon, dislikeIcon;
    private MyViewPager pager;
    /**
     * Tag ids of the chips currently selected. Each click adds or removes one, so an id appears at
     * most once, and sendFeedback turns them into numbers.
     */
    private ArrayList<String> selectedCompliments, selectedAdvice;
    private FeedbackData feedbackData;
    /**
     * 1 for like, -1 for dislike, 0 before any choice. updateLikeButton keeps the action button
     * hidden while it is 0.
     */
    private int likeValue = 0;
    private ImageButton addBuddyBtn, bigCloseBtn;
    private TextView addBuddyBtnText, feedbackSuccessTxt, feedbackPageTitle;
    /**
     * Set when updateUI finds buddy details for userId. It decides whether a short call ends the
     * screen and whether a successful feedback closes the screen or moves to the buddy page.
     */
    private boolean isBuddy = false;
    private SharedPreferences prefs;

    // STARTING POINT
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_call);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        inflater = LayoutInflater.from(this);
        ImageView dp = findViewById(R.id.dp);
        closeBtn = findViewById(R.id.close_button);
        actionBtn = findViewById(R.id.save_button);
        pager = findViewById(R.id.feedback_pager);
        loadingBar = findViewById(R.id.loading_indicator);

        closeBtn.setOnClickListener(this);
        actionBtn.setOnClickListener(this);

        feedbackData = new FeedbackData();
        selectedCompliments = new ArrayList<>();
        selectedAdvice = new ArrayList<>();

        // Name and photo loading is wrapped so a failure here leaves the rest of the screen
        // working. Glide shows the circle placeholder until the photo loads.
        try {
            TextView name = findViewById(R.id.name_text);
            name.setText(getIntent().getStringExtra("name"));
            Glide.with(this)
                    .load(getIntent().getStringExtra("photo"))
                    .placeholder(R.drawable.circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callDuration = getIntent().getLongExtra("callDuration", 0);
        userId = getIntent().getStringExtra("userId");
        callId = getIntent().getStringExtra("callId");

        // Both chip listeners read the chip's tag, set when the chips are built, and flip its
        // membership in the matching selection list. They then redraw the chip and announce the
        // change.
        adviceClickListener = view -> {
            String id = view.getTag().toString();
            if (selectedAdvice.contains(id)) {
                selectedAdvice.remove(id);
            } else {
                selectedAdvice.add(id);
            }
            updateAdviceBtnBg((TextView) view, id, true);
        };
        complimentsClickListener = view -> {
            String id = view.getTag().toString();
            if (selectedCompliments.contains(id)) {
                selectedCompliments.remove(id);
            } else {
                selectedCompliments.add(id);
            }
            updateComplimentBtnBg((TextView) view, id, true);
        };

        // The pager and its views are built only after the buddy lookup returns, so fields such as
        // likeBtn and adviceBox stay null until then.
        updateUI();
    }

    private void setCallDuration() {
        TextView durationTextView = findViewById(R.id.duration_text);
        durationTextView.setText(getString(R.string.duration, getHumanReadableTime(callDuration)));
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, pads each to two digits, and leaves out
     * hours when they are zero. For 3725000 ms, 3725 seconds gives 1 h, (3725 % 3600) / 60 = 2 min
     * and 5 s, so "01:02:05". For 95000 ms the result is "01:35".
     */
    private String getHumanReadableTime(long millis) {
        long totalSeconds = millis / 1000;

        long second = totalSeconds % 60;
        StringBuilder secondStr = new StringBuilder(String.valueOf(second));
        long minute = (totalSeconds % 3600) / 60;
        StringBuilder minuteStr = new StringBuilder(String.valueOf(minute));
        long hour = totalSeconds / 3600;
        StringBuilder hourStr = new StringBuilder(String.valueOf(hour));

        // Appending 0 before the value if less than 2 digits.
        for (int i = 0; i <= 1; i++) {
            // A value below 10 gets one zero on the first pass, and the second pass changes
            // nothing. Hours of 100 or more keep all their digits.
            if (secondStr.length() < 2) {
                secondStr.insert(0, "0");
            }
            if (minuteStr.length() < 2) {
                minuteStr.insert(0, "0");
            }
            if (hourStr.length() < 2) {
                hourStr.insert(0, "0");
            }
        }
        // A StringBuilder in a string concatenation contributes its toString(), so the empty
        // builder adds nothing when hour is 0.
        return (hour == 0 ? new StringBuilder() : hourStr.append(":")) + minuteStr.append(":").append(secondStr).toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pages are inflated without attaching and handed to the adapter in order. Page 0 holds
     * like/dislike, page 1 holds advice and compliments, and page 2 holds buddy request, profile
     * and close. Later UI methods rely on the view fields found here.
     */
    private void loadPager() {
        // Create Pages
        View[] pages = new View[3];
        pages[0] = inflater.inflate(R.layout.feedback_page1, pager, false);
        pages[1] = inflater.inflate(R.layout.feedback_page2, pager, false);
        pages[2] = inflater.inflate(R.layout.feedback_page3, pager, false);

        // Set pager adapter
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(pages);
        pager.setAdapter(adapter);

        likeBtn = pages[0].findViewById(R.id.like_button);
        dislikeBtn = pages[0].findViewById(R.id.dislike_button);
        likeIcon = pages[0].findViewById(R.id.like_icon);
        dislikeIcon = pages[0].findViewById(R.id.dislike_icon);

        adviceBox = pages[1].findViewById(R.id.advice_layout);
        feedbackPageTitle = pages[1].findViewById(R.id.feedback_page_title);
        complimentsBox = pages[1].findViewById(R.id.compliments_layout);

        addBuddyBtn = pages[2].findViewById(R.id.add_buddy_button);
        profileBtn = pages[2].findViewById(R.id.profile_button);
        bigCloseBtn = pages[2].findViewById(R.id.big_close_button);
        addBuddyBtnText = pages[2].findViewById(R.id.add_btn_text);
        feedbackSuccessTxt = pages[2].findViewById(R.id.feedback_success_txt);

        likeBtn.setOnClickListener(this);
        dislikeBtn.setOnClickListener(this);
        addBuddyBtn.setOnClickListener(this);
        profileBtn.setOnClickListener(this);
        bigCloseBtn.setOnClickListener(this);
    }


    /**
     * Rebuilds the advice chips from FeedbackData, one per map entry, with the key as tag and the
     * value as label. removeAllViews stops repeated calls from stacking copies. The initial redraw
     * passes false, so nothing is announced.
     */
    private void loadAdviceButtons() {
        Map<String, String> allAdvice = feedbackData.getAllAdvice();
        adviceBox.removeAllViews();
        for (String id : allAdvice.keySet()) {
            TextView adviceBtn = (TextView) inflater.inflate(R.layout.advice_button_item, adviceBox, false);
            adviceBtn.setText(allAdvice.get(id));
            adviceBtn.setTag(id);
            updateAdviceBtnBg(adviceBtn, id, false);
            adviceBtn.setOnClickListener(adviceClickListener);
            adviceBox.addView(adviceBtn);
        }
    }


    /**
     * Works like loadAdviceButtons for compliments, with its own chip layout and selection list.
     */
    private void loadComplimentsButtons() {
        Map<String, String> compliments = feedbackData.getAllCompliments();
        complimentsBox.removeAllViews();
        for (String id : compliments.keySet()) {
            TextView complimentsBtn = (TextView) inflater.inflate(R.layout.compliment_button_item, complimentsBox, false);
            complimentsBtn.setText(compliments.get(id));
            complimentsBtn.setTag(id);
            updateComplimentBtnBg(complimentsBtn, id, false);
            complimentsBtn.setOnClickListener(complimentsClickListener);
            complimentsBox.addView(complimentsBtn);
        }
    }

    /**
     * Picks the enabled or plain background from whether id is selected. With isAnnounceMsgEnabled
     * it also speaks a selected or deselected message; the click listener asks for this and the
     * initial build does not.
     */
    private void updateComplimentBtnBg(TextView btn, String id, boolean isAnnounceMsgEnabled) {
        if (selectedCompliments.contains(id)) {
            btn.setBackground(AppCompatResources.getDrawable(this, R.drawable.compliments_item_bg_enabled));
            if (isAnnounceMsgEnabled)
                announceMsg(getString(R.string.selected, btn.getText().toString()));
        } else {
            btn.setBackground(AppCompatResources.getDrawable(this, R.drawable.compliment_item_bg));
            if (isAnnounceMsgEnabled)
                announceMsg(getString(R.string.deselected, btn.getText().toString()));
        }
    }

    private void updateAdviceBtnBg(TextView btn, String id, boolean isAnnounceMsgEnabled) {
        if (selectedAdvice.contains(id)) {
            btn.setBackground(AppCompatResources.getDrawable(this, R.drawable.advice_item_bg_enabled));
            if (isAnnounceMsgEnabled)
                announceMsg(getString(R.string.selected, btn.getText().toString()));
        } else {
            btn.setBackground(AppCompatResources.getDrawable(this, R.drawable.advice_item_bg));
            if (isAnnounceMsgEnabled)
                announceMsg(getString(R.string.deselected, btn.getText().toString()));
        }
    }


    /**
     * Sends a spoken announcement only when accessibility and touch exploration are both on.
     * Otherwise it does nothing.
     */
    private void announceMsg(String msg) {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(msg);
            manager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Opens ProfileViewerActivity for the other user, passes the name and photo extras along, and
     * closes this screen. It is skipped once the activity is finishing.
     */
    private void openProfile() {
        if (isFinishing()) return;
        Intent intent = new Intent(this, ProfileViewerActivity.class);
        intent.putExtra("userID", userId);
        intent.putExtra("name", getIntent().getStringExtra("name"));
        intent.putExtra("photo", getIntent().getStringExtra("photo"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn || view == bigCloseBtn) {
            finish();
        } else if (view == likeBtn) {
            likeValue = 1;
            updateLikeButton();
            // Moving accessibility focus to the action button, which updateLikeButton has just
            // made visible, points screen-reader users to the next step.
            actionBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } else if (view == dislikeBtn) {
            likeValue = -1;
            updateLikeButton();
            actionBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } else if (view == actionBtn) {
            onActionBtnClick();
        } else if (view == addBuddyBtn) {
            sendBuddyRequest();
        } else if (view == profileBtn) {
            openProfile();
        }
    }

    /**
     * The action button means next on page 0 and send on page 1. On page 2 it does nothing.
     */
    private void onActionBtnClick() {
        int current = pager.getCurrentItem();
        if (current == 0) {
            gotoFeedbackPage();
        } else if (current == 1) {
            // SEND FEEDBACK
            sendFeedback();
        }
    }

    private void sendFeedback() {
        actionBtn.setEnabled(false);
        actionBtn.setText(R.string.please_wait);
        // Tags are a prefix plus a number, "com" for compliments and "adv" for advice, and only
        // the number is sent. For example, "com3" becomes 3.
        JSONArray compliments = new JSONArray();
        for (int i = 0; i < selectedCompliments.size(); i++) {
            compliments.put(Integer.parseInt(selectedCompliments.get(i).replace("com", "")));
        }
        JSONArray advice = new JSONArray();
        for (int i = 0; i < selectedAdvice.size(); i++) {
            advice.put(Integer.parseInt(selectedAdvice.get(i).replace("adv", "")));
        }
        // The network call runs off the main thread. Its result is handled on the UI thread and
        // dropped if the screen is closing.
        Thread thread = new Thread(() -> {
            JSONObject response = new NetworkJobs().sendUserFeedback(userId, likeValue, compliments, advice);
            runOnUiThread(() -> {
                if (isFinishing()) return;
                if (response == null) {
                    // Nothing was saved, so the Send button comes back for another try.
                    showToast(R.string.server_error);
                    actionBtn.setText(R.string.send);
                    actionBtn.setEnabled(true);
                    return;
                }
                onFeedbackSuccess();
            });
        });
        thread.start();
    }

    /**
     * Storing this user makes setInitialPageUI refuse a second feedback to the same user later;
     * only the most recent user is kept. A buddy has nothing left to do here, so the screen
     * closes. Otherwise the buddy-request page opens with the success text.
     */
    private void onFeedbackSuccess() {
        prefs.edit()
                .putString(getString(R.string.pref_lastFeedbackUser), userId)
                .apply();
        if (isBuddy) {
            showToast(R.string.feedback_success_msg);
            finish();
        } else {
            feedbackSuccessTxt.setVisibility(View.VISIBLE);
            actionBtn.setVisibility(View.INVISIBLE);
            pager.setCurrentItem(2);
        }
    }

    private void gotoFeedbackPage() {
        actionBtn.setText(R.string.send);
        actionBtn.setEnabled(true);
        pager.setCurrentItem(1);
        feedbackPageTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void updateUI() {
        Thread thread = new Thread(() -> {
            JSONObject buddyDetails = new DatabaseJobs().getBuddyDetails(userId);
            // A non-null result means userId is already a buddy.
            runOnUiThread(() -> {
                if (isFinishing()) return;
                if (buddyDetails != null) {
                    isBuddy = true;
                }
                // loadPager must run first, because the calls after it use the views it looks up.
                loadPager();
                setCallDuration();
                updateLikeButton();
                loadAdviceButtons();
                loadComplimentsButtons();
                setInitialPageUI();
            });
        });
        thread.start();
    }

    private void setInitialPageUI() {
        // 120 * 1000 is two minutes in milliseconds. A buddy on a call under two minutes, or the
        // user who got the last stored feedback, gets a toast and the screen closes. A non-buddy
        // on a short call skips feedback and lands on the buddy page without the success text.
        // Other calls start on the like/dislike page.
        if ((isBuddy && callDuration < (120 * 1000)) || prefs.getString(getString(R.string.pref_lastFeedbackUser), "").equals(userId)) {
            showLongToast(R.string.not_eligible_for_feedback);
            finish();
            return;
        } else if (!isBuddy && callDuration < (120 * 1000)) {
            pager.setCurrentItem(2);
            feedbackSuccessTxt.setVisibility(View.INVISIBLE);
        }
        loadingBar.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both buttons to their off look, then highlights and zooms the chosen one. The action
     * button shows only once likeValue is 1 or -1.
     */
    private void updateLikeButton() {
        likeBtn.setBackground(AppCompatResources.getDrawable(this, R.drawable.feedback_like_button_bg));
        dislikeBtn.setBackground(AppCompatResources.getDrawable(this, R.drawable.feedback_like_button_bg));
        likeIcon.setImageResource(R.drawable.ic_thumb_up_off_48);
        dislikeIcon.setImageResource(R.drawable.ic_thumb_down_off_48);

        if (likeValue == 1) {
            likeIcon.setImageResource(R.drawable.ic_thumb_up_filled_48);
            likeBtn.setBackground(AppCompatResources.getDrawable(this, R.drawable.feedback_like_button_bg_selected));
            zoomAnimation(likeIcon);
            actionBtn.setVisibility(View.VISIBLE);
        } else if (likeValue == -1) {
            dislikeIcon.setImageResource(R.drawable.ic_thumb_down_filled_48);
            dislikeBtn.setBackground(AppCompatResources.getDrawable(this, R.drawable.feedback_like_button_bg_selected));
            zoomAnimation(dislikeIcon);
            actionBtn.setVisibility(View.VISIBLE);
        } else {
            actionBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scales the view from 1.0 to 1.4 in 100 ms, then repeats once in reverse, so it grows and
     * shrinks back over about 200 ms.
     */
    private void zoomAnimation(View view) {
        try {
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.4f);
            animator.setDuration(100);
            animator.addUpdateListener(valueAnimator -> {
                view.setScaleX((Float) valueAnimator.getAnimatedValue());
                view.setScaleY((Float) valueAnimator.getAnimatedValue());
            });
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the button while the request runs. Only a "status" of "request_created" counts as
     * success, and it closes the screen. Known "error" values open the matching dialog or toast. A
     * null response or any other reply shows an error and opens the profile.
     */
    private void sendBuddyRequest() {
        addBuddyBtn.setEnabled(false);
        addBuddyBtnText.setText(R.string.please_wait);
        Thread thread = new Thread(() -> {
            JSONObject networkResponse = new NetworkJobs().sendBuddyRequest(userId);
            runOnUiThread(() -> {
                if (isFinishing()) return;
                if (networkResponse != null && networkResponse.optString("status").equals("request_created")) { // SUCCESS
                    showToast(R.string.request_sent);
                    finish();
                } else if (networkResponse != null && networkResponse.optString("error").equals("premium_user")) {
                    showPremiumBrOnly();
                } else if (networkResponse != null && networkResponse.optString("error").equals("free_limit_exceeded")) {
                    showFreeBuddyLimitExceededDialog();
                } else if (networkResponse != null && networkResponse.optString("error").equals("my_limit_exceeded")) {
                    showBuddyLimitExceededDialog();
                } else if (networkResponse != null && networkResponse.optString("error").equals("pending_limit_exceeded")) {
                    showPendingLimitExceededDialog();
                } else if (networkResponse != null && networkResponse.optString("error").equals("private_account")) {
                    showToast(R.string.not_accepting_buddy_requests);
                } else {
                    showToast(R.string.error);
                    openProfile();
                }
            });
        });
        thread.start();
    }

    /**
     * These dialogs are raised from network callbacks, so each is shown only while the activity is
     * not finishing.
     */
    private void showPendingLimitExceededDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unable_to_send_buddy_request);
        builder.setMessage(R.string.pending_req_limit_exceeded_msg);
        builder.setNeutralButton(R.string.ok, null);

        if (!isFinishing()) builder.show();
    }

    private void showBuddyLimitExceededDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.buddy_limit_exceeded_title);
        builder.setMessage(R.string.buddy_limit_exceeded_msg);
        builder.setNeutralButton(R.string.ok, null);

        if (!isFinishing()) builder.show();
    }

    /**
     * Both upgrade dialogs open SubsActivity from the positive button and leave this screen open.
     * Cancel only dismisses.
     */
    private void showPremiumBrOnly() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.premium_br_upgrade_msg);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.upgrade, (dialogInterface, i) -> {
            Intent intent = new Intent(AfterCallActivity.this, SubsActivity.class);
            startActivity(intent);
        });

        if (!isFinishing()) builder.show();
    }

    private void showFreeBuddyLimitExceededDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.subs_required);
        builder.setMessage(R.string.free_buddy_limit_exceeded_msg);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.upgrade, (dialogInterface, i) -> {
            Intent intent = new Intent(AfterCallActivity.this, SubsActivity.class);
            startActivity(intent);
        });

        if (!isFinishing()) builder.show();
    }

    /**
     * The toast helpers show nothing once the activity is finishing.
     */
    private void showToast(int resId) {
        if (isFinishing()) return;
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void showLongToast(int resId) {
        if (isFinishing()) return;
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

}
