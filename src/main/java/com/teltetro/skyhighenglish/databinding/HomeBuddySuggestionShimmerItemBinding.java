/*
 * Binds the home_buddy_suggestion_shimmer_item layout, which has the same shape as the plain
 * suggestion item: a CardView root with an ImageView dp and a TextView name. Its bind looks up the
 * same two ids, R.id.dp and R.id.name, in the same order. The two classes therefore differ only in
 * which layout resource inflate loads. A failed lookup throws NullPointerException with the id's
 * resource name.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class HomeBuddySuggestionShimmerItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView dp;

  @NonNull
  public final TextView name;

  private HomeBuddySuggestionShimmerItemBinding(@NonNull CardView rootView, @NonNull ImageView dp,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.dp = dp;
    this.name = name;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBuddySuggestionShimmerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBuddySuggestionShimmerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Loads the shimmer layout resource rather than home_buddy_suggestion_item, without attaching.
    // A later addView does the attaching, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.home_buddy_suggestion_shimmer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBuddySuggestionShimmerItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.dp;
      ImageView dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; rootView must be a CardView or this cast throws
      // ClassCastException.
      return new HomeBuddySuggestionShimmerItemBinding((CardView) rootView, dp, name);
    }
    // The message names only the id, e.g. "com.teltetro.skyhighenglish:id/name", not which of
    // the two layouts was being bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
