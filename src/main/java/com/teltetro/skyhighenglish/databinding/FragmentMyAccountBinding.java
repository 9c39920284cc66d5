/*
 * Gives typed access to the views of the fragment_my_account layout. inflate builds
 * R.layout.fragment_my_account and passes the root to bind. bind looks up each required descendant
 * in a fixed order and then either fills the private constructor or throws with the name of the
 * first id it could not find. The root must be a RelativeLayout, and it is also exposed as the
 * parent field.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

/**
 * Every public view field is final and non-null, because the only constructor is private and is
 * reached only after each lookup in bind has succeeded.
 */
public final class FragmentMyAccountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutBtn;

  @NonNull
  public final TextView blocklistBtn;

  @NonNull
  public final TextView dndBtn;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView feedbackBtn;

  @NonNull
  public final TextView instaBtn;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final TextView logoutBtn;

  @NonNull
  public final ScrollView mainContent;

  @NonNull
  public final TextView manageSubsBtn;

  @NonNull
  public final TextView myProfileBtn;

  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final TextView promoBtn;

  @NonNull
  public final TextView rateBtn;

  @NonNull
  public final TextView settingsBtn;

  @NonNull
  public final TextView shareBtn;

  @NonNull
  public final TextView troubleshootBtn;

  @NonNull
  public final TextView upgradeBtn;

  @NonNull
  public final TextView userName;

  private FragmentMyAccountBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutBtn,
      @NonNull TextView blocklistBtn, @NonNull TextView dndBtn, @NonNull ImageView dp,
      @NonNull TextView email, @NonNull TextView feedbackBtn, @NonNull TextView instaBtn,
      @NonNull ProgressBar loadingIndicator, @NonNull TextView logoutBtn,
      @NonNull ScrollView mainContent, @NonNull TextView manageSubsBtn,
      @NonNull TextView myProfileBtn, @NonNull RelativeLayout parent, @NonNull TextView promoBtn,
      @NonNull TextView rateBtn, @NonNull TextView settingsBtn, @NonNull TextView shareBtn,
      @NonNull TextView troubleshootBtn, @NonNull TextView upgradeBtn, @NonNull TextView userName) {
    this.rootView = rootView;
    this.aboutBtn = aboutBtn;
    this.blocklistBtn = blocklistBtn;
    this.dndBtn = dndBtn;
    this.dp = dp;
    this.email = email;
    this.feedbackBtn = feedbackBtn;
    this.instaBtn = instaBtn;
    this.loadingIndicator = loadingIndicator;
    this.logoutBtn = logoutBtn;
    this.mainContent = mainContent;
    this.manageSubsBtn = manageSubsBtn;
    this.myProfileBtn = myProfileBtn;
    this.parent = parent;
    this.promoBtn = promoBtn;
    this.rateBtn = rateBtn;
    this.settingsBtn = settingsBtn;
    this.shareBtn = shareBtn;
    this.troubleshootBtn = troubleshootBtn;
    this.upgradeBtn = upgradeBtn;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's layout params, because attachment is requested as
    // false. Attaching here would make the inflater return parent instead of the new root.
    View root = inflater.inflate(R.layout.fragment_my_account, parent, false);
    // A true attachToParent with a null parent fails inside addView, so the two arguments must
    // agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout. Lookups run in the order written, and the first
   * one that returns null decides which id appears in the exception.
   */
  @NonNull
  public static FragmentMyAccountBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.aboutBtn;
      // Each lookup searches below rootView and casts the result to the declared type as it is
      // assigned. A view that has a matching id but is not a TextView throws ClassCastException,
      // not the missing-view exception.
      TextView aboutBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtn == null) {
        break missingId;
      }

      id = R.id.blocklistBtn;
      TextView blocklistBtn = ViewBindings.findChildViewById(rootView, id);
      if (blocklistBtn == null) {
        break missingId;
      }

      id = R.id.dndBtn;
      TextView dndBtn = ViewBindings.findChildViewById(rootView, id);
      if (dndBtn == null) {
        break missingId;
      }

      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.feedbackBtn;
      TextView feedbackBtn = ViewBindings.findChildViewById(rootView, id);
      if (feedbackBtn == null) {
        break missingId;
      }

      id = R.id.instaBtn;
      TextView instaBtn = ViewBindings.findChildViewById(rootView, id);
      if (instaBtn == null) {
        break missingId;
      }

      // The layout id is loading_indicator, with an underscore, but it is bound to the camelCase
      // field loadingIndicator.
      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      TextView logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.mainContent;
      ScrollView mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.manageSubsBtn;
      TextView manageSubsBtn = ViewBindings.findChildViewById(rootView, id);
      if (manageSubsBtn == null) {
        break missingId;
      }

      id = R.id.myProfileBtn;
      TextView myProfileBtn = ViewBindings.findChildViewById(rootView, id);
      if (myProfileBtn == null) {
        break missingId;
      }

      // No lookup is made, because the root itself is the parent view and a search by id looks
      // only below it. As a result, parent and getRoot() return the same object.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.promoBtn;
      TextView promoBtn = ViewBindings.findChildViewById(rootView, id);
      if (promoBtn == null) {
        break missingId;
      }

      id = R.id.rateBtn;
      TextView rateBtn = ViewBindings.findChildViewById(rootView, id);
      if (rateBtn == null) {
        break missingId;
      }

      id = R.id.settingsBtn;
      TextView settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.shareBtn;
      TextView shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.troubleshootBtn;
      TextView troubleshootBtn = ViewBindings.findChildViewById(rootView, id);
      if (troubleshootBtn == null) {
        break missingId;
      }

      id = R.id.upgradeBtn;
      TextView upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // This is reached only after all 19 descendant lookups have found a view. The root is passed
      // twice, once as rootView and once as parent.
      return new FragmentMyAccountBinding((RelativeLayout) rootView, aboutBtn, blocklistBtn,
          dndBtn, dp, email, feedbackBtn, instaBtn, loadingIndicator, logoutBtn, mainContent,
          manageSubsBtn, myProfileBtn, parent, promoBtn, rateBtn, settingsBtn, shareBtn,
          troubleshootBtn, upgradeBtn, userName);
    }
    // Example: if settingsBtn is absent, id still holds R.id.settingsBtn, and the message ends
    // with its resource name, of the form package:id/settingsBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
