/*
 * Gives typed access to the three child views of the activity_name_history layout: nhActionBar,
 * nhBackBtn and nhText, under a RelativeLayout root. Both inflate methods end in bind, which looks
 * the three views up by id and either builds the instance or throws a NullPointerException naming
 * the first id it cannot find.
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

import com.teltetro.skyhighenglish.R;

public final class ActivityNameHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout nhActionBar;

  @NonNull
  public final ImageButton nhBackBtn;

  @NonNull
  public final TextView nhText;

  private ActivityNameHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout nhActionBar, @NonNull ImageButton nhBackBtn,
      @NonNull TextView nhText) {
    this.rootView = rootView;
    this.nhActionBar = nhActionBar;
    this.nhBackBtn = nhBackBtn;
    this.nhText = nhText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNameHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNameHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, so inflate returns the layout's own root; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_name_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNameHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup, so after a break it still holds the id that failed. The
    // ids are checked in the order nh_action_bar, nh_back_btn, nh_text.
    missingId: {
      id = R.id.nh_action_bar;
      RelativeLayout nhActionBar = ViewBindings.findChildViewById(rootView, id);
      if (nhActionBar == null) {
        break missingId;
      }

      id = R.id.nh_back_btn;
      ImageButton nhBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (nhBackBtn == null) {
        break missingId;
      }

      id = R.id.nh_text;
      TextView nhText = ViewBindings.findChildViewById(rootView, id);
      if (nhText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout with another root type fails here with a
      // ClassCastException rather than the missing-view error.
      return new ActivityNameHistoryBinding((RelativeLayout) rootView, nhActionBar, nhBackBtn,
          nhText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
