/*
 * Binds the views of the activity_open_talk layout, 35 child views under a RelativeLayout root, to
 * public final fields so screen code can reach each one directly. Both inflate methods pass the
 * new root to bind. bind checks the views one id at a time in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. Only when every lookup succeeds does
 * bind call the private constructor, which copies each view into its field. The fields are final
 * and never reassigned, and getRoot returns the root passed to bind.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.google.android.gms.ads.AdView;

public final class ActivityOpenTalkBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot; it is the same object bind received,
   * cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final TextView activityTitle;

  /**
   * An AdView from the Google Mobile Ads library. Like every other field it is required, because
   * bind throws rather than leave a field null.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final TextView buddyIndexTxt;

  /**
   * Each field, busyBar and busyBarText included, is found by its own id search from the root, not
   * through another field, so bind does not depend on how the views are nested.
   */
  @NonNull
  public final LinearLayout busyBar;

  @NonNull
  public final TextView busyBarText;

  @NonNull
  public final Button callBtn;

  @NonNull
  public final TextView callCountLabelOt;

  @NonNull
  public final TextView callCountOt;

  @NonNull
  public final RelativeLayout callCounterLayoutOt;

  @NonNull
  public final LinearLayout callOrSkipParent;

  @NonNull
  public final ImageView callsIconOt;

  @NonNull
  public final LinearLayout countersLayoutOt;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final TextView genderText;

  @NonNull
  public final TextView genderTitle;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView likeCountLabelOt;

  @NonNull
  public final TextView likeCountOt;

  @NonNull
  public final RelativeLayout likeCounterLayoutOt;

  @NonNull
  public final ImageView likeIconOt;

  @NonNull
  public final ImageButton musicBtn;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView nationalityText;

  @NonNull
  public final ImageButton nextTwBtn;

  @NonNull
  public final LinearLayout otInfoBox;

  @NonNull
  public final ImageButton otSortBtn;

  @NonNull
  public final TextView premiumBadge;

  @NonNull
  public final RelativeLayout profileLayout;

  @NonNull
  public final Button skipBtn;

  @NonNull
  public final ImageButton speakBtn;

  @NonNull
  public final TextView tongueTwisterTxt;

  @NonNull
  public final LinearLayout tongueTwisterUI;

  /**
   * Private, so instances come only from bind after all 35 views are found. The argument list at
   * the call in bind must keep this parameter order. Neighbouring parameters such as
   * callCountLabelOt and callCountOt share the type TextView, so a swapped pair would still
   * compile but would bind the wrong view.
   */
  private ActivityOpenTalkBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutText,
      @NonNull RelativeLayout actionBar, @NonNull TextView activityTitle, @NonNull AdView adView,
      @NonNull ImageButton backBtn, @NonNull TextView buddyIndexTxt, @NonNull LinearLayout busyBar,
      @NonNull TextView busyBarText, @NonNull Button callBtn, @NonNull TextView callCountLabelOt,
      @NonNull TextView callCountOt, @NonNull RelativeLayout callCounterLayoutOt,
      @NonNull LinearLayout callOrSkipParent, @NonNull ImageView callsIconOt,
      @NonNull LinearLayout countersLayoutOt, @NonNull ImageView dp, @NonNull TextView genderText,
      @NonNull TextView genderTitle, @NonNull TextView languageText,
      @NonNull TextView likeCountLabelOt, @NonNull TextView likeCountOt,
      @NonNull RelativeLayout likeCounterLayoutOt, @NonNull ImageView likeIconOt,
      @NonNull ImageButton musicBtn, @NonNull TextView nameText,
      @NonNull TextView nationalityText, @NonNull ImageButton nextTwBtn,
      @NonNull LinearLayout otInfoBox, @NonNull ImageButton otSortBtn,
      @NonNull TextView premiumBadge, @NonNull RelativeLayout profileLayout,
      @NonNull Button skipBtn, @NonNull ImageButton speakBtn,
      @NonNull TextView tongueTwisterTxt, @NonNull LinearLayout tongueTwisterUI) {
    this.rootView = rootView;
    this.aboutText = aboutText;
    this.actionBar = actionBar;
    this.activityTitle = activityTitle;
    this.adView = adView;
    this.backBtn = backBtn;
    this.buddyIndexTxt = buddyIndexTxt;
    this.busyBar = busyBar;
    this.busyBarText = busyBarText;
    this.callBtn = callBtn;
    this.callCountLabelOt = callCountLabelOt;
    this.callCountOt = callCountOt;
    this.callCounterLayoutOt = callCounterLayoutOt;
    this.callOrSkipParent = callOrSkipParent;
    this.callsIconOt = callsIconOt;
    this.countersLayoutOt = countersLayoutOt;
    this.dp = dp;
    this.genderText = genderText;
    this.genderTitle = genderTitle;
    this.languageText = languageText;
    this.likeCountLabelOt = likeCountLabelOt;
    this.likeCountOt = likeCountOt;
    this.likeCounterLayoutOt = likeCounterLayoutOt;
    this.likeIconOt = likeIconOt;
    this.musicBtn = musicBtn;
    this.nameText = nameText;
    this.nationalityText = nationalityText;
    this.nextTwBtn = nextTwBtn;
    this.otInfoBox = otInfoBox;
    this.otSortBtn = otSortBtn;
    this.premiumBadge = premiumBadge;
    this.profileLayout = profileLayout;
    this.skipBtn = skipBtn;
    this.speakBtn = speakBtn;
    this.tongueTwisterTxt = tongueTwisterTxt;
    this.tongueTwisterUI = tongueTwisterUI;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOpenTalkBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root carries no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOpenTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. When attachment is requested it is done by addView, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_open_talk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run on the freshly inflated tree, so a layout lacking any of the 35 ids makes
    // inflate throw as well.
    return bind(root);
  }

  @NonNull
  public static ActivityOpenTalkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is a single exit for every failed lookup. Each step writes id first, so a
    // break carries the failing id out to the error code below the block.
    missingId: {
      // Lookup order follows the constructor's parameter order, and when several views are missing
      // only the first in this order is reported.
      id = R.id.about_text;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      id = R.id.action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      // If the layout lacks adView, bind stops here and every lookup after it is skipped.
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.buddy_index_txt;
      TextView buddyIndexTxt = ViewBindings.findChildViewById(rootView, id);
      if (buddyIndexTxt == null) {
        break missingId;
      }

      id = R.id.busy_bar;
      LinearLayout busyBar = ViewBindings.findChildViewById(rootView, id);
      if (busyBar == null) {
        break missingId;
      }

      id = R.id.busy_bar_text;
      TextView busyBarText = ViewBindings.findChildViewById(rootView, id);
      if (busyBarText == null) {
        break missingId;
      }

      // For example, if both call_btn and skip_btn are absent, the break here leaves id as
      // call_btn. The message then names call_btn, and skip_btn is never looked up.
      id = R.id.call_btn;
      Button callBtn = ViewBindings.findChildViewById(rootView, id);
      if (callBtn == null) {
        break missingId;
      }

      id = R.id.call_count_label_ot;
      TextView callCountLabelOt = ViewBindings.findChildViewById(rootView, id);
      if (callCountLabelOt == null) {
        break missingId;
      }

      id = R.id.call_count_ot;
      TextView callCountOt = ViewBindings.findChildViewById(rootView, id);
      if (callCountOt == null) {
        break missingId;
      }

      id = R.id.call_counter_layout_ot;
      RelativeLayout callCounterLayoutOt = ViewBindings.findChildViewById(rootView, id);
      if (callCounterLayoutOt == null) {
        break missingId;
      }

      id = R.id.call_or_skip_parent;
      LinearLayout callOrSkipParent = ViewBindings.findChildViewById(rootView, id);
      if (callOrSkipParent == null) {
        break missingId;
      }

      id = R.id.calls_icon_ot;
      ImageView callsIconOt = ViewBindings.findChildViewById(rootView, id);
      if (callsIconOt == null) {
        break missingId;
      }

      id = R.id.counters_layout_ot;
      LinearLayout countersLayoutOt = ViewBindings.findChildViewById(rootView, id);
      if (countersLayoutOt == null) {
        break missingId;
      }

      // Reassigning id at each step overwrites the last id that succeeded, which is why only the
      // failing id survives a break.
      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.gender_text;
      TextView genderText = ViewBindings.findChildViewById(rootView, id);
      if (genderText == null) {
        break missingId;
      }

      id = R.id.gender_title;
      TextView genderTitle = ViewBindings.findChildViewById(rootView, id);
      if (genderTitle == null) {
        break missingId;
      }

      id = R.id.language_text;
      TextView languageText = ViewBindings.findChildViewById(rootView, id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.like_count_label_ot;
      TextView likeCountLabelOt = ViewBindings.findChildViewById(rootView, id);
      if (likeCountLabelOt == null) {
        break missingId;
      }

      id = R.id.like_count_ot;
      TextView likeCountOt = ViewBindings.findChildViewById(rootView, id);
      if (likeCountOt == null) {
        break missingId;
      }

      id = R.id.like_counter_layout_ot;
      RelativeLayout likeCounterLayoutOt = ViewBindings.findChildViewById(rootView, id);
      if (likeCounterLayoutOt == null) {
        break missingId;
      }

      id = R.id.like_icon_ot;
      ImageView likeIconOt = ViewBindings.findChildViewById(rootView, id);
      if (likeIconOt == null) {
        break missingId;
      }

      id = R.id.music_btn;
      ImageButton musicBtn = ViewBindings.findChildViewById(rootView, id);
      if (musicBtn == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.nationality_text;
      TextView nationalityText = ViewBindings.findChildViewById(rootView, id);
      if (nationalityText == null) {
        break missingId;
      }

      id = R.id.next_tw_btn;
      ImageButton nextTwBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextTwBtn == null) {
        break missingId;
      }

      id = R.id.ot_info_box;
      LinearLayout otInfoBox = ViewBindings.findChildViewById(rootView, id);
      if (otInfoBox == null) {
        break missingId;
      }

      id = R.id.ot_sort_btn;
      ImageButton otSortBtn = ViewBindings.findChildViewById(rootView, id);
      if (otSortBtn == null) {
        break missingId;
      }

      id = R.id.premium_badge;
      TextView premiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (premiumBadge == null) {
        break missingId;
      }

      id = R.id.profile_layout;
      RelativeLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.skip_btn;
      Button skipBtn = ViewBindings.findChildViewById(rootView, id);
      if (skipBtn == null) {
        break missingId;
      }

      id = R.id.speak_btn;
      ImageButton speakBtn = ViewBindings.findChildViewById(rootView, id);
      if (speakBtn == null) {
        break missingId;
      }

      id = R.id.tongueTwisterTxt;
      TextView tongueTwisterTxt = ViewBindings.findChildViewById(rootView, id);
      if (tongueTwisterTxt == null) {
        break missingId;
      }

      // This is the last lookup. Passing it means all 35 views exist, so control falls through to
      // the constructor call instead of leaving the block.
      id = R.id.tongueTwisterUI;
      LinearLayout tongueTwisterUI = ViewBindings.findChildViewById(rootView, id);
      if (tongueTwisterUI == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; otherwise this throws
      // ClassCastException even though every child view was found.
      return new ActivityOpenTalkBinding((RelativeLayout) rootView, aboutText, actionBar,
          activityTitle, adView, backBtn, buddyIndexTxt, busyBar, busyBarText, callBtn,
          callCountLabelOt, callCountOt, callCounterLayoutOt, callOrSkipParent, callsIconOt,
          countersLayoutOt, dp, genderText, genderTitle, languageText, likeCountLabelOt,
          likeCountOt, likeCounterLayoutOt, likeIconOt,
          musicBtn, nameText, nationalityText, nextTwBtn, otInfoBox, otSortBtn, premiumBadge,
          profileLayout, skipBtn, speakBtn, tongueTwisterTxt, tongueTwisterUI);
    }
    // Runs only after a break, because the success path returns from inside the block.
    // getResourceName turns the failing id into a full name, such as
    // com.teltetro.skyhighenglish:id/call_btn, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message text, not the exception type, identifies which view was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
