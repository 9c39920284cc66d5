/*
 * Gives typed access to the views of the fragment_buddy layout. Both inflate overloads build the
 * layout's view tree and pass its top view to bind. bind looks up twelve child views by id and
 * either returns a binding holding all of them or throws, naming the first id it could not find.
 * Every reference is assigned once in the private constructor, and only bind calls it, so any
 * existing binding has all its views non-null.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class FragmentBuddyBinding implements ViewBinding {
  /**
   * Top view of the layout, kept private and exposed through getRoot; the child views below are
   * public final fields that callers read directly.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final ListView buddyList;

  @NonNull
  public final Button buddyRecBtn;

  @NonNull
  public final LinearLayout emptyBuddyListUi;

  @NonNull
  public final ImageButton findBuddyBtn;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final RelativeLayout searchBar;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final ImageButton searchCloseBtn;

  @NonNull
  public final ImageButton searchToggleBtn;

  @NonNull
  public final RelativeLayout titleBar;

  /**
   * Private, so the only way to get an instance is through bind, which has already null-checked
   * every argument.
   */
  private FragmentBuddyBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout actionBar,
      @NonNull TextView activityTitle, @NonNull ListView buddyList, @NonNull Button buddyRecBtn,
      @NonNull LinearLayout emptyBuddyListUi, @NonNull ImageButton findBuddyBtn,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull RelativeLayout searchBar,
      @NonNull EditText searchBox, @NonNull ImageButton searchCloseBtn,
      @NonNull ImageButton searchToggleBtn, @NonNull RelativeLayout titleBar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.activityTitle = activityTitle;
    this.buddyList = buddyList;
    this.buddyRecBtn = buddyRecBtn;
    this.emptyBuddyListUi = emptyBuddyListUi;
    this.findBuddyBtn = findBuddyBtn;
    this.pullToRefresh = pullToRefresh;
    this.searchBar = searchBar;
    this.searchBox = searchBox;
    this.searchCloseBtn = searchCloseBtn;
    this.searchToggleBtn = searchToggleBtn;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuddyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the layout's top element get no
    // LayoutParams and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuddyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the parent only supplies LayoutParams. The inflater then returns
    // the layout's own top view rather than the parent, and that is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_buddy, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuddyBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block
    // and its resource name is reported.
    int id;
    // Each step stores its id before searching, so after a break, id still holds the lookup that
    // failed. Example: if search_box and title_bar are both absent, the break happens at
    // search_box with id equal to R.id.search_box, and title_bar is never checked.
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

      id = R.id.buddyList;
      ListView buddyList = ViewBindings.findChildViewById(rootView, id);
      if (buddyList == null) {
        break missingId;
      }

      id = R.id.buddy_rec_btn;
      Button buddyRecBtn = ViewBindings.findChildViewById(rootView, id);
      if (buddyRecBtn == null) {
        break missingId;
      }

      id = R.id.empty_buddy_list_ui;
      LinearLayout emptyBuddyListUi = ViewBindings.findChildViewById(rootView, id);
      if (emptyBuddyListUi == null) {
        break missingId;
      }

      id = R.id.find_buddy_btn;
      ImageButton findBuddyBtn = ViewBindings.findChildViewById(rootView, id);
      if (findBuddyBtn == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.search_bar;
      RelativeLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_box;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.search_close_btn;
      ImageButton searchCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchCloseBtn == null) {
        break missingId;
      }

      id = R.id.search_toggle_btn;
      ImageButton searchToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchToggleBtn == null) {
        break missingId;
      }

      id = R.id.title_bar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast expects the layout's top view to be a RelativeLayout; any other type fails here
      // with ClassCastException rather than the missing-view error.
      return new FragmentBuddyBinding((RelativeLayout) rootView, actionBar, activityTitle, buddyList,
          buddyRecBtn, emptyBuddyListUi, findBuddyBtn, pullToRefresh, searchBar, searchBox,
          searchCloseBtn, searchToggleBtn, titleBar);
    }
    // Turns the numeric id into its full resource name, so the message names the view instead of
    // an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
