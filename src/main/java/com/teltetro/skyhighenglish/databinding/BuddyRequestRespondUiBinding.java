/*
 * Binds the buddy_request_respond_ui layout, a LinearLayout carrying accept and reject buttons, to
 * typed fields. inflate delegates to bind, which finds both buttons or throws an exception naming
 * the one that is missing.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class BuddyRequestRespondUiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button accept;

  @NonNull
  public final Button reject;

  private BuddyRequestRespondUiBinding(@NonNull LinearLayout rootView, @NonNull Button accept,
      @NonNull Button reject) {
    this.rootView = rootView;
    this.accept = accept;
    this.reject = reject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuddyRequestRespondUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuddyRequestRespondUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that inflate returns the layout root, not parent. When
    // attaching is requested, the root is added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.buddy_request_respond_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuddyRequestRespondUiBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.accept;
      // accept is checked first, so if both buttons are absent the error names accept.
      Button accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.reject;
      Button reject = ViewBindings.findChildViewById(rootView, id);
      if (reject == null) {
        break missingId;
      }

      return new BuddyRequestRespondUiBinding((LinearLayout) rootView, accept, reject);
    }
    // Converts the failing id into its resource name for the exception message; for example, a
    // missing reject button gives a name ending in id/reject.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
