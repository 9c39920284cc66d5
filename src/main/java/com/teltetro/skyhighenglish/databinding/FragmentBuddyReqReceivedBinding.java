/*
 * Gives typed access to the fragment_buddy_req_received layout: a list, the pull-to-refresh
 * container around it and a status text. Inflating always goes through bind. bind returns a
 * binding only when all three child views exist beneath the top view, and otherwise throws with
 * the first missing id's resource name.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class FragmentBuddyReqReceivedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView buddyReqReceivedList;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final TextView statusTxt;

  private FragmentBuddyReqReceivedBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView buddyReqReceivedList, @NonNull SwipeRefreshLayout pullToRefresh,
      @NonNull TextView statusTxt) {
    this.rootView = rootView;
    this.buddyReqReceivedList = buddyReqReceivedList;
    this.pullToRefresh = pullToRefresh;
    this.statusTxt = statusTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuddyReqReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view comes back detached and without parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuddyReqReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, so bind always receives this layout's own top
    // view and not the parent.
    View root = inflater.inflate(R.layout.fragment_buddy_req_received, parent, false);
    // With attachToParent true, parent has to be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuddyReqReceivedBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block
    // and its resource name is reported.
    int id;
    // id is set before each search, so a break leaves it naming the view that failed. Example: if
    // only statusTxt is missing, the first two checks pass and the message names statusTxt.
    missingId: {
      id = R.id.buddyReqReceivedList;
      ListView buddyReqReceivedList = ViewBindings.findChildViewById(rootView, id);
      if (buddyReqReceivedList == null) {
        break missingId;
      }

      // The pullToRefresh and statusTxt ids are also used by other layouts; the search only looks
      // beneath this rootView, so it finds this layout's own views.
      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      TextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      // The cast requires the top view to be a RelativeLayout.
      return new FragmentBuddyReqReceivedBinding((RelativeLayout) rootView, buddyReqReceivedList,
          pullToRefresh, statusTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
