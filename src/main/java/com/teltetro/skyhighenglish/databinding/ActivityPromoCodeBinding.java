/*
 * Gives typed access to the views of the activity_promo_code layout. The inflate overloads build
 * that layout and pass its root to bind, which looks up all ten required children by ID. Only
 * after every lookup passes does the private constructor store them, so a binding never has an
 * unset field. A missing child aborts bind with an exception naming its ID, and the root must be a
 * RelativeLayout.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Instances never change: all fields are final and set once by a private constructor that only
 * bind calls.
 */
public final class ActivityPromoCodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ProgressBar busyBar;

  @NonNull
  public final EditText codeBox;

  @NonNull
  public final TextView codeTxt;

  @NonNull
  public final LinearLayout enterLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView rewardTxt;

  @NonNull
  public final LinearLayout statusLayout;

  /**
   * Stores its arguments without null checks, since bind guarantees each is non-null; several
   * parameters share a type, so the argument order in bind must match this list.
   */
  private ActivityPromoCodeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull Button applyBtn, @NonNull ImageButton backBtn,
      @NonNull ProgressBar busyBar, @NonNull EditText codeBox, @NonNull TextView codeTxt,
      @NonNull LinearLayout enterLayout, @NonNull ImageView logo, @NonNull TextView rewardTxt,
      @NonNull LinearLayout statusLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.applyBtn = applyBtn;
    this.backBtn = backBtn;
    this.busyBar = busyBar;
    this.codeBox = codeBox;
    this.codeTxt = codeTxt;
    this.enterLayout = enterLayout;
    this.logo = logo;
    this.rewardTxt = rewardTxt;
    this.statusLayout = statusLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromoCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPromoCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root, which bind needs; when
    // attaching is asked for, it is done by hand below, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_promo_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromoCodeBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its resource name can be reported.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that was missing.
      id = R.id.action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.applyBtn;
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.busyBar;
      ProgressBar busyBar = ViewBindings.findChildViewById(rootView, id);
      if (busyBar == null) {
        break missingId;
      }

      id = R.id.codeBox;
      // Typed as EditText; a view of a different type under this ID throws ClassCastException at
      // this assignment instead of being reported as missing.
      EditText codeBox = ViewBindings.findChildViewById(rootView, id);
      if (codeBox == null) {
        break missingId;
      }

      id = R.id.codeTxt;
      TextView codeTxt = ViewBindings.findChildViewById(rootView, id);
      if (codeTxt == null) {
        break missingId;
      }

      id = R.id.enterLayout;
      LinearLayout enterLayout = ViewBindings.findChildViewById(rootView, id);
      if (enterLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.rewardTxt;
      TextView rewardTxt = ViewBindings.findChildViewById(rootView, id);
      if (rewardTxt == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed, so a wrong root type throws
      // ClassCastException only when no view is missing.
      return new ActivityPromoCodeBinding((RelativeLayout) rootView, actionBar, applyBtn, backBtn,
          busyBar, codeBox, codeTxt, enterLayout, logo, rewardTxt, statusLayout);
    }
    // Runs only after a break, and reports the first missing view in lookup order; for example,
    // with both logo and rewardTxt absent, the message names logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
