/*
 * Gives typed access to the fragment_call_log layout: a search bar with its text box, two image
 * buttons, a progress bar, an empty-state text and a RecyclerView. The inflate overloads build the
 * layout and pass its top view to bind. bind checks seven child views in a fixed order and builds
 * the binding only if every one is found. Otherwise it throws with the resource name of the first
 * absent id, so a returned binding never holds a null view.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class FragmentCallLogBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; the child views are reached through the public
   * final fields instead.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton clearLogBtn;

  @NonNull
  public final TextView emptyCallLogText;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ImageButton otCallsBtn;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout searchBar;

  @NonNull
  public final EditText searchBox;

  /**
   * Private, so instances come only from bind, after all seven lookups have succeeded.
   */
  private FragmentCallLogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton clearLogBtn, @NonNull TextView emptyCallLogText,
      @NonNull ProgressBar loadingIndicator, @NonNull ImageButton otCallsBtn,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout searchBar,
      @NonNull EditText searchBox) {
    this.rootView = rootView;
    this.clearLogBtn = clearLogBtn;
    this.emptyCallLogText = emptyCallLogText;
    this.loadingIndicator = loadingIndicator;
    this.otCallsBtn = otCallsBtn;
    this.recyclerView = recyclerView;
    this.searchBar = searchBar;
    this.searchBox = searchBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallLogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given: the view is returned detached, and its top element's layout_ attributes
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own top view, which bind needs; the
    // parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_call_log, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallLogBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block
    // and its resource name is reported.
    int id;
    // id is assigned before each search, so a break leaves it at the view that failed. Example: if
    // recyclerView and search_box are both absent, the first four checks pass, the break comes at
    // recyclerView, and search_box is never checked.
    missingId: {
      id = R.id.clear_log_btn;
      ImageButton clearLogBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearLogBtn == null) {
        break missingId;
      }

      id = R.id.empty_call_log_text;
      TextView emptyCallLogText = ViewBindings.findChildViewById(rootView, id);
      if (emptyCallLogText == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.ot_calls_btn;
      ImageButton otCallsBtn = ViewBindings.findChildViewById(rootView, id);
      if (otCallsBtn == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // The cast assumes the layout's top view is a RelativeLayout; any other type fails with
      // ClassCastException before any missing-view message.
      return new FragmentCallLogBinding((RelativeLayout) rootView, clearLogBtn, emptyCallLogText,
          loadingIndicator, otCallsBtn, recyclerView, searchBar, searchBox);
    }
    // Turns the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
