/*
 * Gives typed access to the buddy list layout: an action bar, a ListView, a back button, a
 * ProgressBar and a status TextView. Callers get an instance from one of the inflate methods or
 * from bind on an existing root. bind is the single path into the private constructor and checks
 * each required view first. A missing view ends binding with a NullPointerException naming its id,
 * so code holding an instance can use every field without null checks.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class ActivityBuddyListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ListView bList;

  @NonNull
  public final ImageButton backBtnBl;

  @NonNull
  public final ProgressBar busyBar;

  @NonNull
  public final TextView statusTxt;

  private ActivityBuddyListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ListView bList, @NonNull ImageButton backBtnBl,
      @NonNull ProgressBar busyBar, @NonNull TextView statusTxt) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.bList = bList;
    this.backBtnBl = backBtnBl;
    this.busyBar = busyBar;
    this.statusTxt = statusTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBuddyListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuddyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.activity_buddy_list, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuddyListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Example: with action_bar and bList present but back_btn_bl absent, the third check breaks
    // out, id still holds R.id.back_btn_bl, and the lookups for busy_bar and statusTxt never run.
    missingId: {
      id = R.id.action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.bList;
      ListView bList = ViewBindings.findChildViewById(rootView, id);
      if (bList == null) {
        break missingId;
      }

      id = R.id.back_btn_bl;
      ImageButton backBtnBl = ViewBindings.findChildViewById(rootView, id);
      if (backBtnBl == null) {
        break missingId;
      }

      id = R.id.busy_bar;
      ProgressBar busyBar = ViewBindings.findChildViewById(rootView, id);
      if (busyBar == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      TextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      // rootView itself is cast, not searched for, because the lookups above are for views beneath
      // it; a non-RelativeLayout root throws ClassCastException.
      return new ActivityBuddyListBinding((RelativeLayout) rootView, actionBar, bList, backBtnBl,
          busyBar, statusTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
