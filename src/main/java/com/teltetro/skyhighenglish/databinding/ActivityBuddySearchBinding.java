/*
 * Wraps the buddy search layout's views in final fields: a search EditText with its button, a
 * result ListView, a ProgressBar, a status TextView, and an action bar with a back button. The
 * static inflate methods create the view tree and delegate to bind. bind finds each view under the
 * given root, stops at the first missing one and throws, and otherwise calls the private
 * constructor with the root cast to RelativeLayout. getRoot hands back that same root view.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class ActivityBuddySearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ProgressBar busyBar;

  @NonNull
  public final ListView resultList;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final ImageButton searchBtn;

  @NonNull
  public final TextView statusTxt;

  private ActivityBuddySearchBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ImageButton backBtn,
      @NonNull ProgressBar busyBar, @NonNull ListView resultList, @NonNull EditText searchBox,
      @NonNull ImageButton searchBtn, @NonNull TextView statusTxt) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.backBtn = backBtn;
    this.busyBar = busyBar;
    this.resultList = resultList;
    this.searchBox = searchBox;
    this.searchBtn = searchBtn;
    this.statusTxt = statusTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view bind received rather than doing a new lookup, so it is the top of the
    // inflated layout.
    return rootView;
  }

  @NonNull
  public static ActivityBuddySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuddySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; a non-null parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_buddy_search, parent, false);
    if (attachToParent) {
      // Fails with NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuddySearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Seven lookups run in the order action_bar, back_btn, busy_bar, resultList, search_box,
    // search_btn, statusTxt; the first null decides the reported id.
    missingId: {
      id = R.id.action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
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

      id = R.id.resultList;
      ListView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = R.id.search_box;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.search_btn;
      ImageButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      TextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all seven lookups succeed; another root type
      // throws ClassCastException here.
      return new ActivityBuddySearchBinding((RelativeLayout) rootView, actionBar, backBtn, busyBar,
          resultList, searchBox, searchBtn, statusTxt);
    }
    // getResourceName turns the int id into a package:type/entry string; it throws
    // Resources.NotFoundException if the id has no name, and that exception then replaces this
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
