/*
 * Holds typed references to the views of the activity_profile_viewer layout, so callers can reach
 * them without repeated lookups. Either inflate overload builds the view tree from that layout and
 * hands its root to bind. bind can also be called directly on a tree inflated elsewhere. bind
 * finds every required child by resource ID in a fixed order, and only then calls the private
 * constructor, so every instance has all fields set. A missing child stops the whole bind with an
 * exception naming that ID. The root must be a RelativeLayout; getRoot returns it and pvRoot holds
 * the same object.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

/**
 * Instances never change: every field is final and set once in the private constructor, which only
 * bind calls, so a binding stays tied to the one tree it was bound to.
 */
public final class ActivityProfileViewerBinding implements ViewBinding {
  /**
   * The top view of the bound tree, cast from View to RelativeLayout in bind; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final TextView accountStatusText;

  @NonNull
  public final MaterialButton actionBtn;

  /**
   * A view from the Google Mobile Ads library; like every other field it is required, so a layout
   * without a view under this ID fails bind.
   */
  @NonNull
  public final AdView adViewPV;

  /**
   * One of three FlexboxLayout fields, with complimentsContainer and interestsContainer; bind
   * casts the found view to this type, so the layout must declare a FlexboxLayout or subclass
   * under this ID.
   */
  @NonNull
  public final FlexboxLayout adviceContainer;

  @NonNull
  public final TextView adviceTitle;

  @NonNull
  public final TextView ageText;

  @NonNull
  public final TextView ageTitle;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ProgressBar busyBar;

  @NonNull
  public final Button callBtn;

  @NonNull
  public final TextView callCount;

  @NonNull
  public final TextView callCountLabel;

  @NonNull
  public final RelativeLayout callCounterLayout;

  @NonNull
  public final LinearLayout callOrTextParent;

  @NonNull
  public final ImageView callsIcon;

  @NonNull
  public final FlexboxLayout complimentsContainer;

  @NonNull
  public final TextView complimentsTitle;

  @NonNull
  public final LinearLayout countersLayout;

  @NonNull
  public final TextView dislikeCount;

  @NonNull
  public final TextView dislikeCountLabel;

  @NonNull
  public final RelativeLayout dislikeCounterLayout;

  @NonNull
  public final ImageView dislikeIcon;

  @NonNull
  public final RelativeLayout dpLayout;

  @NonNull
  public final TextView friendsCountText;

  @NonNull
  public final TextView genderText;

  @NonNull
  public final TextView genderTitle;

  @NonNull
  public final TextView hobbiesTitle;

  @NonNull
  public final LinearLayout infoBox;

  @NonNull
  public final FlexboxLayout interestsContainer;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView likeCount;

  @NonNull
  public final TextView likeCountLabel;

  @NonNull
  public final RelativeLayout likeCounterLayout;

  @NonNull
  public final ImageView likeIcon;

  @NonNull
  public final TextView likePercentage;

  @NonNull
  public final LinearLayout likePercentageContainer;

  @NonNull
  public final TextView likePercentageLabel;

  @NonNull
  public final ImageButton menuBtn;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView nationalityText;

  @NonNull
  public final LinearLayout newUserBadgeLayout;

  @NonNull
  public final TextView premiumBadge;

  /**
   * Not a separate child: bind sets it to the root view itself, so it is the same object as the
   * private rootView that getRoot returns.
   */
  @NonNull
  public final RelativeLayout pvRoot;

  @NonNull
  public final TextView returnToCallBtnPv;

  @NonNull
  public final Button textBtn;

  @NonNull
  public final TextView userDataText;

  @NonNull
  public final TextView userDataTitle;

