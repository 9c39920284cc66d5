/*
 * Binds the views of the activity_mylearning_list layout to typed fields so screen code can reach
 * them without repeated lookups. Both inflate methods end in bind, and callers can also call bind
 * directly on a root they already inflated. bind looks up seven child views by id, and it builds
 * the instance only if all seven are found. The instance holds no other state, and getRoot returns
 * the RelativeLayout the lookups started from.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class ActivityMylearningListBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it is the same object bind received, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ImageButton menuBtn;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final Button startBtn;

  private ActivityMylearningListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ImageButton backBtn, @NonNull ListView listView,
      @NonNull ImageButton menuBtn, @NonNull SwipeRefreshLayout pullToRefresh,
      @NonNull EditText searchBox, @NonNull Button startBtn) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.backBtn = backBtn;
    this.listView = listView;
    this.menuBtn = menuBtn;
    this.pullToRefresh = pullToRefresh;
    this.searchBox = searchBox;
    this.startBtn = startBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMylearningListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMylearningListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always off here, so inflate returns the layout's own root rather than parent,
    // which is what bind needs. A true attachToParent therefore requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.activity_mylearning_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMylearningListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first view that
    // was not found. Lookups run in a fixed order and stop at the first miss.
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

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      ImageButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.searchBox;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.startBtn;
      Button startBtn = ViewBindings.findChildViewById(rootView, id);
      if (startBtn == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast requires the layout's root to be a
      // RelativeLayout.
      return new ActivityMylearningListBinding((RelativeLayout) rootView, actionBar, backBtn,
          listView, menuBtn, pullToRefresh, searchBox, startBtn);
    }
    // For example, if back_btn were missing, id would still hold it and getResourceName would give
    // a full name such as com.teltetro.skyhighenglish:id/back_btn for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
