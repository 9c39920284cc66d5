/*
 * Gives typed access to the fragment_buddy_recommendation layout: a list, its pull-to-refresh
 * container, a button and a status text. The inflate overloads feed the inflated top view to bind.
 * bind returns a binding only when all four child views are found, and otherwise throws, naming
 * the first id that is absent.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class FragmentBuddyRecommendationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView buddyRecList;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final Button settingsBtn;

  @NonNull
  public final TextView statusTxt;

  private FragmentBuddyRecommendationBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView buddyRecList, @NonNull SwipeRefreshLayout pullToRefresh,
      @NonNull Button settingsBtn, @NonNull TextView statusTxt) {
    this.rootView = rootView;
    this.buddyRecList = buddyRecList;
    this.pullToRefresh = pullToRefresh;
    this.settingsBtn = settingsBtn;
    this.statusTxt = statusTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuddyRecommendationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the layout_ attributes of the layout's top element are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuddyRecommendationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout's own top view for bind;
    // attaching, if requested, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_buddy_recommendation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuddyRecommendationBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one leaves the block
    // and its resource name is reported.
    int id;
    // Lookups run in the order buddyRecList, pullToRefresh, settingsBtn, statusTxt. If settingsBtn
    // and statusTxt are both absent, id is left at R.id.settingsBtn and only that name is
    // reported.
    missingId: {
      id = R.id.buddyRecList;
      ListView buddyRecList = ViewBindings.findChildViewById(rootView, id);
      if (buddyRecList == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.settingsBtn;
      Button settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      TextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a RelativeLayout.
      return new FragmentBuddyRecommendationBinding((RelativeLayout) rootView, buddyRecList,
          pullToRefresh, settingsBtn, statusTxt);
    }
    // id still holds the lookup that failed; it is resolved to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
