/*
 * Binds the buddy finder layout's views to typed fields: an action bar with title, back and search
 * buttons, a ChipNavigationBar, a ViewPager2 and a TextView named returnToCallBtnBf. inflate
 * creates the layout and passes its root to bind. bind resolves every child by id in a fixed
 * order, then either builds the object through the private constructor or throws on the first id
 * it cannot find. Every field is final and set once, so an instance's references never change
 * after bind returns it.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.teltetro.skyhighenglish.R;
import com.ismaeldivita.chipnavigation.ChipNavigationBar;

public final class ActivityBuddyFinderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ChipNavigationBar buddyNavBar;

  @NonNull
  public final ViewPager2 buddyPager;

  @NonNull
  public final TextView returnToCallBtnBf;

  @NonNull
  public final ImageButton searchBtn;

  private ActivityBuddyFinderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull TextView activityTitle,
      @NonNull ImageButton backBtn, @NonNull ChipNavigationBar buddyNavBar,
      @NonNull ViewPager2 buddyPager, @NonNull TextView returnToCallBtnBf,
      @NonNull ImageButton searchBtn) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.activityTitle = activityTitle;
    this.backBtn = backBtn;
    this.buddyNavBar = buddyNavBar;
    this.buddyPager = buddyPager;
    this.returnToCallBtnBf = returnToCallBtnBf;
    this.searchBtn = searchBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBuddyFinderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false; the returned
    // root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuddyFinderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent shape the layout params while the
    // returned view stays the layout root that bind needs.
    View root = inflater.inflate(R.layout.activity_buddy_finder, parent, false);
    if (attachToParent) {
      // Attaching happens after inflation, so with attachToParent true the caller must pass a
      // non-null parent or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuddyFinderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Lookups run in field order and only the first missing id is reported, so a layout missing
    // both buddyNavBar and buddy_pager reports buddyNavBar.
    missingId: {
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

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.buddyNavBar;
      ChipNavigationBar buddyNavBar = ViewBindings.findChildViewById(rootView, id);
      if (buddyNavBar == null) {
        break missingId;
      }

      id = R.id.buddy_pager;
      ViewPager2 buddyPager = ViewBindings.findChildViewById(rootView, id);
      if (buddyPager == null) {
        break missingId;
      }

      id = R.id.returnToCallBtnBf;
      TextView returnToCallBtnBf = ViewBindings.findChildViewById(rootView, id);
      if (returnToCallBtnBf == null) {
        break missingId;
      }

      id = R.id.search_btn;
      ImageButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException here, after all children were found.
      return new ActivityBuddyFinderBinding((RelativeLayout) rootView, actionBar, activityTitle,
          backBtn, buddyNavBar, buddyPager, returnToCallBtnBf, searchBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the full resource name, for example one ending in id/search_btn when
    // only that button is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
