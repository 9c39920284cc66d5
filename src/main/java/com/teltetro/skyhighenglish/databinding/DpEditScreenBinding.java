/*
 * Binds the dp_edit_screen layout: a ScrollView root with an ImageView, an ImageButton, a
 * RelativeLayout and a CheckBox, all found by id. The inflate overloads produce the view tree and
 * delegate to bind. bind returns a binding only if all four views are present and throws a
 * NullPointerException otherwise.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class DpEditScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final ImageButton dpEditBtn;

  @NonNull
  public final RelativeLayout dpLayout;

  @NonNull
  public final CheckBox useGoogleDpBox;

  private DpEditScreenBinding(@NonNull ScrollView rootView, @NonNull ImageView dp,
      @NonNull ImageButton dpEditBtn, @NonNull RelativeLayout dpLayout,
      @NonNull CheckBox useGoogleDpBox) {
    this.rootView = rootView;
    this.dp = dp;
    this.dpEditBtn = dpEditBtn;
    this.dpLayout = dpLayout;
    this.useGoogleDpBox = useGoogleDpBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DpEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root gets no layout params from a
    // container and is left for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DpEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dp_edit_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DpEditScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The four ids are checked in the order dp, dp_edit_btn, dp_layout, useGoogleDpBox. A missing
    // dp_layout is reported even if useGoogleDpBox is also missing, since the later lookup never
    // runs.
    missingId: {
      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.dp_edit_btn;
      ImageButton dpEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (dpEditBtn == null) {
        break missingId;
      }

      id = R.id.dp_layout;
      RelativeLayout dpLayout = ViewBindings.findChildViewById(rootView, id);
      if (dpLayout == null) {
        break missingId;
      }

      id = R.id.useGoogleDpBox;
      CheckBox useGoogleDpBox = ViewBindings.findChildViewById(rootView, id);
      if (useGoogleDpBox == null) {
        break missingId;
      }

      // Only reached after every lookup returned a view; a root that is not a ScrollView makes
      // this cast throw ClassCastException.
      return new DpEditScreenBinding((ScrollView) rootView, dp, dpEditBtn, dpLayout,
          useGoogleDpBox);
    }
    // The int id is mapped to its full resource name, for example one ending in id/dp_layout,
    // before building the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
