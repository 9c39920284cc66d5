/*
 * Holds the blocklist screen's root and its four required children: the back button, the list, the
 * pull-to-refresh layout and the status text. inflate creates the layout and passes its root to
 * bind. bind looks each child up by id and builds the binding only when all four are present;
 * otherwise it throws with the resource name of the first missing one.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

/**
 * Binding for R.layout.activity_blocklist, in the style of the generated view-binding classes.
 */
public final class ActivityBlocklistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ListView blocklist;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final TextView statusTxt;

  private ActivityBlocklistBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn,
      @NonNull ListView blocklist, @NonNull SwipeRefreshLayout pullToRefresh,
      @NonNull TextView statusTxt) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.blocklist = blocklist;
    this.pullToRefresh = pullToRefresh;
    this.statusTxt = statusTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlocklistBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // own layout_ attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlocklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_blocklist, parent, false);
    if (attachToParent) {
      // The parent receives the root after inflation rather than through the inflater, which ends
      // with the root attached as if the inflater had attached it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlocklistBinding bind(@NonNull View rootView) {
    int id;
    // Views are searched for below the root, through its children, in field order, and the search
    // stops at the first lookup that returns null.
    missingId: {
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.blocklist;
      ListView blocklist = ViewBindings.findChildViewById(rootView, id);
      if (blocklist == null) {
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

      // The result holds all four views and none is null, so callers need no null checks on its
      // fields.
      return new ActivityBlocklistBinding((LinearLayout) rootView, backBtn, blocklist,
          pullToRefresh, statusTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
