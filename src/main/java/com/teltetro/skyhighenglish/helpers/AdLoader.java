/*
 * Decides whether ads appear for one screen of the app and keeps ad state across calls. The banner
 * and fullscreen paths both check the pro flag read at construction, the app-wide busy-line flag,
 * and whether touch-exploration accessibility is on. Banners load straight into a caller-supplied
 * view. Rewarded interstitials load asynchronously into a field and get full-screen callbacks.
 * When such an ad is shown, its time is written to preferences, and that time limits launches of
 * the ad activity to one per hour.
 */
package com.teltetro.skyhighenglish.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.AdActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class AdLoader implements OnUserEarnedRewardListener {

    /**
     * Screen codes pick both the rewarded ad unit id and the reward toast text; the default 0
     * matches none of them, so loading returns early and the toast text stays empty.
     */
    public static final int AD_SCREEN_HOME = 1;
    public static final int AD_SCREEN_PROFILE_VIEWER = 2;
    public static final int AD_SCREEN_BUDDY_FINDER = 3;
    public static final int AD_SCREEN_OPEN_TALK = 4;
    public static final int AD_SCREEN_AFTER_CALL = 5;

    private Activity activity;
    private SharedPreferences prefs;
    public boolean isPro = false;
    private int screen = 0;
    /**
     * Counts load and show failures; loading stops once it exceeds 3, and a successful load resets
     * it to 0.
     */
    private int errorCount = 0;
    private RewardedInterstitialAd mRewardedAd;

    public AdLoader(Activity mActivity, int screen) {
        // With a null activity every field stays unset and isPro stays false, so loadBannerAd
        // falls into its hide branch through the activity check.
        if (mActivity == null)
            return;

        this.activity = mActivity;
        this.screen = screen;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        String savedSub = prefs.getString(activity.getString(R.string.pref_pToken), "");
        // Only the literal stored text "null" marks a non-pro user; any other stored string turns
        // ads off.
        isPro = !savedSub.equals("null");
    }

    public void loadBannerAd(AdView adView) {
        // Any one of these conditions hides the banner instead of leaving an empty ad area; the
        // null check guards the hide call itself.
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue()) || isPro || adView == null || activity == null || isTalkbackEnabled()) {
            if (adView != null)
                adView.setVisibility(View.GONE);
            return;
        }

        // Keeps focus from moving into the ad's child views.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    private void loadInterstitialAd() {
        try {
            // For example, after four failed loads errorCount is 4, which is above 3, so no
            // further requests are made until a load succeeds elsewhere.
            if (isPro || errorCount > 3)
                return;

            String adId = "";

            if (screen == AD_SCREEN_HOME)
                adId = activity.getString(R.string.AD_ID_HOME_SCREEN_REWARDED);
            else if (screen == AD_SCREEN_BUDDY_FINDER)
                adId = activity.getString(R.string.AD_ID_BUDDY_FINDER_REWARDED);
            else if (screen == AD_SCREEN_OPEN_TALK)
                adId = activity.getString(R.string.AD_ID_OPEN_TALK_REWARDED);
            else if (screen == AD_SCREEN_AFTER_CALL)
                adId = activity.getString(R.string.AD_ID_AFTER_CALL_REWARDED);
            else if (screen == AD_SCREEN_PROFILE_VIEWER)
                adId = activity.getString(R.string.AD_ID_PROFILE_VIEWER_REWARDED);
            else
                return;

            // The load is asynchronous, so mRewardedAd stays null until onAdLoaded runs; callers
            // cannot rely on it right after this call.
            RewardedInterstitialAd.load(activity, adId, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            errorCount++;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                            super.onAdLoaded(ad);
                            mRewardedAd = ad;
                            // setAdCallbacks dereferences mRewardedAd, so it must run only after
                            // the field has been assigned here.
                            setAdCallbacks();
                            errorCount = 0;
                        }
                    }
            );
        } catch (Exception e) {
        }

    }

    private void setAdCallbacks() {
        mRewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Show failures feed the same counter as load failures, so both count
                        // toward the limit of 3.
                        errorCount++;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // The stored timestamp is what canShowFullscreenAd compares against to
                        // enforce the one-hour gap.
                        prefs.edit().putLong(activity.getString(R.string.pref_lastAdTime), System.currentTimeMillis()).apply();
                    }
                }
        );
    }

    public void showFullscreenAd() {
        // The ad activity is launched only for non-pro users, outside a busy line, without touch
        // exploration, once the launch count is at least 4 and an hour has passed since the last
        // shown ad.
        if (!isPro && canShowFullscreenAd() && !isTalkbackEnabled() && HomeActivity.Companion.getLaunchCount() >= 4) {
            Intent intent = new Intent(activity, AdActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        String toastMsg = "";

        // Four screen codes share the talk-time message and the buddy finder has its own; the
        // reward amount fills the format placeholder.
        if (screen == AD_SCREEN_HOME || screen == AD_SCREEN_AFTER_CALL || screen == AD_SCREEN_PROFILE_VIEWER || screen == AD_SCREEN_OPEN_TALK) {
            toastMsg = String.format(activity.getString(R.string.talk_time_rewarded_msg), rewardItem.getAmount());
        } else if (screen == AD_SCREEN_BUDDY_FINDER) {
            toastMsg = String.format(activity.getString(R.string.buddy_rewarded_msg), rewardItem.getAmount());
        }

        Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
    }

    private boolean canShowFullscreenAd() {
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue()))
            return false;

        long lastAdTime = prefs.getLong(activity.getString(R.string.pref_lastAdTime), 0);
        // The gap is 3,600,000 ms and the comparison is strict: an ad shown at 10:00 blocks until
        // just after 11:00. With no stored time the default 0 makes the gap huge, so the check
        // passes.
        return (System.currentTimeMillis() - lastAdTime) > 60 * 60 * 1000;
    }

    private boolean isTalkbackEnabled() {
        try {
            AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // TalkBack-style use is detected as accessibility being on together with touch
            // exploration; any exception counts as not enabled.
            return am.isEnabled() && am.isTouchExplorationEnabled();
        } catch (Exception ignored) {
            return false;
        }
    }

}
