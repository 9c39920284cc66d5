/*
 * Gives typed access to the fragment_buddy_req_sent layout: a list, its pull-to-refresh container
 * and a status text. The inflate overloads pass the inflated top view to bind. bind either returns
 * a binding with all three child views set, or throws naming the first id it could not find, so a
 * returned binding never holds a null view.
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

public final class FragmentBuddyReqSentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView buddyReqSentList;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final TextView statusTxt;

  private FragmentBuddyReqSentBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView buddyReqSentList, @NonNull SwipeRefreshLayout pullToRefresh,
      @NonNull TextView statusTxt) {
    this.rootView = rootView;
    this.buddyReqSentList = buddyReqSentList;
    this.pullToRefresh = pullToRefresh;
    this.statusTxt = statusTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuddyReqSentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the top element's layout_ attributes are not turned
    // into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuddyReqSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so that the inflater returns the layout's top view; attaching is done
    // on the next line only when asked.
    View root = inflater.inflate(R.layout.fragment_buddy_req_sent, parent, false);
    // When attachToParent is true, parent has to be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuddyReqSentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block
    // and its resource name is reported.
    int id;
    // Checks run from buddyReqSentList to statusTxt. If buddyReqSentList is missing, the block
    // exits at once and the later ids are never looked up.
    missingId: {
      id = R.id.buddyReqSentList;
      ListView buddyReqSentList = ViewBindings.findChildViewById(rootView, id);
      if (buddyReqSentList == null) {
        break missingId;
      }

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

      // The cast expects the layout's top view to be a RelativeLayout.
      return new FragmentBuddyReqSentBinding((RelativeLayout) rootView, buddyReqSentList,
          pullToRefresh, statusTxt);
    }
    // Resolves the failed id to its resource name, so the exception names the view instead of
    // giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