  /**
   * Only stores its arguments and performs no null checks, relying on bind to reject any missing
   * view before calling it. Many parameters share a type, so the argument order in bind's return
   * statement must match this list exactly; a swap would still compile.
   */
  private ActivityProfileViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView aboutText, @NonNull TextView accountStatusText,
      @NonNull MaterialButton actionBtn, @NonNull AdView adViewPV,
      @NonNull FlexboxLayout adviceContainer, @NonNull TextView adviceTitle,
      @NonNull TextView ageText, @NonNull TextView ageTitle, @NonNull ImageView avatar,
      @NonNull ImageButton backBtn, @NonNull ProgressBar busyBar, @NonNull Button callBtn,
      @NonNull TextView callCount, @NonNull TextView callCountLabel,
      @NonNull RelativeLayout callCounterLayout, @NonNull LinearLayout callOrTextParent,
      @NonNull ImageView callsIcon, @NonNull FlexboxLayout complimentsContainer,
      @NonNull TextView complimentsTitle, @NonNull LinearLayout countersLayout,
      @NonNull TextView dislikeCount, @NonNull TextView dislikeCountLabel,
      @NonNull RelativeLayout dislikeCounterLayout, @NonNull ImageView dislikeIcon,
      @NonNull RelativeLayout dpLayout, @NonNull TextView friendsCountText,
      @NonNull TextView genderText, @NonNull TextView genderTitle, @NonNull TextView hobbiesTitle,
      @NonNull LinearLayout infoBox, @NonNull FlexboxLayout interestsContainer,
      @NonNull TextView languageText, @NonNull TextView likeCount, @NonNull TextView likeCountLabel,
      @NonNull RelativeLayout likeCounterLayout, @NonNull ImageView likeIcon,
      @NonNull TextView likePercentage, @NonNull LinearLayout likePercentageContainer,
      @NonNull TextView likePercentageLabel, @NonNull ImageButton menuBtn,
      @NonNull TextView nameText, @NonNull TextView nationalityText,
      @NonNull LinearLayout newUserBadgeLayout, @NonNull TextView premiumBadge,
      @NonNull RelativeLayout pvRoot, @NonNull TextView returnToCallBtnPv, @NonNull Button textBtn,
      @NonNull TextView userDataText, @NonNull TextView userDataTitle) {
    this.rootView = rootView;
    this.aboutText = aboutText;
    this.accountStatusText = accountStatusText;
    this.actionBtn = actionBtn;
    this.adViewPV = adViewPV;
    this.adviceContainer = adviceContainer;
    this.adviceTitle = adviceTitle;
    this.ageText = ageText;
    this.ageTitle = ageTitle;
    this.avatar = avatar;
    this.backBtn = backBtn;
    this.busyBar = busyBar;
    this.callBtn = callBtn;
    this.callCount = callCount;
    this.callCountLabel = callCountLabel;
    this.callCounterLayout = callCounterLayout;
    this.callOrTextParent = callOrTextParent;
    this.callsIcon = callsIcon;
    this.complimentsContainer = complimentsContainer;
    this.complimentsTitle = complimentsTitle;
    this.countersLayout = countersLayout;
    this.dislikeCount = dislikeCount;
    this.dislikeCountLabel = dislikeCountLabel;
    this.dislikeCounterLayout = dislikeCounterLayout;
    this.dislikeIcon = dislikeIcon;
    this.dpLayout = dpLayout;
    this.friendsCountText = friendsCountText;
    this.genderText = genderText;
    this.genderTitle = genderTitle;
    this.hobbiesTitle = hobbiesTitle;
    this.infoBox = infoBox;
    this.interestsContainer = interestsContainer;
    this.languageText = languageText;
    this.likeCount = likeCount;
    this.likeCountLabel = likeCountLabel;
    this.likeCounterLayout = likeCounterLayout;
    this.likeIcon = likeIcon;
    this.likePercentage = likePercentage;
    this.likePercentageContainer = likePercentageContainer;
    this.likePercentageLabel = likePercentageLabel;
    this.menuBtn = menuBtn;
    this.nameText = nameText;
    this.nationalityText = nationalityText;
    this.newUserBadgeLayout = newUserBadgeLayout;
    this.premiumBadge = premiumBadge;
    this.pvRoot = pvRoot;
    this.returnToCallBtnPv = returnToCallBtnPv;
    this.textBtn = textBtn;
    this.userDataText = userDataText;
    this.userDataTitle = userDataTitle;
  }

  /**
   * Satisfies ViewBinding with the narrower RelativeLayout return type, so callers get the layout
   * type without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; with a null parent the inflater has
   * no container to build the root's layout parameters against.
   */
  @NonNull
  public static ActivityProfileViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because addView is
   * called on it directly; with attachToParent false, parent may be null.
   */
  @NonNull
  public static ActivityProfileViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that the returned View is the layout's own root,
    // while a non-null parent still lets the inflater build layout parameters suited to it.
    // Passing true here would make inflate return the parent instead, and bind would then search
    // and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_profile_viewer, parent, false);
    if (attachToParent) {
      // Adding after inflation gives the same tree as inflating with attachToRoot true, but keeps
      // root pointing at the inflated view.
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown with
    // root already added to parent.
    return bind(root);
  }

  /**
   * Public so that a tree inflated some other way can be bound. Throws NullPointerException for a
   * missing required view. Throws ClassCastException if rootView is not a RelativeLayout or if a
   * found view is not of its field's type.
   */
  @NonNull
  public static ActivityProfileViewerBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its resource name can be reported.
    int id;
    missingId: {
      // id is assigned before each lookup, not after, so when a check breaks out it still holds
      // the ID that failed; the code after the block needs nothing else to build its message.
      id = R.id.about_text;
      // findChildViewById is generic and its result takes the type of the receiving variable; the
      // cast is checked at this assignment, so a view of another type under this ID throws
      // ClassCastException here rather than reaching the missing-view branch.
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      // Checks run one at a time in this fixed order, so when several views are missing only the
      // first in this order is reported; for example, with both age_text and avatar absent, the
      // age_text check breaks first and the message names age_text.
      if (aboutText == null) {
        break missingId;
      }

      id = R.id.account_status_text;
      TextView accountStatusText = ViewBindings.findChildViewById(rootView, id);
      if (accountStatusText == null) {
        break missingId;
      }

      id = R.id.action_btn;
      // Typed as MaterialButton, while callBtn and textBtn are plain Button; the view under
      // action_btn must be a MaterialButton or subclass for this assignment to pass.
      MaterialButton actionBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      id = R.id.adViewPV;
      AdView adViewPV = ViewBindings.findChildViewById(rootView, id);
      if (adViewPV == null) {
        break missingId;
      }

      id = R.id.advice_container;
      FlexboxLayout adviceContainer = ViewBindings.findChildViewById(rootView, id);
      if (adviceContainer == null) {
        break missingId;
      }

      id = R.id.advice_title;
      TextView adviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (adviceTitle == null) {
        break missingId;
      }

      id = R.id.age_text;
      TextView ageText = ViewBindings.findChildViewById(rootView, id);
      if (ageText == null) {
        break missingId;
      }

      id = R.id.age_title;
      TextView ageTitle = ViewBindings.findChildViewById(rootView, id);
      if (ageTitle == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.busy_bar;
      ProgressBar busyBar = ViewBindings.findChildViewById(rootView, id);
      if (busyBar == null) {
        break missingId;
      }

      id = R.id.call_btn;
      Button callBtn = ViewBindings.findChildViewById(rootView, id);
      if (callBtn == null) {
        break missingId;
      }

      id = R.id.call_count;
      TextView callCount = ViewBindings.findChildViewById(rootView, id);
      if (callCount == null) {
        break missingId;
      }

      id = R.id.call_count_label;
      TextView callCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (callCountLabel == null) {
        break missingId;
      }

      id = R.id.call_counter_layout;
      RelativeLayout callCounterLayout = ViewBindings.findChildViewById(rootView, id);
      if (callCounterLayout == null) {
        break missingId;
      }

      id = R.id.call_or_text_parent;
      LinearLayout callOrTextParent = ViewBindings.findChildViewById(rootView, id);
      if (callOrTextParent == null) {
        break missingId;
      }

      id = R.id.calls_icon;
      ImageView callsIcon = ViewBindings.findChildViewById(rootView, id);
      if (callsIcon == null) {
        break missingId;
      }

      id = R.id.compliments_container;
      FlexboxLayout complimentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (complimentsContainer == null) {
        break missingId;
      }

      id = R.id.compliments_title;
      TextView complimentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (complimentsTitle == null) {
        break missingId;
      }

      id = R.id.counters_layout;
      LinearLayout countersLayout = ViewBindings.findChildViewById(rootView, id);
      if (countersLayout == null) {
        break missingId;
      }

      id = R.id.dislike_count;
      TextView dislikeCount = ViewBindings.findChildViewById(rootView, id);
      if (dislikeCount == null) {
        break missingId;
      }

      id = R.id.dislike_count_label;
      TextView dislikeCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (dislikeCountLabel == null) {
        break missingId;
      }

      id = R.id.dislike_counter_layout;
      RelativeLayout dislikeCounterLayout = ViewBindings.findChildViewById(rootView, id);
      if (dislikeCounterLayout == null) {
        break missingId;
      }

      id = R.id.dislike_icon;
      ImageView dislikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (dislikeIcon == null) {
        break missingId;
      }

      id = R.id.dp_layout;
      RelativeLayout dpLayout = ViewBindings.findChildViewById(rootView, id);
      if (dpLayout == null) {
        break missingId;
      }

      id = R.id.friends_count_text;
      TextView friendsCountText = ViewBindings.findChildViewById(rootView, id);
      if (friendsCountText == null) {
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

      id = R.id.hobbies_title;
      TextView hobbiesTitle = ViewBindings.findChildViewById(rootView, id);
      if (hobbiesTitle == null) {
        break missingId;
      }

      id = R.id.info_box;
      LinearLayout infoBox = ViewBindings.findChildViewById(rootView, id);
      if (infoBox == null) {
        break missingId;
      }

      id = R.id.interests_container;
      FlexboxLayout interestsContainer = ViewBindings.findChildViewById(rootView, id);
      if (interestsContainer == null) {
        break missingId;
      }

      id = R.id.language_text;
      TextView languageText = ViewBindings.findChildViewById(rootView, id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.like_count;
      TextView likeCount = ViewBindings.findChildViewById(rootView, id);
      if (likeCount == null) {
        break missingId;
      }

      id = R.id.like_count_label;
      TextView likeCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (likeCountLabel == null) {
        break missingId;
      }

      id = R.id.like_counter_layout;
      RelativeLayout likeCounterLayout = ViewBindings.findChildViewById(rootView, id);
      if (likeCounterLayout == null) {
        break missingId;
      }

      id = R.id.like_icon;
      ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      id = R.id.like_percentage;
      TextView likePercentage = ViewBindings.findChildViewById(rootView, id);
      if (likePercentage == null) {
        break missingId;
      }

      id = R.id.like_percentage_container;
      LinearLayout likePercentageContainer = ViewBindings.findChildViewById(rootView, id);
      if (likePercentageContainer == null) {
        break missingId;
      }

      id = R.id.like_percentage_label;
      TextView likePercentageLabel = ViewBindings.findChildViewById(rootView, id);
      if (likePercentageLabel == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      ImageButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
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

      id = R.id.new_user_badge_layout;
      LinearLayout newUserBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (newUserBadgeLayout == null) {
        break missingId;
      }

      id = R.id.premium_badge;
      TextView premiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (premiumBadge == null) {
        break missingId;
      }

      // Not looked up by ID: the root view is cast directly, which throws ClassCastException for a
      // root of another type. Because this cast sits between lookups, a wrong root type is caught
      // here, before the last four IDs are checked.
      RelativeLayout pvRoot = (RelativeLayout) rootView;

      id = R.id.returnToCallBtnPv;
      TextView returnToCallBtnPv = ViewBindings.findChildViewById(rootView, id);
      if (returnToCallBtnPv == null) {
        break missingId;
      }

      id = R.id.text_btn;
      Button textBtn = ViewBindings.findChildViewById(rootView, id);
      if (textBtn == null) {
        break missingId;
      }

      id = R.id.user_data_text;
      TextView userDataText = ViewBindings.findChildViewById(rootView, id);
      if (userDataText == null) {
        break missingId;
      }

      // The last check; passing it means every field has a non-null view, so the constructor can
      // be called.
      id = R.id.user_data_title;
      TextView userDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (userDataTitle == null) {
        break missingId;
      }

      // Casts rootView again for the rootView field, so the binding's root and pvRoot are the same
      // object; the arguments follow the constructor's parameter order exactly.
      return new ActivityProfileViewerBinding((RelativeLayout) rootView, aboutText,
          accountStatusText, actionBtn, adViewPV, adviceContainer, adviceTitle, ageText, ageTitle,
          avatar, backBtn, busyBar, callBtn, callCount, callCountLabel, callCounterLayout,
          callOrTextParent, callsIcon, complimentsContainer, complimentsTitle, countersLayout,
          dislikeCount, dislikeCountLabel, dislikeCounterLayout, dislikeIcon, dpLayout,
          friendsCountText, genderText, genderTitle, hobbiesTitle, infoBox, interestsContainer,
          languageText, likeCount, likeCountLabel, likeCounterLayout, likeIcon, likePercentage,
          likePercentageContainer, likePercentageLabel, menuBtn, nameText, nationalityText,
          newUserBadgeLayout, premiumBadge, pvRoot, returnToCallBtnPv, textBtn, userDataText,
          userDataTitle);
    }
    // Reached only through a break, with id left at the first missing view. getResourceName
    // returns the full name in the form package:type/entry, so the message ends with something
    // like id/age_text. If the ID had no name in these resources, this call would throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block; it ends bind, and no partly filled
    // binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
